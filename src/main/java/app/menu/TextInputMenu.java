/*
 * Free-text input: the title reads enter followed by the lowercased hint, and the back label ends
 * in cancel. Text that matches one of its labels is handled as a button, and any other text goes
 * to validator, whose result becomes the next menu.
 */
package app.menu;

import app.callbacks.StringConverter;
import app.core.App;

import miv.telegbot.R;

public class TextInputMenu extends MenuBase {
    public final StringConverter validator;

    public TextInputMenu(MenuBase parent, int hintRes, StringConverter validator) {
        this(parent, App.getStringById(hintRes), validator);
    }

    public TextInputMenu(MenuBase parent, String title, StringConverter validator) {
        super(parent, App.getStringById(R.string.enter) + " " + title.toLowerCase());

        this.validator = validator;
    }

    @Override
    public MenuBase handleInput(String key) {
        if (usedLabels.contains(key.trim())) {
            return super.handleInput(key);
        }
        return validator.convert(key);
    }

    /**
     * Any non-empty string counts as a label here, unlike the base, which checks usedLabels.
     */
    @Override
    public boolean hasLabel(String label) {
        return (label.length() > 0);
    }
}
