package app.telegbot.menu;

import app.menu.MenuBase;
import app.telegbot.nav.DismissAction;

/** OkMenu's ok: a DismissAction back to the menu that showed the message. */
public class MenuItemFactory extends DismissAction {
    public MenuItemFactory(MenuBase menu, int kind) {
        super(menu, kind);
    }
}
