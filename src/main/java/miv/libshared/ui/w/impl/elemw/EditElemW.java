package miv.libshared.ui.w.impl.elemw;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.diagnostics.AppLog;
import app.ui.Layouts;

import ui.listener.EditFocusListener;

import util.timing.ErrorListener;

import zalverio.DimenUtil;

/**
 * Editable text field with label.
 *
 * Displays a text label next to an EditText input field. Tracks the original
 * text and toggles visibility based on whether the text has been modified.
 */
public class EditElemW extends TextElemW {
    /** The original text value for comparison */
    public final String originalText;
    /** The current text value being edited */
    public String currentText;
    /** The EditText view displaying the editable value */
    public EditText editText;
    /** Callback invoked when the text changes */
    public ErrorListener changeListener;
    /** Callback invoked when the field loses focus with final text */
    public ErrorListener focusLostListener;
    /** Hint text for the EditText field */
    public String hint;

    /**
     * Creates an editable text field with label and initial value.
     *
     * @param labelText the label displayed before the edit field
     * @param initialValue the initial text value
     */
    public EditElemW(String labelText, String initialValue) {
        // A null initial value becomes empty. This keeps originalText and currentText non-null for
        // the equals calls below.
        super(labelText);
        if (initialValue == null)
            initialValue = "";
        currentText = initialValue;
        originalText = initialValue;
    }

    public int inputType = -1;

    @Override
    public ViewGroup build(ViewGroup parent) {
        // Drops any saved default tint. A pending tint re-captures it from the new EditText
        // further down.
        defaultTint = null;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(layout, Layouts.matchWrapParams);

        TextView tv = new TextView(parent.getContext());
        tv.setGravity(Gravity.BOTTOM);
        tv.setMinimumWidth(DimenUtil.dpToPx(100));
        singleLine = true;
        addTextView(layout, tv);

        editText = new EditText(parent.getContext());
        editText.setText(currentText);
        editText.setGravity(Gravity.CENTER);
        // No extract UI keeps editing in this field instead of a full-screen editor in landscape.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setMinimumWidth(DimenUtil.dpToPx(60));
        applyPadding(editText);
        if (hint != null)
            editText.setHint(hint);
        if (inputType != -1)
            editText.setInputType(inputType);
        // Reapplies a tint that was set before the view existed. setTint saves this field's
        // default tint first.
        if (tintColor != -1)
            setTint(tintColor);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility follows whether the text differs from the original, so typing the
                // original back hides the element again. Listener exceptions are logged and not
                // rethrown, so a failing callback does not break typing.
                currentText = s.toString();
                setModified(!originalText.equals(currentText));
                if (changeListener != null)
                    try {
                        changeListener.onError(currentText);
                    } catch (Exception ex) {
                        AppLog.log("ERROR", getLogTag(), "callStr", ex);
                    }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnFocusChangeListener(new EditFocusListener(this, 0));
        FrameLayout frl = new FrameLayout(parent.getContext());
        // The frame aligns the edit field to the end side, inside the weighted share of the row.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END);
        frl.addView(editText, fl);
        layout.addView(frl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return parent;
    }

    // tinting
    public int tintColor = -1;
    public ColorStateList defaultTint;
    // tracking dirty state
    // when dirty, onRemoved passes the final text to focusLostListener
    public boolean dirty = false;

    /**
     * Reports only when dirty. The flag is cleared before the call, so a second removal does not
     * repeat it. editText must already be built when dirty is true.
     */
    @Override
    public void onRemoved() {
        if (dirty) {
            dirty = false;
            if (focusLostListener != null)
                try {
                    focusLostListener.onError(editText.getText().toString());
                } catch (Exception ex) {
                    AppLog.log("ERROR", getLogTag(), "lostFocusCall", ex);
                }
        }
    }

    /**
     * Resets the tint to the default state.
     */
    public void resetTint() {
        // Does nothing unless a tint is active. Otherwise it restores the tint captured by setTint
        // and forgets it.
        if (tintColor != -1) {
            if (editText != null) {
                editText.setBackgroundTintList(defaultTint);
            }
            tintColor = -1;
            defaultTint = null;
        }
    }

    /**
     * Sets the tint color for the edit field.
     *
     * @param color the tint color to apply
     */
    public void setTint(int color) {
        if (editText != null) {
            // The default is captured only on the first tint, so a later setTint never saves a
            // custom tint as the default.
            if (tintColor == -1)
                defaultTint = editText.getBackgroundTintList();
            editText.setBackgroundTintList(ColorStateList.valueOf(color));
        }
        // Stored even without a view, so the next build applies it.
        tintColor = color;
    }

    /**
     * Sets the edit field text value.
     *
     * Updates visibility based on whether the text equals the original text.
     *
     * @param val the new text value
     * @return this element for chaining
     */
    public EditElemW setValue(String val) {
        // Null is stored as empty text.
        currentText = val == null ? "" : val;

        boolean isDefault = originalText.equals(currentText);
        setModified(!isDefault);
        if (editText != null)
            editText.setText(val);
        // Setting the original value hides the element and drops any custom tint.
        if (isDefault)
            resetTint();
        return this;
    }
}
