package miv.libshared.ui.dialogs;

import android.view.View;

import util.timing.ErrorListener;

/**
 * A click that hands its value (such as a link) to a handler.
 */
public class ClickHandler implements View.OnClickListener {
    public final ErrorListener handler;
    public final String value;

    public ClickHandler(ErrorListener handler, String value) {
        this.handler = handler;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        handler.onError(value);
    }
}
