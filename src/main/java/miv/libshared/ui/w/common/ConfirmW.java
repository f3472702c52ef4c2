package miv.libshared.ui.w.common;

import app.core.App;

import app.ui.ButtonSpec;
import app.ui.Window;

import miv.libshared.ui.w.impl.elemw.TextElemW;
import miv.telegbot.R;

import util.timing.Action;

/**
 * Dialog window for confirming an action.
 *
 * Displays customizable text with "Yes" and "No" buttons.
 */
public class ConfirmW extends Window {
    /**
     * Creates a confirmation dialog with custom text and actions.
     *
     * @param text the confirmation message to display
     * @param yesAction the action to execute when user clicks "Yes"
     * @param noAction the action to execute when user clicks "No" (may be null)
     */
    public ConfirmW(String text, Action yesAction, Action noAction) {
        // The caller's message comes first, followed by a fixed "are you sure" line. Both are
        // centered at 18sp so they read as one block.
        TextElemW e = new TextElemW(text);
        e.centered = true;
        e.textSizeSp = 18;
        addElement(e);

        TextElemW e2 = new TextElemW(App.getStringById(R.string.are_you_sure));
        e2.centered = true;
        e2.textSizeSp = 18;
        // Zero vertical padding keeps the second line tight under the message above it.
        e2.verticalPadding = 0;
        addElement(e2);

        ButtonSpec yes = new ButtonSpec(R.string.yes);
        yes.action = yesAction;
        // Yes goes on the right and No on the left. noAction may be null, which is what the
        // resource-id constructor passes.
        rightButtons.addFirst(yes);

        ButtonSpec no = new ButtonSpec(R.string.no);
        no.action = noAction;
        leftButtons.addFirst(no);

        show(R.layout.fragment_w_dialog);
    }

    /**
     * Creates a confirmation dialog with a string resource and "Yes" action.
     *
     * @param resId the string resource ID for the confirmation message
     * @param yesAction the action to execute when user clicks "Yes"
     */
    public ConfirmW(int resId, Action yesAction) {
        // Passes null for No, so this form gives the No button no action.
        this(App.getStringById(resId), yesAction, null);
    }
}
