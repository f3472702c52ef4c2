package ui.listener;

import app.diagnostics.AppLog;

import java.util.Objects;

import miv.libshared.ui.w.impl.elemw.SliderElemW;

import slider.ValueChangeListener;

public final class SliderListener implements ValueChangeListener {

    public final SliderElemW targetElement;

    public SliderListener(SliderElemW targetElement) {
        this.targetElement = targetElement;
    }

    @Override
    public final void onValueChanged(Object view, float progress, boolean fromUser) {
        SliderElemW element = targetElement;
        Objects.requireNonNull(element);
        // Ignores programmatic changes and repeats of the current value, so setting the slider in
        // code triggers no listener.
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
