/*
 * Base of a tree of chat menus drawn as a reply keyboard. Each menu holds a back button derived
 * from its title, fixed commands and a paged list of items, with every label kept unique within
 * the menu through usedLabels. buildKeyboard lays these out in rows, and handleInput matches a
 * typed or tapped label to its action and returns the menu to show next. Child menus take manager
 * from their parent. Subclasses fill items in the constructor or in an overridden buildKeyboard,
 * react to an item's position in onItemSelected, and release what they registered in onClose.
 */
package app.menu;

import android.util.Pair;

import com.pengrad.telegrambot.model.request.ReplyKeyboardMarkup;

import app.callbacks.Producer;
import app.core.App;
import app.diagnostics.AppLog;
import app.telegram.TelegramChatMenu;
import app.core.CommonUtil;

import miv.telegbot.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class MenuBase {
    public final MenuBase parent;
    /**
     * Every label currently on offer: back button, commands, items and page buttons. uniqueLabel
     * adds to it, and the clear methods and setTitleText take labels back out, so reused titles do
     * not gain suffixes.
     */
    public final HashSet<String> usedLabels = new HashSet<>();
    /**
     * Fixed actions shown above the items and never paged; the Producer's result becomes the next
     * menu.
     */
    public final LinkedList<Pair<String, Producer>> commands = new LinkedList<>();
    /**
     * Paged entries; the index passed to onItemSelected is a position in this list, counted across
     * all pages.
     */
    public final ArrayList<Pair<String, Producer>> items = new ArrayList<>();
    public String title;
    public String caption = null;
    /**
     * Zero-based. handleInput moves it freely and buildKeyboard clamps it to the pages that exist.
     */
    public int page = 0;
    public String nextLabel;
    public String prevLabel;
    /**
     * Position of the item that addItem marks with a dot; -1 marks none.
     */
    public int selectedIndex = -1;
    public String backLabel;
    /**
     * Items per row; a page holds at most columns times 40 items.
     */
    public int columns = 1;
    public TelegramChatMenu manager;

    public MenuBase(MenuBase parent) {
        this(parent, (String) null);
    }

    public MenuBase(MenuBase parent, int titleRes) {
        this(parent, App.getStringById(titleRes));
    }

    public MenuBase(MenuBase parent, String titleText) {
        if (parent != null) {
            this.manager = parent.manager;
        }
        // parent must be set before setTitleText, since the back label says hide instead of back
        // only when parent is null.
        this.parent = parent;
        setTitleText(titleText);
    }

    /**
     * Rows come out in this order: the back button, sharing its row with the sole command or sole
     * page button when there is one; the commands, three per row; the previous and next buttons;
     * then this page's items, columns per row.
     */
    public ReplyKeyboardMarkup buildKeyboard() {
        LinkedList<String[]> buttons = new LinkedList<>();
        LinkedList<String> currentRow = new LinkedList<>();
        int available = columns * 40;

        // backs counts the back button plus the page buttons left from the previous build; those
        // are released here and made again below for the current page.
        int backs = 1;
        if (nextLabel != null) {
            usedLabels.remove(nextLabel);
            nextLabel = null;
            backs++;
        }
        if (prevLabel != null) {
            usedLabels.remove(prevLabel);
            prevLabel = null;
            backs++;
        }

        // Caps the keyboard at 100 buttons. Example: columns 3 gives 120, and with two commands
        // and the back button reserved is 3, so available drops to 97.
        int reserved = backs + commands.size();
        if (available + reserved > 100) {
            available = 100 - reserved;
        }

        if (items.size() > available) {
            // Example: 250 items at 97 per page gives ceil(2.58) = 3 pages; on page 1 the labels
            // read prev 1 / 3 and next 3 / 3.
            int allPages = (int) (Math.ceil(((double) items.size()) / available));
            if (page >= allPages) {
                page = allPages - 1;
            } else if (page < 0) {
                page = 0;
            }

            if (page > 0) {
                prevLabel = uniqueLabel(App.getStringById(R.string.prev) + " " + page + " / " + allPages);
            }
            if (page + 1 < allPages) {
                nextLabel = uniqueLabel(App.getStringById(R.string.next) + " " + (page + 2) + " / " + allPages);
            }
        } else {
            page = 0;
        }

        // whether the single command or a single page button already sits in the first row
        boolean commandsInRow = false;
        boolean pageInRow = false;
        // A single command shares the first row with the back button, while several commands get
        // rows of their own.
        if (commands.size() == 1) {
            currentRow.add(commands.getFirst().first);

            commandsInRow = true;
            if (backLabel != null) {
                currentRow.add(backLabel);
            }
        } else if (nextLabel != null || prevLabel != null) {
            // With both page buttons present they need their own row later, so only the back
            // button goes here.
            if (nextLabel != null && prevLabel != null) {
                if (backLabel != null) {
                    currentRow.add(backLabel);
                }
            } else {
                pageInRow = true;
                currentRow.add(nextLabel != null ? nextLabel : prevLabel);
                if (backLabel != null) {
                    currentRow.add(backLabel);
                }
            }
        } else {
            if (backLabel != null) {
                currentRow.add(backLabel);
            }
        }

        flushRow(buttons, currentRow);

        int index;
        if (!commandsInRow && !commands.isEmpty()) {
            index = 0;

            for (Pair<String, Producer> pair : commands) {
                if (index % 3 == 0 && index != 0) {
                    flushRow(buttons, currentRow);
                }

                index++;

                currentRow.add(pair.first);
            }

            flushRow(buttons, currentRow);
        }

        if (!pageInRow && (nextLabel != null || prevLabel != null)) {
            if (prevLabel != null) {
                currentRow.add(prevLabel);
            }

            if (nextLabel != null) {
                currentRow.add(nextLabel);
            }

            flushRow(buttons, currentRow);
        }

        index = 0;

        for (int i = page * available; i < items.size(); i++) {
            if (index >= available) {
                break;
            }

            if (index % columns == 0) {
                flushRow(buttons, currentRow);
            }
            index++;

            currentRow.add(items.get(i).first);
        }

        flushRow(buttons, currentRow);

        String[][] result = new String[buttons.size()][];
        Iterator<String[]> iterator = buttons.iterator();
        int resultIndex = 0;
        while (iterator.hasNext()) {
            result[resultIndex] = iterator.next();
            resultIndex++;
        }

        ReplyKeyboardMarkup keyboard = new ReplyKeyboardMarkup(result);
        // Asks the client to size the keyboard to its buttons instead of the default height.
        keyboard.resizeKeyboard(true);
        return keyboard;
    }

    /**
     * Also clears the items, so one call empties both lists and frees their labels for reuse.
     */
    public void clearCommands() {
        clearItems();

        for (Pair<String, Producer> command : commands) {
            usedLabels.remove(command.first);
        }
        commands.clear();
    }

    /**
     * Appends a copy of the row and empties currentRow so the same list collects the next row; an
     * empty row is still appended.
     */
    public final void flushRow(LinkedList<String[]> buttons, LinkedList<String> currentRow) {
        String[] buttonsRow = new String[currentRow.size()];
        Iterator<String> iterator = currentRow.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            buttonsRow[index] = iterator.next();
            index++;
        }
        currentRow.clear();
        buttons.add(buttonsRow);
    }

    /**
     * Matches the trimmed text in priority order: back, next page, previous page, commands, then
     * items. Returns parent for back, this for a page move, the produced menu for a command or
     * item, and null after logging when nothing matches.
     */
    public MenuBase handleInput(String key) {
        MenuBase parMenu;
        String _key = key.trim();
        // handleBack has already run onClose, and returning here skips the closing loop below, so
        // this menu is not closed twice.
        if (handleBack(_key)) {
            return parent;
        }
        if (nextLabel != null && nextLabel.equals(_key)) {
            // page may overshoot here; buildKeyboard clamps it on the next build.
            page++;
            return this;
        }
        if (prevLabel != null && prevLabel.equals(_key)) {
            page--;
            return this;
        }

        int index;
        boolean handled = false;

        parMenu = null;
        for (Pair<String, Producer> pair : commands) {
            if (pair.first.equals(_key)) {
                parMenu = pair.second.call();
                handled = true;
                break;
            }
        }

        if (!handled) {
            index = 0;

            for (Pair<String, Producer> pair : items) {
                if (!pair.first.equals(_key)) {
                    index++;
                    continue;
                }

                // onItemSelected runs first and its result wins; the item's Producer is still
                // called, but its menu is used only when onItemSelected returned null.
                parMenu = onItemSelected(index);
                if (pair.second != null) {
                    Producer action = pair.second;
                    MenuBase menu = action.call();
                    if (parMenu == null) {
                        parMenu = menu;
                    }
                }

                handled = true;
                break;
            }

            if (!handled) {
                AppLog.log("ERROR", "TelegramMenu", "lost command " + _key, null);
            }
        }

        // When moving to a menu that is neither this nor its child, onClose runs for this and each
        // ancestor until the new menu or its parent is reached, or up to the root.
        if (parMenu != null && parMenu != this && parMenu.parent != this) {
            // close menus up to the parent of the new menu
            MenuBase close = this;

            // Each onClose is caught separately, so one failure does not stop the rest of the
            // chain from closing.
            do {
                try {
                    close.onClose();
                } catch (Exception e) {
                    AppLog.log("ERROR", "TelegramMenu", "close", e);
                }
                close = close.parent;
            } while (close != null && close != parMenu && parMenu.parent != close);
        }

        return parMenu;
    }

    public boolean hasLabel(String label) {
        return usedLabels.contains(label.trim());
    }

    public void onClose() {
    }

    public MenuBase onItemSelected(int index) {
        return null;
    }

    public void setTitleRes(int titleResId) {
        setTitleText(App.getStringById(titleResId));
    }

    /**
     * The old back label is released before the new one is made. A null title keeps the current
     * title and back label.
     */
    public void setTitleText(String titleText) {
        if (backLabel != null) {
            usedLabels.remove(backLabel);
        }
        if (titleText != null) {
            title = titleText.trim();
            backLabel = (title + " - " + App.getStringById(this instanceof TextInputMenu ? R.string.cancel : parent == null ? R.string.hide : R.string.back)).trim();
            usedLabels.add(backLabel);
        }
    }

    public void addItemRes(int res) {
        addItem(App.getStringById(res), null);
    }

    public void addItemRes(int res, Producer value) {
        addItem(App.getStringById(res), value);
    }

    public void addItem(String title, Producer value) {
        // The dot goes on the item whose position before adding equals selectedIndex, so
        // selectedIndex has to be set before items are added.
        addItemRaw(title, items.size() == selectedIndex, "\u25CF", value);
    }

    public void addCheckItemRes(int res, boolean checked, Producer value) {
        addItemRaw(App.getStringById(res), checked, "\u2713", value);
    }

    public void addItemRaw(String title, boolean checked, String mark, Producer value) {
        if (checked) {
            title = CommonUtil.concat(mark, " ") + title;
        }
        items.add(new Pair(uniqueLabel(title), value));
    }

    public void addCommand(int res, Producer value) {
        String title = App.getStringById(res);
        commands.add(new Pair(uniqueLabel(title), value));
    }

    public void clearItems() {
        for (Pair<String, Producer> pair : items) {
            usedLabels.remove(pair.first);
        }
        items.clear();
    }

    /**
     * Tries the title, then title (2), (3) and so on through (999); if all are taken, the (999)
     * form is returned even though it is in use. The returned label is recorded in usedLabels.
     */
    public final String uniqueLabel(String title) {
        String key = title;
        int skip = 2;

        // append a counter until the label is unused
        while (usedLabels.contains(key)) {
            if (skip == 1000) {
                break;
            }

            key = CommonUtil.concat(title, " (").append(skip).append(")").toString();

            skip++;
        }
        usedLabels.add(key);
        return key;
    }

    /**
     * backLabel was already trimmed by setTitleText; onClose runs here, before handleInput returns
     * parent.
     */
    public boolean handleBack(String _key) {
        if (backLabel != null && backLabel.trim().equals(_key)) {
            onClose();
            return true;
        }
        return false;
    }
}
