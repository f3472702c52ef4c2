package miv.libshared.ui.w.impl.elemw;

import android.util.Range;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

import app.activity.ActivityInst;
import app.diagnostics.Strings;
import zalverio.DimenUtil;
import app.ui.Layouts;

import format.ListFormatter;

import module.ui.SettingsValueListener;

import ui.listener.RangeSliderListener;

import miv.telegbot.R;

/**
 * Range slider element with text label for selecting a range of values.
 *
 * Displays a slider with two thumbs for selecting a range between min and max
 * bounds. The label shows the allowed range and current selection.
 */
public class RangeSliderElemW extends TextElemW {
    /**
     * Creates a range slider element.
     *
     * @param label the label text to display
     * @param rangeLimits the absolute min/max bounds of the slider
     * @param stepSize the step size
     * @param initialSelection the initial selected range
     * @param onRangeSelected callback invoked when the selected range changes
     */
    public RangeSliderElemW(String label, Range<Double> rangeLimits, Double stepSize,
                            Range<Double> initialSelection, SettingsValueListener onRangeSelected) {
        super(label);
        title = label;
        bounds = rangeLimits;
        this.initialSelection = initialSelection;
        selection = initialSelection;
        // selection and currentSelection start as the same Range object as initialSelection.
        currentSelection = selection;
        this.stepSize = stepSize;
        callback = onRangeSelected;
    }

    /** Title label for the slider */
    public final String title;
    /** Absolute range limits */
    public final Range<Double> bounds;
    /** Currently selected range */
    public Range<Double> selection;
    /** Initially selected range */
    public final Range<Double> initialSelection;
    /** Current live selection during drag */
    public Range<Double> currentSelection;
    /** Callback invoked when selection changes */
    public final SettingsValueListener callback;
    /** Step size for discrete values */
    public final Double stepSize;

    /**
     * Builds and configures the range slider UI with label.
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
        RangeSlider slider = (RangeSlider) (ActivityInst.activity.getLayoutInflater()
                .inflate(R.layout.range_slider, null, false));
        // Bounds are narrowed to float for the slider, so doubles beyond float precision are
        // rounded.
        slider.setValueFrom(bounds.getLower().floatValue());
        slider.setValueTo(bounds.getUpper().floatValue());
        slider.setStepSize(stepSize.floatValue());
        // Values go in lower then upper. They must lie within the bounds, or the Material slider
        // rejects them.
        slider.setValues(selection.getLower().floatValue(), selection.getUpper().floatValue());

        RangeSliderListener listener = new RangeSliderListener(this);
        slider.addOnChangeListener(listener);

        // The label shows selection, not currentSelection, as of this build.
        updateLabel();

        l.addView(slider, Layouts.createMarginParams(50, 0, 0, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return parent;
    }

    /**
     * Updates the label to reflect the current range and selection.
     */
    public final void updateLabel() {
        // The bounds pass through ListFormatter, but the selection does not. Example: title
        // "Range", bounds 0 to 100, selection 20 to 80 gives "Range ", the formatted bounds, then
        // ": " and the selection.
        setSpannedText(title + " " + ListFormatter.format(
                Strings.formatDouble(bounds.getLower()) + " - " +
                        Strings.formatDouble(bounds.getUpper())) + ": " +
                Strings.formatDouble(selection.getLower()) + " - " +
                Strings.formatDouble(selection.getUpper())
        );
    }
}
