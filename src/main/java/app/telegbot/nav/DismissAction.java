package app.telegbot.nav;

import app.callbacks.Producer;
import app.menu.MenuBase;

/**
 * A chat menu button that dismisses a question and returns to the menu that asked it (kind 5:
 * YesNoMenu's no).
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
