package app.ui.menu;

import com.pengrad.telegrambot.model.request.ReplyKeyboardMarkup;

import app.core.App;
import app.menu.MenuBase;
import app.menu.TextInputMenu;
import app.menu.YesNoMenu;
import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import module.ui.ModuleActionHandler;

import miv.telegbot.R;

/**
 * A module in a chat, the chat's form of ModuleW, titled with its name: rename it (ActionDispatcher
 * as the input's converter), its settings (ConfigMenu), start it, and delete it after a yes.
 */
public class ModuleScreen extends MenuBase {
    public final ModuleInstance module;

    public ModuleScreen(MenuBase parent, Long id) {
        super(parent);
        module = ModuleManager.getModule(id);

        addCommand(R.string.name, () -> new TextInputMenu(this, R.string.name,
                new ActionDispatcher(this, module.moduleConfig, 8)));
        // A type without a config schema has no settings.
        if (module.type.configSchema != null) {
            addCommand(R.string.settings, () -> new ConfigMenu(this, App.getStringById(R.string.settings),
                    module.getModuleHash()));
        }
        addCommand(R.string.start, () -> {
            new ModuleActionHandler(module, 0).onAction();
            return this;
        });
        if (!module.type.unremovableByUser) {
            addCommand(R.string.delete, () -> new YesNoMenu(this, R.string.delete, () -> {
                ModuleTools.deleteModule(module.id);
                return parent;
            }));
        }
    }

    /** The title is read on every draw, so a new name shows at once. */
    @Override
    public ReplyKeyboardMarkup buildKeyboard() {
        setTitleText(ModuleTools.getName(module.moduleConfig, module.type, false));
        return super.buildKeyboard();
    }
}
