/*
 * Shows the first argument as centred text with web URLs made into clickable links, plus an OK
 * button. When the dialog is dismissed and the second argument is true, onConfirmed runs before
 * the base dismissal.
 */
package miv.libshared.ui.dialogs.common;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

import miv.telegbot.R;

import miv.libshared.ui.dialogs.BaseDialog;

public class MessageBoxDialog extends BaseDialog {

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Each check guards the next: no values, fewer than two, or a null second value all count
		// as not confirmed. A non-Boolean second value makes the cast throw ClassCastException.
		boolean confirmed = args.values != null && args.values.length > 1 && args.values[1]!=null && (Boolean)args.get(1);
		
		if(confirmed){
			onConfirmed();
		}
		
		super.onDismiss(dialog);
	}

	@Override
	public void populateContent() {
		setContentPadding(16);

		// With no values the text shown is the literal string "null".
		String message = args.values != null && args.values.length > 0 ? args.get(0).toString()
				:"null";
		TextView tv = addText(message);
		tv.setGravity(Gravity.CENTER);
		// The movement method lets taps on the links made by Linkify work inside the TextView.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		Linkify.addLinks(tv, Linkify.WEB_URLS);
		addPositiveButton(R.string.ok);
	}

}
