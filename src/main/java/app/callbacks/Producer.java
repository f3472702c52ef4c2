package app.callbacks;

import app.menu.MenuBase;

/**
 * A chat menu button's action: runs when the button is chosen and gives the menu to show next
 * (null keeps the menu shown).
 */
public interface Producer {
    MenuBase call();
}
