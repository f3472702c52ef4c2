package miv.libshared.ui.dialogs;

import android.content.Intent;
import android.net.Uri;

import util.timing.ErrorListener;

/**
 * Opens the link it is handed (such as the app's page) from the dialog.
 */
public class ErrorReportAction implements ErrorListener {
    public final BaseDialog dialog;

    public ErrorReportAction(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onError(String url) {
        dialog.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
