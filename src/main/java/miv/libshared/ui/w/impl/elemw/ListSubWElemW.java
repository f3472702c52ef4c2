package miv.libshared.ui.w.impl.elemw;

import android.view.ViewGroup;

import app.core.App;
import app.ui.UiElement;
import app.ui.Window;

import ui.listener.ItemClickListener;

import util.timing.Action;
import util.timing.IntCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * List of clickable text items with optional sub-window navigation.
 *
 * Displays a vertical list of text items, each with an arrow indicator.
 * Items can either execute an action or navigate to a sub-window when clicked.
 */
public class ListSubWElemW extends UiElement {
    /** Inner class representing a single list item */
    public class SubItem {
        /** Action to execute when this item is clicked */
        public final Action clickHandler;
        /** View element representing this item */
        public final UiElement view;
        /** Sub-window class to navigate to when this item is clicked */
        public Class<? extends Window> windowClass;

        /**
         * Creates a list item with text label and optional action.
         *
         * @param text the item label text
         * @param clickHandler the action to execute when clicked (may be null)
         */
        public SubItem(String text, Action clickHandler) {
            this.clickHandler = clickHandler;
            TextElemW e = new TextElemW(withArrow(text));
            e.singleLine = true;
            e.textSizeSp = 18;
            view = e;
        }

        /**
         * Creates a list item from a custom UI element.
         *
         * @param view the custom view element
         */
        public SubItem(UiElement view) {
            // A custom view carries no handler of its own. Its click is still wired by build.
            clickHandler = null;
            this.view = view;
        }
    }

    /** Symbol to display before each list item (default: right-pointing single angle quotation mark) */
    public String arrow = "\u203A";
    /** List of items in this list */
    public final LinkedList<ListSubWElemW.SubItem> subItems = new LinkedList<>();
    /** Callback invoked when an item is clicked */
    public IntCallback listener;

    /** Creates an empty list */
    public ListSubWElemW() {
    }

    /**
     * Creates a list with items from a list of strings.
     *
     * @param items the list item labels
     */
    public ListSubWElemW(List<String> items) {
        // Items built from plain strings have no action of their own.
        for (String s : items)
            subItems.add(new SubItem(s, null));
    }

    /**
     * Adds an item with a label from a string resource.
     *
     * @param resId the string resource ID for the label
     * @param action the action to execute when clicked
     * @return this list for chaining
     */
    public ListSubWElemW addItem(int resId, Action action) {
        addItem(App.getStringById(resId), action);
        return this;
    }

    /**
     * Adds an item with a label and action.
     *
     * @param text the item label text
     * @param action the action to execute when clicked
     * @return this list for chaining
     */
    public ListSubWElemW addItem(String text, Action action) {
        subItems.add(new SubItem(text, action));
        return this;
    }

    /**
     * Adds an item that navigates to a sub-window when clicked.
     *
     * @param resId the string resource ID for the label
     * @param windowClass the sub-window class to navigate to
     * @return this list for chaining
     */
    public ListSubWElemW addWindowItem(int resId, Class<? extends Window> windowClass) {
        // Navigation items have no click action; only windowClass is set.
        SubItem item = new SubItem(App.getStringById(resId), null);
        item.windowClass = windowClass;
        subItems.add(item);
        return this;
    }

    /**
     * Adds arrow symbol to the beginning of a label.
     *
     * @param label the label text
     * @return the label with arrow prefix
     */
    public String withArrow(String label) {
        // The arrow is read when each item is created, so changing arrow later does not relabel
        // existing items. Example: "Settings" becomes "› Settings".
        return arrow + " " + label;
    }

    @Override
    public ViewGroup build(ViewGroup parent) {
        // s counts from 0 in insertion order, so each click listener gets its item's position. Any
        // action already set on an item's view is replaced on every build.
        int s = 0;
        for (ListSubWElemW.SubItem e : subItems) {
            e.view.action = new ItemClickListener(this, e, s);
            // Each item shares this list's window and builds straight into the parent. Items are
            // therefore siblings, not children of a nested layout.
            e.view.window = window;
            e.view.build(parent);
            s++;
        }
        return parent;
    }
}
