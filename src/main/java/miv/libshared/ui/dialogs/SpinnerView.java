/*
 * A spinner created in code that takes its look from the theme's spinnerStyle attribute.
 */
package miv.libshared.ui.dialogs;

import android.content.Context;

import androidx.appcompat.widget.AppCompatSpinner;

import miv.telegbot.R;

/**
 * A dialog row's spinner.
 */
public class SpinnerView extends AppCompatSpinner {
    public SpinnerView(Context context) {
        super(context, null, R.attr.spinnerStyle);
    }
}
