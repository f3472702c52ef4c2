/*
 * Opens the input for the lower end of a range setting, offering the default range's lower end as
 * the default. Accepted input runs from the limit's lower end to the current upper end minus the
 * model's interval, so the lower end stays at least one interval below the upper. Example: limit 0
 * to 100, current upper 50 and interval 5 give 0 to 45.
 */
package app.menu;

import android.util.Range;

import app.callbacks.Producer;
import app.config.value.RangeValue;
import app.core.App;
import app.modules.ActionDispatcher;

import miv.telegbot.R;

public final class LowerValueAction implements Producer {
    public final RangeMenu menu;
    public final Range defaultRange;
    public final Range limitRange;
    public final Range valueRange;
    public final RangeValue model;

    public LowerValueAction(RangeMenu menu, Range defaultRange, Range limitRange, Range valueRange, RangeValue model) {
        this.menu = menu;
        this.defaultRange = defaultRange;
        this.limitRange = limitRange;
        this.valueRange = valueRange;
        this.model = model;
    }

    @Override
    public final MenuBase call() {
        return new RangeInputMenu(this.menu,
                App.getStringById(R.string.lower_value),
                (Double) this.defaultRange.getLower(),
                new Range<Double>((Double) this.limitRange.getLower(), (Double) this.valueRange.getUpper() -
                        this.model.getInterval()),
                new ActionDispatcher(this.menu, this.valueRange, 11));
    }
}
