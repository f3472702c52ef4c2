package miv.libshared.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands a dialog spinner's choices to the callback as (dialog, position). The first selection,
 * which the spinner reports for its initial item, is skipped; started records it.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final BaseDialog dialog;
    public final TextView title;
    public final AtomicBoolean started;
    public final DialogInterface.OnClickListener callback;

    public SpinnerSelectionListener(BaseDialog dialog, TextView title, AtomicBoolean started, DialogInterface.OnClickListener callback) {
        this.dialog = dialog;
        this.title = title;
        this.started = started;
        this.callback = callback;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (started.getAndSet(true))
            callback.onClick(dialog, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
