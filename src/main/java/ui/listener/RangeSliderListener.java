/*
 * Keeps a two-thumb range selection at least stepSize wide and mirrors slider changes into
 * RangeSliderElemW. Every change updates currentSelection, which the next call uses to tell which
 * thumb moved. Only user changes update selection, the label and the modified flag. They also
 * update the callback's settings config entry under its key.
 */
package ui.listener;

import android.util.Range;

import com.google.android.material.slider.RangeSlider;

import miv.libshared.ui.w.impl.elemw.RangeSliderElemW;

import module.ui.SettingsValueListener;

public final class RangeSliderListener implements RangeSlider.OnChangeListener {

    public final RangeSliderElemW element;

    public RangeSliderListener(RangeSliderElemW element) {
        this.element = element;
    }

    @Override
    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        Double startValue = (double) slider.getValues().get(0);
        Double endValue = (double) slider.getValues().get(1);
        Range<Double> range = new Range<>(startValue, endValue);
        // keep the selection at least stepSize wide, moving the thumb that was not dragged
        if (range.getUpper() - range.getLower() < element.stepSize) {
            // A lower value that differs from the last currentSelection means the lower thumb
            // moved, so the upper end is pushed up, capped at the bounds' upper end. Example:
            // bounds 0..10, step 2, lower dragged to 9 gives 8..10.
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
            slider.setValues(range.getLower().floatValue(),
                    range.getUpper().floatValue());
        }
        element.currentSelection = range;
        if (fromUser) {
            element.selection = range;
            element.updateLabel();
            element.setModified(!element.initialSelection.equals(element.selection));
            SettingsValueListener callback = element.callback;
            if (callback != null) {
                callback.settings.config.put(callback.key, element.selection);
            }
        }
    }
}
