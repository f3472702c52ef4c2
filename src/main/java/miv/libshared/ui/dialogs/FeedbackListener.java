package miv.libshared.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import app.core.App;
import app.diagnostics.AppLog;

import miv.telegbot.R;

/**
 * The feedback dialog's controls: kind 0 is the add-logs box, kind 1 Send, which starts an email
 * with the log in its text when the box is on.
 */
public class FeedbackListener implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {
    public final EmailFeedbackDialog dialog;
    public final int kind;

    public FeedbackListener(EmailFeedbackDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 0)
            dialog.addLogs = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (kind != 1)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, App.getStringById(R.string.app_name) + ": " + App.getStringById(R.string.email_feedback));
        if (dialog.addLogs)
            intent.putExtra(Intent.EXTRA_TEXT, AppLog.getLog());
        dialog.context.startActivity(intent);
    }
}
