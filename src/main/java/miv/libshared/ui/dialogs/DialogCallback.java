package miv.libshared.ui.dialogs;

import android.content.DialogInterface;

/**
 * A button's or spinner's callback created with its dialog as owner: it runs the owner's action
 * (BaseDialog.onAction) with the button kind or the chosen position.
 */
public class DialogCallback implements DialogInterface.OnClickListener {
    public final BaseDialog owner;

    public DialogCallback(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onAction(which);
    }
}
