/*
 * A caption-only confirmation with one OK command; without a title it has no back button, and OK
 * runs valueAction or, when none is given, a MenuItemFactory built on parent.
 */
package app.menu;

import app.callbacks.Producer;
import app.core.App;
import app.telegbot.menu.MenuItemFactory;

import miv.telegbot.R;

public class OkMenu extends MenuBase {
    public OkMenu(MenuBase parent, int titleRes) {
        this(parent, titleRes, null);
    }

    public OkMenu(MenuBase parent, int titleRes, Producer valueAction) {
        super(parent, null);

        caption = App.getStringById(titleRes);

        addCommand(R.string.ok, valueAction == null ? new MenuItemFactory(parent, 6) : valueAction);
    }
}
