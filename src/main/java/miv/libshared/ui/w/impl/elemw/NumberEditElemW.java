/*
 * Decimal-number edit field: the initial value is shown without a trailing zero, and both text
 * changes and focus loss report to the same DoubleCallback through listener objects. setRange
 * labels the title with the formatted range unless hintSet is true, then either clears an
 * out-of-range value or makes an in-range value the hint.
 */
package miv.libshared.ui.w.impl.elemw;

import android.text.InputType;
import android.util.Range;

import app.diagnostics.Strings;

import format.ListFormatter;

import ui.listener.SliderTextListener;
import ui.listener.TextSettingListener;

import util.timing.DoubleCallback;

public class NumberEditElemW extends EditElemW {
    public NumberEditElemW(String label, double initialValue, DoubleCallback callback) {
        super(label, Strings.stripTrailingZero(initialValue));
        title = label;
        inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        changeListener = new TextSettingListener(this, callback, 0);
        focusLostListener = new SliderTextListener(this, callback);
    }

    public final String title;
    public Range<Double> range;
    public double lastValue;
    public String label;
    public boolean hintSet = false;
    public boolean outOfRange = false;

    public NumberEditElemW setRange(Range<Double> range, Double value) {
        this.range = range;
        if (!hintSet)
            setSpannedText(title + " " + ListFormatter.format(Strings.formatRange(range)));
        if (value != null) {
            lastValue = value;
            outOfRange = !range.contains(value);
            if (outOfRange) {
                String text = Strings.stripTrailingZero(value);
                // The field is cleared only while it still shows that value, e.g. value 12 with
                // range 1–10 and the field reading "12"; other typed text stays.
                if (text.equals(currentText))
                    setValue("");
            } else
                hint = Strings.stripTrailingZero(value);
        }
        return this;
    }

}
