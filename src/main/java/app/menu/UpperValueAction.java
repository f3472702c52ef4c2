/*
 * Opens the input for the upper end of a range setting, offering the default range's upper end as
 * the default. Accepted input runs from the current lower end plus the model's interval to the
 * limit's upper end. Example: lower 20, interval 5 and limit upper 100 give 25 to 100.
 */
package app.menu;

import android.util.Range;

import app.callbacks.Producer;
import app.config.value.RangeValue;
import app.core.App;
import video.MultiCallback;

import miv.telegbot.R;

public final class UpperValueAction implements Producer {
    public final RangeMenu menu;
    public final Range defaultRange;
    public final Range valueRange;
    public final RangeValue model;
    public final Range limitRange;

    public UpperValueAction(RangeMenu menu, Range defaultRange, Range valueRange, RangeValue model, Range limitRange) {
        this.menu = menu;
        this.defaultRange = defaultRange;
        this.valueRange = valueRange;
        this.model = model;
        this.limitRange = limitRange;
    }

    @Override
    public final MenuBase call() {
        return new RangeInputMenu(this.menu,
                App.getStringById(R.string.upper_value),
                (Double) this.defaultRange.getUpper(),
                new Range<Double>(this.model.getInterval() + (Double) this.valueRange.getLower(),
                        (Double) this.limitRange.getUpper()),
                new MultiCallback(this.menu, this.valueRange, 12));
    }
}
