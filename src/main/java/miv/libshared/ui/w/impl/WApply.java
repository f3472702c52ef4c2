package miv.libshared.ui.w.impl;

import app.activity.ActivityInst;
import app.thread.ActionAdapter;
import app.ui.ButtonSpec;
import app.ui.Window;
import app.ui.WindowFragment;

import miv.telegbot.R;

/**
 * Window with Apply and Cancel buttons.
 *
 * Shows Apply/Cancel when the flag is set, otherwise a Back button.
 */
public class WApply extends Window {
    public WApply() {
        // Starts in the Back-only state. The fragment is looked up below and may not exist yet at
        // this point.
        onModifiedChanged(false);
    }

    @Override
    public void onModifiedChanged(boolean modified) {
        // Clears first so that repeated changes never stack buttons. Because addFirst
        // is used, Cancel ends up ahead of Apply.
        rightButtons.clear();
        if (modified) {
            ButtonSpec apply = new ButtonSpec(R.string.apply);
            apply.action = new ActionAdapter(this, 13);
            rightButtons.addFirst(apply);

            ButtonSpec cancel = new ButtonSpec(R.string.cancel);
            rightButtons.addFirst(cancel);
        } else {
            addRightButton(R.string.back);
        }
        // Buttons are rebuilt only when a fragment with this tag is already present.
        WindowFragment f = (WindowFragment) ActivityInst.findFragment(tag);
        if (f != null)
            f.buildButtons();
    }
}
