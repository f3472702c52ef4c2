package app.telegbot.menu;

import app.callbacks.Producer;
import app.menu.MenuBase;
import app.menu.TextInputMenu;

/**
 * A chat input menu's button that enters a given text (kind 4: RangeInputMenu's default value), as
 * if the user had typed it.
 */
public class SubmenuFactory implements Producer {
    public final TextInputMenu menu;
    public final String text;
    public final int kind;

    public SubmenuFactory(TextInputMenu menu, String text, int kind) {
        this.menu = menu;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public MenuBase call() {
        return menu.validator.convert(text);
    }
}
