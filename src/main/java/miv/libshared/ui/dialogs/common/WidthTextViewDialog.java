/*
 * Shows the argument text in a full-width dialog, where long lines scroll sideways instead of
 * wrapping. The text sits in a HorizontalScrollView that replaces container. On API 23 and above,
 * a Copy button that keeps the dialog open calls onAction, which puts the text on the clipboard.
 */
package miv.libshared.ui.dialogs.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import miv.libshared.ui.dialogs.DialogCallback;

import miv.telegbot.R;

import zalverio.DimenUtil;

import miv.libshared.ui.dialogs.BaseDialog;
import miv.libshared.ui.dialogs.DialogBuilder;
import app.ui.Layouts;

public class WidthTextViewDialog extends BaseDialog {
	
	@Override
	public void populateContent() {
		{
			fullWidth = true;

			// long lines scroll horizontally instead of wrapping
			HorizontalScrollView scroll_view = new HorizontalScrollView(context);
			scroll_view.setFillViewport(true);
			scroll_view.setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0);
			// The scroll view and the outer container each get 10dp on both sides, so the text is
			// inset 20dp from each edge.
			container.setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0);
			container.addView(scroll_view, Layouts.matchWrapParams);
			// container now points at the scroll view, so the TextView below goes into it.
			// HorizontalScrollView accepts one child, so only that one view may be added.
			container = scroll_view;
		}

		// With null text the scroll view stays empty, but the Copy button is still added.
		if(args.getText()!=null) {
			TextView text_view = new TextView(context);
			text_view.setText(args.getText());
			text_view.setTextSize(12);
			text_view.setPadding(0, DimenUtil.dpToPx(2), 0, DimenUtil.dpToPx(2));
			container.addView(text_view, Layouts.matchWrapParams);
		}

		// Copy is offered only from API 23.
		if (Build.VERSION.SDK_INT >= 23) {
			DialogBuilder.ButtonSpec copy_button = addNeutralButton(R.string.copy_to_clipboard);
			copy_button.callback = new DialogCallback(this);
			// re-apply the button when the panel is already built
			DialogBuilder builder = copy_button.builder;
			if (builder.buttonPanel != null) {
				builder.refreshButton(copy_button);
			}
			// Copying leaves the dialog open.
			copy_button.dismiss = false;
		}
		setTitleId(0);
	}
	
	/** Copy: the text goes to the clipboard. */
	@Override
	public void onAction(int which) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is labelled "text" and carries the same args text that is shown.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", args.getText()));
	}

	public static final int flags = 0;
}
