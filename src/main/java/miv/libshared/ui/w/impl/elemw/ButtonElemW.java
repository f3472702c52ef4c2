package miv.libshared.ui.w.impl.elemw;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.Layouts;

import util.timing.Action;

/**
 * Clickable button-style text element.
 *
 * Displays bold text with padding and handles click events via an Action listener.
 * Extends TextElemW with button-specific layout and interaction behavior.
 */
public class ButtonElemW extends TextElemW {
    /**
     * Creates a button element with text and click action.
     *
     * @param text the button label text
     * @param action the action to execute when clicked
     */
    public ButtonElemW(String text, Action action) {
        // Bold is applied as one span covering the whole label, from 0 to its length.
        SpannableString str = new SpannableString(text);
        str.setSpan(
                new StyleSpan(Typeface.BOLD),
                0, str.length(),
                0
        );
        this.text = str;
        // textView may still be null here. In that case only the stored text changes.
        if(textView != null)
            textView.setText(str);
        // Wrap in both directions so the button is as large as its one-line label plus 16/12
        // padding.
        layoutParams = Layouts.createParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        horizontalPadding = 16;
        verticalPadding = 12;
        singleLine = true;
        this.action = action;
    }
}
