/*
 * Shows a range setting as two items, its lower and upper ends with their current values, each
 * opening an input menu through LowerValueAction or UpperValueAction.
 */
package app.menu;

import android.util.Range;

import com.pengrad.telegrambot.model.request.ReplyKeyboardMarkup;

import app.config.value.RangeValue;
import app.core.App;
import app.ui.menu.ConfigMenu;
import miv.libshared.core.config.objects.ConfigHash;
import miv.telegbot.R;
import zalverio.DimenUtil;

public class RangeMenu extends MenuBase {
    public final Object key;
    public final ConfigHash config;

    public RangeMenu(ConfigMenu parent, String title, Object key, ConfigHash values) {
        super(parent, title);

        this.key = key;
        this.config = values;
    }

    @Override
    public ReplyKeyboardMarkup buildKeyboard() {
        // Rebuilt from the stored config on each build; clearing first releases the old labels so
        // the refreshed ones need no suffix. The model value for key must be a RangeValue.
        clearItems();

        Range range = config.getRange(key);
        RangeValue value = (RangeValue) config.getModel().getValue(key);
        Range _default = (Range) value.def;
        Range<Double> limit = value.getRange();

        addItem(DimenUtil.labelValue(App.getStringById(R.string.lower_value), "" + range.getLower()), new LowerValueAction(this, _default, limit, range, value));
        addItem(DimenUtil.labelValue(App.getStringById(R.string.upper_value), "" + range.getUpper()), new UpperValueAction(this, _default, range, value, limit));

        return super.buildKeyboard();
    }
}
