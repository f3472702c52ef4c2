/*
 * Handles the module list's filter choice and its create button.
 */
package module.ui;

import miv.libshared.ui.w.module.ModuleCreateW;
import miv.libshared.ui.w.module.ModulesListW;

import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.thread.ActionAdapter;
import util.timing.Action;
import util.timing.IntCallback;

public final class ModulesListListener implements IntCallback, Action {
    public final ModulesListW modulesList;

    public ModulesListListener(ModulesListW modulesListW) {
        this.modulesList = modulesListW;
    }

    @Override
    public void onInt(int i) {
        // store ui module filter
        ModulesListW modulesListW = this.modulesList;
        // Saved before refresh, so the index is already stored when the list is rebuilt.
        Prefs.putInt(PrefKey.UI_MODULES_FILTER, i);
        modulesListW.refresh();
    }

    @Override
    public void onAction() {
        // create module
        ModulesListW modulesListW = this.modulesList;
        // The creation window gets an ActionAdapter bound to this list as its callback.
        new ModuleCreateW().callback = new ActionAdapter(modulesListW, 19);
    }
}
