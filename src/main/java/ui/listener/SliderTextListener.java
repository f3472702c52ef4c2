/*
 * Commits the text a NumberEditElemW still holds pending in label; nothing happens when label is
 * null. The text is parsed and clamped to the element's range, and lastValue is used if it is
 * empty or does not parse. The label is then cleared, the tint reset, the field rewritten with the
 * formatted value, and the callback given that value. The text argument itself is not used.
 */
package ui.listener;

import app.diagnostics.Strings;

import util.timing.DoubleCallback;
import util.timing.ErrorListener;

import miv.libshared.ui.w.impl.elemw.NumberEditElemW;

public final class SliderTextListener implements ErrorListener {

    public final NumberEditElemW element;
    public final DoubleCallback callback;

    public SliderTextListener(NumberEditElemW element, DoubleCallback callback) {
        this.element = element;
        this.callback = callback;
    }

    @Override
    public final void onError(String text) {
        NumberEditElemW edit = element;
        DoubleCallback onEdit = callback;
        if (edit.label != null) {
            double v = edit.lastValue;
            try {
                if (!edit.label.isEmpty()) {
                    v = Double.parseDouble(edit.label);
                    if (edit.range != null) {
                        v = edit.range.clamp(v);
                    }
                }
            } catch (Exception e) {
            }
            edit.label = null;
            edit.resetTint();
            edit.setValue(Strings.formatDouble(v));
            onEdit.onValue(v);
        }
    }
}
