package app.core;

import app.modules.ModuleInstance;
import app.modules.ModuleLinkRegistry;
import app.modules.ModuleManager;

/**
 * Filters of the modules list: the modules the app's launch starts, or those at the bottom of a
 * chain (no module linked to them).
 */
public enum StartupFilter implements util.timing.ModuleFilter {
    ENABLED,
    UNLINKED;

    @Override
    public boolean matches(ModuleInstance module) {
        if (this == ENABLED)
            return ModuleManager.isLaunched(module);
        return ModuleLinkRegistry.getLinkedModules(module.id).isEmpty();
    }
}
