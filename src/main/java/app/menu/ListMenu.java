/*
 * A menu of plain string items, two per row, whose selection is handed on. onItemSelected first
 * reports the index to selectionListener. If itemListener is set, the index picks a module name,
 * creates that module and opens its screen. Otherwise the selection returns to parent.
 */
package app.menu;

import app.modules.ModuleController;

import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.ui.menu.ModuleScreen;
import app.ui.menu.ModulesMenu;
import util.timing.IntCallback;

import java.util.ArrayList;
import java.util.List;

public class ListMenu extends MenuBase {
    public ItemListener itemListener;
    public IntCallback selectionListener;

    public ListMenu(MenuBase parent, int titleRes, List<String> items) {
        super(parent);
        setTitleRes(titleRes);

        for (String item : items) {
            addItem(item, null);
        }
        this.columns = 2;
    }

    @Override
    public MenuBase onItemSelected(int index) {
        IntCallback listener = selectionListener;
        if (listener != null) {
            listener.onInt(index);
        }

        ItemListener altListener = itemListener;
        if (altListener != null) {
            // itemListener is used through this cast: owner must be a ModulesMenu and extra an
            // ArrayList of names in the same order as the items. If create returns null, control
            // goes back to that modules menu.
            ActionDispatcher dispatcher = (ActionDispatcher) altListener;
            MenuBase menu = (ModulesMenu) dispatcher.owner;
            ArrayList names = (ArrayList) dispatcher.extra;
            ModuleController factory = new ModuleController(names.get(index));
            ModuleInstance inst = factory.create();
            return inst != null ? new ModuleScreen(menu, inst.id) : menu;
        }

        return parent;
    }

    public interface ItemListener {
    }
}
