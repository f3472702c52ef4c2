package app.ui.menu;

import android.util.Pair;

import com.pengrad.telegrambot.model.request.ReplyKeyboardMarkup;

import app.menu.ListMenu;
import app.menu.MenuBase;
import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.telegram.TelegramChatMenu;
import module.ui.ModuleLists;

import java.util.ArrayList;

import miv.telegbot.R;

/**
 * A chat's root menu, the chat's form of ModulesListW: the modules that pass the saved filter, read
 * again on every draw, each opening its ModuleScreen, and Create, which lists the types that can be
 * made (ListMenu, with ActionDispatcher as its item listener).
 */
public class ModulesMenu extends MenuBase {

    public ModulesMenu(TelegramChatMenu manager) {
        super(null, R.string.modules);
        this.manager = manager;

        addCommand(R.string.create, () -> {
            Pair<ArrayList<String>, ArrayList<String>> types = ModuleLists.getModuleNamesAndIds();
            ListMenu menu = new ListMenu(this, R.string.create, types.first);
            menu.itemListener = new ActionDispatcher(this, types.second, 15);
            return menu;
        });
    }

    @Override
    public ReplyKeyboardMarkup buildKeyboard() {
        clearItems();
        for (Pair<String, ModuleInstance> module : ModuleLists.getFilteredModules()) {
            addItem(module.first, () -> new ModuleScreen(this, module.second.id));
        }
        return super.buildKeyboard();
    }
}
