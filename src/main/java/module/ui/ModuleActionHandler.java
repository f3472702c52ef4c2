/*
 * Runs one module command chosen by the kind code given at construction: 0 starts the module, 2
 * and 3 open the detector and timer windows, and 1 or any unlisted code opens its settings window.
 */
package module.ui;

import miv.libshared.ui.w.module.ModuleSettingsW;
import miv.mod_telegbot.modules.send_image.ui.sub.TelegramBotSendImageDetectorW;
import miv.mod_telegbot.modules.send_image.ui.sub.TelegramBotSendImageTimerW;

import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import module.launch.ModuleStarter;
import util.timing.Action;

public final class ModuleActionHandler implements Action {
    public final int kind;
    public final ModuleInstance module;

    public ModuleActionHandler(ModuleInstance moduleInstance, int type) {
        this.kind = type;
        this.module = moduleInstance;
    }

    @Override
    public final void onAction() {
        switch (this.kind) {
            case 0: {
                // start module
                ModuleStarter starter = new ModuleStarter(module);
                // The string key is not a ParamSource, so putting it creates no tracker for this
                // start.
                starter.putParam("Start immediately", Boolean.TRUE);
                ModuleManager.startModule(starter);
                break;
            }
            case 1: {
                new ModuleSettingsW(module);
                break;
            }
            case 2: {
                new TelegramBotSendImageDetectorW(module);
                break;
            }
            case 3: {
                new TelegramBotSendImageTimerW(module);
                break;
            }
            default: {
                new ModuleSettingsW(module);
                break;
            }
        }
    }
}
