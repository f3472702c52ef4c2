package miv.libshared.ui.dialogs;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Clickable rows in a dialog: an item opens a dialog class with its values over this one, an
 * action calls its callback with its code and then, with dismiss, closes the dialog.
 */
public class ListBuilder {
    public final BaseDialog dialog;

    public ListBuilder(BaseDialog dialog) {
        this.dialog = dialog;
    }

    public TextView addItem(int titleId, Class<? extends BaseDialog> dialogClass, Object... values) {
        return addAction(dialog.context.getString(titleId), false, 0,
                (d, which) -> BaseDialog.show(dialogClass, null, values));
    }

    public TextView addAction(String text, boolean dismiss, int which, DialogInterface.OnClickListener callback) {
        TextView row = dialog.addText(text);
        row.setTextSize(18);
        row.setOnClickListener(v -> {
            callback.onClick(dialog, which);
            if (dismiss)
                dialog.dismiss();
        });
        return row;
    }
}
