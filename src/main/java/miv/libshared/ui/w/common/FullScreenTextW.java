package miv.libshared.ui.w.common;

import android.os.Build;

import app.ui.error.ErrorScreenAction;
import app.ui.ButtonSpec;
import app.ui.Window;

import miv.libshared.ui.w.impl.elemw.HorizontalScrollViewW;
import miv.libshared.ui.w.impl.elemw.TextElemW;
import miv.telegbot.R;

/**
 * Full-screen window for displaying large blocks of text.
 *
 * Wraps text in a horizontal scroll view and includes a "Copy to clipboard"
 * button on supported Android versions.
 */
public class FullScreenTextW extends Window {
    /**
     * Creates a full-screen text window.
     *
     * @param text the text content to display
     */
    public FullScreenTextW(String text) {
        // Added before the text element. Its build returns the scroll view itself, not the parent.
        addElement(new HorizontalScrollViewW());
        addElement(new TextElemW(text));
        // The copy button is offered only from API 23 (M) upward. Older devices get just the Back
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ButtonSpec s = new ButtonSpec(R.string.copy_to_clipboard);
            s.action = new ErrorScreenAction(text);
            leftButtons.addFirst(s);
        }
        addRightButton(R.string.back);
        show(R.layout.fragment_w);
    }
}
