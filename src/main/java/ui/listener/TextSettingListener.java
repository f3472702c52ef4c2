/*
 * Reacts to edited text in one of two ways, chosen by mode. In mode 0 the text is validated for a
 * NumberEditElemW, and key holds a DoubleCallback. A number inside the element's range clears the
 * pending label and reaches the callback. Anything else is kept as a red-tinted pending label. Any
 * other mode stores the raw text under key in a ModuleSettingsW's config.
 */
package ui.listener;

import android.graphics.Color;

import util.timing.DoubleCallback;
import util.timing.ErrorListener;

import miv.libshared.ui.w.impl.elemw.NumberEditElemW;
import miv.libshared.ui.w.module.ModuleSettingsW;

// setting listeners
public final class TextSettingListener implements ErrorListener {
    public final Object key;
    public final Object target;
    public final int mode;

    public TextSettingListener(Object target, Object key, int mode) {
        this.mode = mode;
        this.target = target;
        this.key = key;
    }


    @Override
    public final void onError(String text) {
        switch (mode) {
            case 0: {
                NumberEditElemW target = (NumberEditElemW) this.target;
                DoubleCallback errorHandler = (DoubleCallback) this.key;
                try {
                    if (!text.isEmpty()) {
                        double value = Double.parseDouble(text);
                        if (target.range == null || target.range.contains(value)) {
                            target.label = null;
                            target.resetTint();
                            errorHandler.onValue(value);
                            break;
                        }
                    } else if (target.outOfRange) {
                        target.label = null;
                        target.resetTint();
                        errorHandler.onValue(target.lastValue);
                        break;
                    }
                } catch (Exception e) {
                }
                // unparsable or out of range: mark red and keep the text pending
                target.setTint(Color.RED);
                target.label = text;
                break;
            }
            default: {
                ModuleSettingsW target = (ModuleSettingsW) this.target;
                Object key = this.key;
                target.config.put(key, text);
                break;
            }
        }
    }
}
