/*
 * Asks the user to confirm the text passed in args, with a Yes button wired to a DialogCallback
 * for this dialog and a neutral No button.
 */
package miv.libshared.ui.dialogs.common;

import android.view.Gravity;
import android.widget.TextView;

import app.core.App;

import miv.libshared.ui.dialogs.DialogCallback;

import miv.telegbot.R;

import miv.libshared.ui.dialogs.BaseDialog;
import miv.libshared.ui.dialogs.DialogBuilder;

public class ConfirmDialog extends BaseDialog {

	@Override
	public void populateContent() {
		setContentPadding(10);

		TextView message_tv = addText(args.getText()
										 + "\r\n" + App.getStringById(R.string.are_you_sure));
		message_tv.setGravity(Gravity.CENTER);
		
		DialogBuilder.ButtonSpec yes_button = addPositiveButton(R.string.yes);
		yes_button.callback = new DialogCallback(this);
		// re-apply the button when the panel is already built
		DialogBuilder builder = yes_button.builder;
		if (builder.buttonPanel != null) {
			builder.refreshButton(yes_button);
		}

		// No gets no callback here, unlike Yes.
		addNeutralButton(R.string.no);
	}
	
	public static final int flags = 0;
}
