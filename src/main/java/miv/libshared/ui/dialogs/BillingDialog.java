/*
 * Tells the user that billing is not added and offers Cancel and OK. OK carries a DialogCallback
 * for this dialog. onAction asks Billing to purchase "full_version" and only logs whether it was
 * paid.
 */
package miv.libshared.ui.dialogs;

import android.view.Gravity;
import android.widget.TextView;

import app.core.App;
import app.diagnostics.AppLog;

import miv.telegbot.R;

import standin.Billing;

public class BillingDialog extends BaseDialog {

    @Override
    public void populateContent() {
        TextView message_tv = addText(App.getStringById(R.string.billing_not_added_msg));
        {
            message_tv.setGravity(Gravity.CENTER);
            message_tv.setTextSize(20);
        }

        setTitleId(0);

        addNegativeButton(R.string.cancel);

        DialogCallback ok_callback = new DialogCallback(this);
        DialogBuilder.ButtonSpec ok_button = addPositiveButton(R.string.ok);
        // The callback is attached to the spec after addPositiveButton has already created it,
        // which is why the refresh below is needed.
        ok_button.callback = ok_callback;
        // re-apply the button when the panel is already built
        DialogBuilder builder = ok_button.builder;
        if (builder.buttonPanel != null) {
            builder.refreshButton(ok_button);
        }
    }

    /** OK: asks the billing service for the full version. */
    @Override
    public void onAction(int which) {
        boolean paid = Billing.purchase("full_version");
        // The result is only logged, as "paid" or "not paid"; no pref or flag is changed here.
        AppLog.info("BillingDialog", "full version " + (paid ? "paid" : "not paid"));
    }

    public static final int flags = 0;
}
