/*
 * Handles a click for three targets, chosen by mode. Mode 0 drives a RadioListElemW: it unchecks
 * the previous button, records and checks the new one, updates the modified flag and notifies the
 * listener. Clicking the already selected button notifies only when the list is selectable. Mode 1
 * and any other mode select index in a recipients or sources link list's model respectively. They
 * then remove the selection window from the WindowStack by its tag.
 */
package ui.listener;

import android.widget.RadioButton;

import app.diagnostics.AppLog;

import app.ui.Window;
import app.ui.WindowStack;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.impl.elemw.RadioListElemW;
import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;
import miv.libshared.ui.w.module.ModuleSourcesLinkListW;

import util.timing.Action;

public final class RadioClickListener implements Action {
    public final int mode;
    public final Object target;
    public final int index;
    public final Object view;

    public RadioClickListener(Object target, int index, Object view, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.view = view;
    }

    @Override
    public final void onAction() {
        switch (mode) {
            case 0: {
                RadioListElemW target = (RadioListElemW) this.target;
                int index = this.index;
                RadioButton item = (RadioButton) this.view;
                try {
                    int current = target.selectedIndex;
                    if (index != current) {
                        // The old button is unchecked through selectedIndex before that field is
                        // reassigned. If current is out of range, get throws and the catch logs
                        // it, leaving the selection unchanged.
                        target.buttons.get(current).setChecked(false);
                        target.selectedIndex = index;
                        // Example: with initialIndex 1, clicking index 3 marks the list modified;
                        // clicking back to 1 clears the flag.
                        target.setModified(index != target.initialIndex);
                        item.setChecked(true);
                        if (target.listener != null) {
                            target.listener.onInt(target.selectedIndex);
                        }
                    } else if (target.selectable && target.listener != null) {
                        target.listener.onInt(current);
                    }
                } catch (Exception exception) {
                    AppLog.log("ERROR", target.getLogTag(), "onClick", exception);
                }
                break;
            }
            case 1: {
                ModuleRecipientsLinkListW target = (ModuleRecipientsLinkListW) this.target;
                int index = this.index;
                Window item = (SelectListW) this.view;
                target.model.select(index);
                WindowStack.removeWindow(item.tag);
                break;
            }
            default: {
                ModuleSourcesLinkListW target = (ModuleSourcesLinkListW) this.target;
                int index = this.index;
                Window item = (SelectListW) this.view;
                target.model.select(index);
                WindowStack.removeWindow(item.tag);
                break;
            }
        }
    }
}
