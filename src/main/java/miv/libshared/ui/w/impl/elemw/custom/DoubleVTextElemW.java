/*
 * Stacks an 18 sp title over a 13 sp subtitle, both single-line, inside a vertical sub-layout that
 * is added to the parent as one element.
 */
package miv.libshared.ui.w.impl.elemw.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.UiElement;

import miv.libshared.ui.w.impl.elemw.TextElemW;

import zalverio.DimenUtil;

public class DoubleVTextElemW extends UiElement {
	public final String title;
	public final String subtitle;

	@Override
	public ViewGroup build(ViewGroup layout) {
		LinearLayout headerLayout = new LinearLayout(layout.getContext());
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		TextElemW titleView = new TextElemW(title);
		titleView.textSizeSp = 18;
		titleView.singleLine = true;
		titleView.build(headerLayout);
		TextElemW subtitleView = new TextElemW(subtitle);
		subtitleView.textSizeSp = 13;
		subtitleView.singleLine = true;
		subtitleView.build(headerLayout);
		// Relies on each TextElemW.build having added exactly one child, in order. The title keeps
		// only its top padding; the subtitle is indented by 20 dp and keeps only its bottom
		// padding, so the two lines sit tight together.
		View titleChild = headerLayout.getChildAt(0);
		titleChild.setPadding(0, titleChild.getPaddingTop(), 0, 0);
		View subtitleChild = headerLayout.getChildAt(1);
		subtitleChild.setPadding(DimenUtil.dpToPx(20), 0, 0, subtitleChild.getPaddingBottom());
		this.verticalPadding = 0;

		addTo(layout, headerLayout);
		return layout;
	}

	public DoubleVTextElemW(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
}
