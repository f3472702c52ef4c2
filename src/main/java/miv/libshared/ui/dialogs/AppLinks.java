package miv.libshared.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;

import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;

/**
 * Listeners the dialogs share: the send-error-reports box, and Reset, which puts a dialog's
 * settings back to their defaults (switches off, first choice) through their own listeners.
 */
public class AppLinks {
    public static final CompoundButton.OnCheckedChangeListener sendErrorsListener =
            (button, checked) -> Prefs.putBoolean(PrefKey.SEND_ERRORS, checked);

    public static final DialogInterface.OnClickListener resetListener =
            (dialog, which) -> reset(((BaseDialog) dialog).container);

    public static void reset(View view) {
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(false);
        } else if (view instanceof Spinner) {
            ((Spinner) view).setSelection(0);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                reset(group.getChildAt(i));
        }
    }
}
