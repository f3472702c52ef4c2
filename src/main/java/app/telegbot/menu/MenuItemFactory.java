package app.telegbot.menu;

import app.callbacks.Producer;
import app.menu.MenuBase;

/**
 * A chat menu button that returns to the menu it was made with (kind 6: OkMenu's ok, back to the
 * menu that showed the message).
 */
public class MenuItemFactory implements Producer {
    public final MenuBase menu;
    public final int kind;

    public MenuItemFactory(MenuBase menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public MenuBase call() {
        return menu;
    }
}
