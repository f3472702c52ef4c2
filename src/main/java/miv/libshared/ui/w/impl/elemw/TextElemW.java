/*
 * Holds a text as a SpannableString and renders it into a TextView with a size in sp, optional
 * centring and optional single-line ellipsis. It keeps the view so setSpannedText can update the
 * shown text later, and subclasses reuse addTextView with their own TextView.
 */
package miv.libshared.ui.w.impl.elemw;

import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.UiElement;

public class TextElemW extends UiElement {
	public SpannableString text;
	public boolean centered = false;
	public boolean singleLine = false;
	/**
	 * Read only in applyStyle, so changing it after build has no effect on the existing view.
	 */
	public int textSizeSp = 15;
	public TextView textView;

	public TextElemW(String text) {
		this.text = new SpannableString(text);
	}

	/**
	 * Before build this only stores the text; afterwards it also pushes the text to the stored
	 * view.
	 */
	public void setSpannedText(String value) {
		text = new SpannableString(value);
		if (this.textView != null)
			this.textView.setText(text);
	}

	public TextElemW() {
		this("");
	}

	@Override
	public ViewGroup build(ViewGroup layout) {
		addTextView(layout, new TextView(layout.getContext()));
		return layout;
	}

	/**
	 * singleLine, centered and textSizeSp must already hold their final values, since they are
	 * applied only here.
	 */
	public ViewGroup addTextView(ViewGroup layout, TextView titleView) {
		this.textView = titleView;
		if (singleLine) {
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.END);
		}
		applyStyle(titleView);
		addTo(layout, titleView);
		return layout;
	}

	public TextElemW applyStyle(TextView titleView) {
		titleView.setText(text);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		if (centered) {
			titleView.setGravity(Gravity.CENTER);
		}
		return this;
	}

}
