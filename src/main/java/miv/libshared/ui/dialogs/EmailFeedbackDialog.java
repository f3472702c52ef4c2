/*
 * Offers an Add logs checkbox and Send and Cancel buttons. The checkbox and the Send button both
 * use a FeedbackListener for this dialog, told apart by the second argument, 0 for the checkbox
 * and 1 for Send.
 */
package miv.libshared.ui.dialogs;

import app.core.App;

import miv.telegbot.R;

public class EmailFeedbackDialog extends BaseDialog {

	@Override
    public void populateContent() {
		addCheckBox(R.string.add_logs, addLogs
										   ,new FeedbackListener(this, 0));
		// The title is set from the resolved string directly, not through setTitleId.
		title = App.getStringById(R.string.email_feedback);
		DialogBuilder.ButtonSpec send_button = addPositiveButton(R.string.send);
		send_button.callback = new FeedbackListener(this, 1);
		// re-apply the button when the panel is already built
		DialogBuilder builder = send_button.builder;
		if (builder.buttonPanel != null) {
			builder.refreshButton(send_button);
		}
		addNegativeButton(R.string.cancel);
	}

	/**
	 * The checkbox's initial state, so logs are offered as included by default.
	 */
	public boolean addLogs = true;
}
