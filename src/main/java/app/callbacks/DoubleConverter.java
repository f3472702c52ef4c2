package app.callbacks;

import app.menu.MenuBase;

/**
 * Takes a number entered in a chat menu (null when the text was not one) and gives the menu to
 * show next.
 */
public interface DoubleConverter {
    MenuBase convert(Double value);
}
