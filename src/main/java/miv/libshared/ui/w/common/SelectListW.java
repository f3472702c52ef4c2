package miv.libshared.ui.w.common;

import app.ui.Window;

import miv.libshared.ui.w.impl.elemw.ListSubWElemW;
import miv.telegbot.R;

/**
 * Base class for selection list dialog windows.
 *
 * Provides a common structure for windows that display a list of selectable items.
 * Use getSubList() to access and populate the list.
 */
public class SelectListW extends Window {
    /** The list sub-window element for managing selectable items */
    public ListSubWElemW subList;

    /**
     * Initializes the dialog layout with a back button.
     */
    public void setupLayout() {
        // Adds only a Back button and shows the dialog layout. No list items are added here.
        addRightButton(R.string.back);
        show(R.layout.fragment_w_dialog);
    }

    /**
     * Gets the list element for adding selectable items.
     *
     * Creates the list element on first call and returns the same instance
     * on subsequent calls.
     *
     * @return the list sub-window element
     */
    public ListSubWElemW getSubList() {
        // The list is created and added on the first call only. Repeated calls never add a second
        // list to the window.
        if (subList == null) {
            ListSubWElemW l = new ListSubWElemW();
            addElement(l);
            subList = l;
        }
        return subList;
    }
}
