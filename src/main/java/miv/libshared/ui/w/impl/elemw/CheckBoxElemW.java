package miv.libshared.ui.w.impl.elemw;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.core.App;

import ui.listener.CheckBoxChangeListener;

import util.timing.BoolChangeListener;

/**
 * Checkbox or Switch element with associated text label.
 *
 * Displays a CheckBox or Switch widget with text label and handles
 * state changes via a BoolChangeListener callback.
 */
public class CheckBoxElemW extends TextElemW {
    /** Initial checked state */
    public final boolean initialChecked;
    /**
     * Creates a checkbox with a text label from a string resource.
     *
     * @param textResId the string resource ID for the checkbox label
     * @param checked the initial checked state
     * @param onChecked callback invoked when checked state changes
     */
    public CheckBoxElemW(int textResId, boolean checked, BoolChangeListener onChecked) {
        this(App.getStringById(textResId), checked, onChecked);
    }

    /**
     * Creates a checkbox with a text label.
     *
     * @param text the checkbox label text
     * @param checked the initial checked state
     * @param onChecked callback invoked when checked state changes
     */
    public CheckBoxElemW(String text, boolean checked, BoolChangeListener onChecked) {
        super(text);
        this.checked = checked;
        // initialChecked keeps the starting value fixed, while checked follows later changes.
        initialChecked = checked;
        this.listener = onChecked;
    }

    /** The callback to invoke when the checked state changes */
    public final BoolChangeListener listener;
    /** Whether to use CheckBox (true) or Switch (false) widget */
    public boolean useCheckBox = true;
    /** Current checked state */
    public boolean checked;

    /**
     * Builds and configures the checkbox/switch UI widget.
     */
    @Override
    public ViewGroup build(ViewGroup parent) {
        // A new widget is made on every build, seeded from checked, so a rebuild shows the current
        // state rather than the initial one.
        CompoundButton b;
        if (useCheckBox)
            b = new CheckBox(parent.getContext());
        else {
            b = new Switch(parent.getContext());
        }
        b.setChecked(checked);
        // The listener is attached after setChecked, so seeding the initial state does not fire
        // it.
        b.setOnCheckedChangeListener(new CheckBoxChangeListener(this));
        applyStyle(b);
        addTo(parent, b);
        // Returns the parent, not the widget, so later elements are never built inside the
        // checkbox.
        return parent;
    }
}
