package ui.listener;

import android.util.Range;

import com.google.android.material.slider.RangeSlider;

import java.util.Objects;

import miv.libshared.ui.w.impl.elemw.RangeSliderElemW;
import miv.libshared.ui.w.module.ModuleSettingsW;

import module.ui.SettingsValueListener;

import slider.ValueChangeListener;

public final class RangeSliderListener implements ValueChangeListener {

    public final RangeSliderElemW targetElement;

    public RangeSliderListener(RangeSliderElemW targetElement) {
        this.targetElement = targetElement;
    }

    @Override
    public final void onValueChanged(Object slider, float value, boolean fromUser) {
        RangeSliderElemW element = targetElement;
        Objects.requireNonNull(element);
        // Thumb values are read as floats and widened to double.
        Double startValue = (double) ((Float) ((RangeSlider) slider).getValues().get(0));
        Double endValue = (double) ((Float) ((RangeSlider) slider).getValues().get(1));
        Range<Double> range = new Range<>(startValue, endValue);
        // keep the selection at least stepSize wide, moving the thumb that was not dragged
        if (range.getUpper() - range.getLower() < element.stepSize) {
            // The lower thumb differs from the last selection, so it moved and the upper thumb is
            // pushed. With stepSize 1 and bounds 0..10, a lower value of 9.5 becomes the range
            // 9..10.
            if (!element.currentSelection.getLower().equals(range.getLower())) {
                if (range.getLower() + element.stepSize > element.bounds.getUpper()) {
                    range = new Range<>(element.bounds.getUpper() - element.stepSize,
                            element.bounds.getUpper());
                } else {
                    range = new Range<>(range.getLower(),
                            range.getLower() + element.stepSize);
                }
            } else if (range.getUpper() - element.stepSize < element.bounds.getLower()) {
                range = new Range<>(element.bounds.getLower(),
                        element.bounds.getLower() + element.stepSize);
            } else {
                range = new Range<>(range.getUpper() - element.stepSize,
                range.getUpper());
            }
            ((RangeSlider) slider).setValues(range.getLower().floatValue(),
                    range.getUpper().floatValue());
        }
        // currentSelection follows every change, including programmatic ones; selection follows
        // user changes only.
        element.currentSelection = range;
        if (fromUser) {
            element.selection = range;
            element.updateLabel();
            // Modified compares against initialSelection, so returning to it clears the flag.
            element.setModified(!element.initialSelection.equals(element.selection));
            SettingsValueListener callback = element.callback;
            if (callback != null) {
                Range<Double> value2 = element.selection;
                ModuleSettingsW settings = callback.settings;
                Object key = callback.key;
                // Stores the Range object itself under the callback's key.
                settings.config.put(key, value2);
            }
        }
    }
}
