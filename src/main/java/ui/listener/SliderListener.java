/*
 * Copies a user-made slider value into SliderElemW, refreshes its label and modified flag, and
 * passes the value to the element's listener. Programmatic changes and values exactly equal to the
 * stored one are ignored. Exceptions from any of these steps are logged.
 */
package ui.listener;

import app.diagnostics.AppLog;

import miv.libshared.ui.w.impl.elemw.SliderElemW;

import com.google.android.material.slider.Slider;

public final class SliderListener implements Slider.OnChangeListener {

    public final SliderElemW element;

    public SliderListener(SliderElemW element) {
        this.element = element;
    }

    @Override
    public final void onValueChange(Slider view, float progress, boolean fromUser) {
        if (fromUser && element.value != progress) {
            try {
                element.value = progress;
                element.updateLabel();
                element.setModified(element.initialValue != element.value);
                if (element.listener != null) {
                    element.listener.onValue(element.value);
                }
            } catch (Exception exception) {
                AppLog.log("ERROR", element.getLogTag(), "OnChangeListener", exception);
            }
        }
    }
}
