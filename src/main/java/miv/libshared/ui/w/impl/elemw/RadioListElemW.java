package miv.libshared.ui.w.impl.elemw;

import android.view.ViewGroup;
import android.widget.RadioButton;

import app.core.App;
import app.ui.UiElement;

import ui.listener.RadioClickListener;

import util.timing.IntCallback;

import java.util.ArrayList;

/**
 * List of radio button options where only one can be selected.
 *
 * Displays a group of radio buttons with associated labels. Notifies a
 * callback when the selection changes.
 */
public class RadioListElemW extends UiElement {
    /** Initial selected index */
    public final int initialIndex;
    /** List of option labels */
    public final ArrayList<String> labels = new ArrayList<>();
    /** List of RadioButton widgets */
    public final ArrayList<RadioButton> buttons = new ArrayList<>();
    /** List of TextElemW elements */
    public final ArrayList<TextElemW> items = new ArrayList<>();
    /** Currently selected index */
    public int selectedIndex;
    public boolean selectable = false;
    /** Callback invoked when selection changes */
    public final IntCallback listener;

    /**
     * Creates a radio button list with an initially selected option.
     *
     * @param initialIndex the index of the initially selected option
     * @param onSelected callback invoked when a different option is selected
     */
    public RadioListElemW(int initialIndex, IntCallback onSelected) {
        // selectedIndex starts at initialIndex. An index outside the options leaves no button
        // checked.
        this.initialIndex = initialIndex;
        selectedIndex = initialIndex;
        listener = onSelected;
    }

    /**
     * Adds a radio option with label from string resource.
     *
     * @param resId the string resource ID for the option label
     * @return this list for chaining
     */
    public RadioListElemW addOption(int resId) {
        labels.add(App.getStringById(resId));
        return this;
    }

    /**
     * Builds and configures the radio button list UI.
     */
    @Override
    public ViewGroup build(ViewGroup parent) {
        // Both lists are rebuilt on every build so that buttons and items stay aligned with labels
        // by index.
        buttons.clear();
        items.clear();
        int i = 0;
        for (String label : labels) {
            TextElemW e = new TextElemW(label);
            items.add(e);
            RadioButton rb = new RadioButton(parent.getContext());
            buttons.add(rb);
            // Only the option at selectedIndex starts checked.
            if (i == selectedIndex)
                rb.setChecked(true);
            // Each listener gets its option index and button. The buttons are not in a RadioGroup,
            // so the platform does not make them exclusive.
            e.action = new RadioClickListener(this, i, rb, 0);
            e.addTextView(parent, rb);
            i++;
        }
        return parent;
    }
}
