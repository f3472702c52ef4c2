package miv.libshared.ui.w.common;

import app.core.App;

import app.ui.Window;

import miv.libshared.ui.w.impl.elemw.TextElemW;
import miv.telegbot.R;

/**
 * Simple dialog window to display a message with an "OK" button.
 *
 * Displays centered text.
 */
public class MessageW extends Window {
    /**
     * Creates a message dialog with a string resource ID.
     *
     * @param resId the string resource ID for the message
     */
    public MessageW(int resId) {
        // Resolves the resource and delegates, so both constructors build the same dialog.
        this(App.getStringById(resId));
    }

    /**
     * Creates a message dialog with a text string.
     *
     * @param text the message text to display
     */
    public MessageW(String text) {
        // Same centered 18sp style as the confirm dialog. The only button is OK, on the right.
        TextElemW e = new TextElemW(text);
        e.centered = true;
        e.textSizeSp = 18;
        addElement(e);
        addRightButton(R.string.ok);
        show(R.layout.fragment_w_dialog);
    }
}
