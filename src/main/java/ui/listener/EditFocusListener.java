/*
 * Handles focus changes for two targets, chosen by mode. In mode 0 the target is an EditElemW, and
 * onRemoved is called when focus is lost after it was gained. In any other mode the target is a
 * TokenInputFragment, and onPrimaryClipChanged runs on every change, gained or lost.
 */
package ui.listener;

import android.view.View;

import onboarding.TokenInputFragment;

import miv.libshared.ui.w.impl.elemw.EditElemW;

public final class EditFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    public EditFocusListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }


    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: {
                EditElemW target = (EditElemW) this.target;
                // onRemoved also requires a focusLostListener, although it is not called directly
                // here.
                if (!hasFocus && target.dirty && target.focusLostListener != null) {
                    target.onRemoved();
                }
                // Gaining focus sets dirty, so onRemoved runs only on a blur that follows a
                // focus.
                target.dirty = hasFocus;
                break;
            }
            default: {
                TokenInputFragment target = (TokenInputFragment) this.target;
                target.onPrimaryClipChanged();
                break;
            }
        }
    }
}
