/*
 * Copies a checkbox's new state into its CheckBoxElemW and marks the element modified when that
 * state differs from the initial one. It then forwards the state to the element's listener,
 * logging any exception the listener throws instead of letting it propagate.
 */
package ui.listener;

import android.widget.CompoundButton;

import app.diagnostics.AppLog;

import miv.libshared.ui.w.impl.elemw.CheckBoxElemW;

public final class CheckBoxChangeListener implements
        CompoundButton.OnCheckedChangeListener {

  public final CheckBoxElemW checkBox;

  public CheckBoxChangeListener(CheckBoxElemW checkBox) {
    this.checkBox = checkBox;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    CheckBoxElemW view = checkBox;

    view.checked = isChecked;
    view.setModified(isChecked != view.initialChecked);
    if (view.listener != null) {
      try {
        view.listener.onChanged(isChecked);
      } catch (Exception e) {
        AppLog.log("ERROR", view.getLogTag(), "setOnCheckedChangeListener", e);
      }
    }
  }
}
