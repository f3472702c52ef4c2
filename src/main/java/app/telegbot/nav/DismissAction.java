package app.telegbot.nav;

import app.callbacks.Producer;
import app.menu.MenuBase;

/**
 * A chat menu button that returns to the menu it was made with (kind 5: YesNoMenu's no, back to the
 * menu that asked; kind 6: OkMenu's ok, back to the menu that showed the message).
 */
public class DismissAction implements Producer {
    public final MenuBase menu;
    public final int kind;

    public DismissAction(MenuBase menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public MenuBase call() {
        return menu;
    }
}
