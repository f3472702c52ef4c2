/*
 * Applies a name entered for a module to its config, writing only when it differs from the current
 * name.
 */
package module.ui;

import app.core.App;
import app.modules.ModuleInstance;
import app.modules.ModuleTools;
import app.modules.ModuleType;
import app.schema.ModelColumn;
import util.timing.ErrorListener;

public final class ModuleNameListener implements ErrorListener {
    public final ModuleInstance module;

    public ModuleNameListener(ModuleInstance moduleInstance) {
        this.module = moduleInstance;
    }

    @Override
    public final void onError(String str) {
        ModuleInstance moduleInstance = this.module;
        String str2 = str;
        ModuleType type = moduleInstance.type;

        String oldName = ModuleTools.getName(moduleInstance.moduleConfig, type, false);

        if (!oldName.equals(str2)) {
            // the default name is stored as empty
            String defaultName = App.getStringById(moduleInstance.type.titleId);
            // Example: with default title Sender, entering Sender stores an empty name, while
            // Sender 2 is stored as typed.
            if (defaultName.equals(str2)) {
                str2 = "";
            }
            moduleInstance.moduleConfig.put(ModelColumn.name, str2);
        }
    }
}
