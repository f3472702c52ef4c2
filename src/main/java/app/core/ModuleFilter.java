package app.core;

import app.modules.ModuleInstance;
import app.schema.ModelColumn;

/**
 * Filters of the modules list: all modules, or those at the top of a chain (no in-links).
 */
public enum ModuleFilter implements util.timing.ModuleFilter {
    ALL,
    WITHOUT_LINKS;

    @Override
    public boolean matches(ModuleInstance module) {
        return this == ALL || module.moduleConfig.getArray(ModelColumn.inLinks).isEmpty();
    }
}
