package app.callbacks;

import app.menu.MenuBase;

/**
 * Takes the text typed into a chat input menu and gives the menu to show next.
 */
public interface StringConverter {
    MenuBase convert(String value);
}
