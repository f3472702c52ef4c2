package module.ui;

import miv.libshared.ui.w.module.ModuleSettingsW;
import miv.mod_telegbot.modules.send_image.ui.sub.TelegramBotSendImageDetectorW;
import miv.mod_telegbot.modules.send_image.ui.sub.TelegramBotSendImageTimerW;

import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import module.launch.ModuleStarter;
import util.timing.Action;

/**
 * kind selects the action. 0 starts the module, 2 and 3 open the image-sending sub-screens, and 1
 * or any other value opens module settings.
 */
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
                ModuleInstance moduleInstance = this.module;
                ModuleStarter starter = new ModuleStarter(moduleInstance);
                // The start flag uses a plain String key, so it never turns on tracking.
                starter.putParam("Start immediately", Boolean.TRUE);
                ModuleManager.startModule(starter);
                break;
            }
            case 1: {
                ModuleInstance moduleInstance = this.module;
                new ModuleSettingsW(moduleInstance);
                break;
            }
            case 2: {
                ModuleInstance moduleInstance = this.module;
                new TelegramBotSendImageDetectorW(moduleInstance);
                break;
            }
            case 3: {
                ModuleInstance moduleInstance = this.module;
                new TelegramBotSendImageTimerW(moduleInstance);
                break;
            }
            default: {
                ModuleInstance moduleInstance = this.module;
                new ModuleSettingsW(moduleInstance);
                break;
            }
        }
    }
}
