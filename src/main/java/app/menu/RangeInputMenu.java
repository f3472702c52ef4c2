/*
 * Number input whose title shows the allowed range when one is given; typed text goes to an
 * OptionHandler built from the default, the range and the validator. With a default it also offers
 * a default item labeled with the formatted value, whose SubmenuFactory receives that same text.
 */
package app.menu;

import android.util.Range;

import app.callbacks.DoubleConverter;
import app.core.App;
import app.diagnostics.Strings;
import app.telegbot.menu.SubmenuFactory;
import module.ui.OptionHandler;
import zalverio.DimenUtil;

import miv.telegbot.R;

public class RangeInputMenu extends TextInputMenu {
    public RangeInputMenu(MenuBase parent, String title, Range<Double> range, DoubleConverter validator) {
        this(parent, title, null, range, validator);
    }

    public RangeInputMenu(MenuBase parent, String title, Double def, Range<Double> range, DoubleConverter validator) {
        super(parent, range != null ? DimenUtil.withValue(title, Strings.formatRange(range)) : title, new OptionHandler(def, range, validator, 4));

        if (def != null) {
            String formattedDefault = Strings.formatDouble(def);
            addItem(DimenUtil.withValue(App.getStringById(R.string._default), formattedDefault), new SubmenuFactory(this, formattedDefault, 4));
        }
    }
}
