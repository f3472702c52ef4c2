package miv.libshared.ui.w.impl.elemw;

import android.util.Range;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import app.activity.ActivityInst;
import app.diagnostics.Strings;
import zalverio.DimenUtil;
import app.ui.Layouts;

import format.ListFormatter;

import ui.listener.SliderListener;

import util.timing.DoubleCallback;

import miv.telegbot.R;

/**
 * Slider element with text label for single value selection.
 *
 * Displays a Material Design slider with a text label showing the range
 * and current value. Uses a DoubleCallback for value change notifications.
 */
public class SliderElemW extends TextElemW {
    /**
     * Creates a slider element.
     *
     * @param label the label text to display
     * @param onValueChanged callback invoked when value changes
     * @param bounds the min/max bounds of the slider
     * @param value the initial slider value
     */
    public SliderElemW(String label, DoubleCallback onValueChanged, Range<Double> bounds, double value) {
        super(label);
        title = label;
        this.bounds = bounds;
        // initialValue stays fixed; value is what the label shows.
        this.value = value;
        initialValue = value;
        listener = onValueChanged;
    }

    /** Title label for the slider */
    public final String title;
    /** Value bounds (min to max range) */
    public final Range<Double> bounds;
    /** Initial slider value */
    public final double initialValue;
    /** Current slider value */
    public double value;
    /** Callback invoked when value changes */
    public final DoubleCallback listener;

    /**
     * Builds and configures the slider UI with label.
     */
    @Override
    public ViewGroup build(ViewGroup parent) {
        LinearLayout l = new LinearLayout(parent.getContext());
        l.setOrientation(LinearLayout.VERTICAL);
        parent.addView(l, Layouts.matchWrapParams);

        TextView tv = new TextView(parent.getContext());
        singleLine = true;
        addTextView(l, tv);
        DimenUtil.setPaddingDp(tv, 0, 8, 0, 0);

        // Inflated with a null root, so the layout itself does not attach it; it is added to l
        // below.
        Slider slider = (Slider) (ActivityInst.activity.getLayoutInflater()
                .inflate(R.layout.slider, null, false));
        // Bounds are narrowed to float, so doubles beyond float precision are rounded.
        slider.setValueFrom(bounds.getLower().floatValue());
        slider.setValueTo(bounds.getUpper().floatValue());
        slider.setStepSize(1f);
        // The start value must lie within the bounds, or the Material slider rejects it.
        slider.setValue((float) value);

        SliderListener sliderListener = new SliderListener(this);
        slider.addOnChangeListener(sliderListener);

        // The label is filled before the slider is attached, using value as of this build.
        updateLabel();

        l.addView(slider, Layouts.createMarginParams(50, 0, 0, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return parent;
    }

    /**
     * Updates the label to reflect the current range and value.
     */
    public final void updateLabel() {
        // Example: title "Speed", bounds 1 to 5, value 3 gives "Speed ", the formatted bounds,
        // then ": " and the formatted value.
        setSpannedText(title + " " + ListFormatter.format(
                Strings.formatDouble(bounds.getLower()) + " - " +
                        Strings.formatDouble(bounds.getUpper())) + ": " + Strings.formatDouble(value));
    }
}
