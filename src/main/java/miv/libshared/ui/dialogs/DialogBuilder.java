package miv.libshared.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.diagnostics.AppLog;

/**
 * A dialog's buttons. Specs added before the dialog shows are built into buttonPanel (neutral,
 * negative, positive from left to right); refreshButton applies a spec to its button once the
 * panel exists. A click calls the spec's callback with the button's kind, then closes the dialog
 * unless the spec's dismiss is false.
 */
public class DialogBuilder {
    public static class ButtonSpec {
        public final DialogBuilder builder;
        public final int which;
        public final int textId;
        public DialogInterface.OnClickListener callback;
        public boolean dismiss = true;
        public Button button;

        public ButtonSpec(DialogBuilder builder, int which, int textId) {
            this.builder = builder;
            this.which = which;
            this.textId = textId;
        }
    }

    public final BaseDialog dialog;
    public final ArrayList<ButtonSpec> buttons = new ArrayList<>();
    public LinearLayout buttonPanel;

    public DialogBuilder(BaseDialog dialog) {
        this.dialog = dialog;
    }

    public ButtonSpec addButton(int which, int textId) {
        ButtonSpec spec = new ButtonSpec(this, which, textId);
        buttons.add(spec);
        if (buttonPanel != null)
            refreshButton(spec);
        return spec;
    }

    public LinearLayout buildPanel(Context context) {
        buttonPanel = new LinearLayout(context);
        buttonPanel.setGravity(Gravity.END);
        for (int which : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            for (ButtonSpec spec : buttons) {
                if (spec.which == which)
                    refreshButton(spec);
            }
        }
        return buttonPanel;
    }

    public void refreshButton(ButtonSpec spec) {
        if (spec.button == null) {
            spec.button = new Button(buttonPanel.getContext());
            buttonPanel.addView(spec.button);
        }
        spec.button.setText(spec.textId);
        spec.button.setOnClickListener(v -> click(spec));
    }

    public void click(ButtonSpec spec) {
        if (spec.callback != null) {
            try {
                spec.callback.onClick(dialog, spec.which);
            } catch (Exception e) {
                AppLog.log("ERROR", dialog.getClass().getSimpleName(), "button", e);
            }
        }
        if (spec.dismiss)
            dialog.dismiss();
    }
}
