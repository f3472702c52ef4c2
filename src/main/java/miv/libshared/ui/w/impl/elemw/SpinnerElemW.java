/*
 * Builds a labelled drop-down row: a single-line label on the left and a spinner pushed to the
 * right end, both in a horizontal line added to the parent layout. A user choice goes from the
 * spinner's listener into selectedIndex, then into setModified (compared against initialIndex),
 * then into the optional IntCallback. applySelection clamps an index and, once build has created
 * the spinner, installs a fresh adapter whose item text matches the label's pixel size. With
 * debounce on, ReselectSpinner re-fires the listener even for the same item, and the listener
 * drops events that arrive within one second of the last applySelection call. items must be set
 * before build, because applySelection reads its size.
 */
package miv.libshared.ui.w.impl.elemw;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.diagnostics.AppLog;

import app.ui.Layouts;

import util.timing.IntCallback;

import java.util.List;

import miv.telegbot.R;

public class SpinnerElemW extends TextElemW {
	public List<String> items;
	public int selectedIndex;
	/**
	 * Baseline choice; the row counts as modified only while selectedIndex differs from it.
	 */
	public int initialIndex;
	public IntCallback selectionListener;
	public ReselectSpinner spinner;
	public TextView labelView;
	public boolean debounce = false;
	/**
	 * System.nanoTime stamp written only by applySelection; with debounce on, the listener ignores
	 * events for one second after it.
	 */
	public long lastSelectionTime;

	public SpinnerElemW(String title, int selectedIndex, List<String> items, IntCallback listener) {
		super(title);
		this.selectedIndex = this.initialIndex = selectedIndex;
		this.items = items;
		this.selectionListener = listener;
	}

	/**
	 * Leaves items null, so a subclass must assign items before build runs; otherwise
	 * applySelection fails on items.size().
	 */
	public SpinnerElemW(String title) {
		super(title);
	}

	@Override
	public ViewGroup build(ViewGroup layout) {
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		LinearLayout line = new LinearLayout(layout.getContext());
		line.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(line, Layouts.matchWrapParams);

		labelView = new TextView(layout.getContext());
		labelView.setGravity(Gravity.BOTTOM);
		// Must be set before addTextView, which reads it to make the label single-line with an end
		// ellipsis.
		singleLine = true;

		addTextView(line, labelView);

		// setup the texts and listener
		spinner = new ReselectSpinner(layout.getContext());
		// Runs after the spinner exists so that the adapter is installed, and before
		// notifySameSelection and the listener are set.
		applySelection(selectedIndex);

		if (debounce)
			spinner.notifySameSelection = true;

		spinner.setGravity(Gravity.END);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int selID, long rowId) {
				try {
					// guard against direct sequential duplicates
					if ((selectedIndex != selID || debounce) &&
						(!debounce || System.nanoTime() - lastSelectionTime > 1_000_000_000)) {
						selectedIndex = selID;

						// setModified is passed true only while the choice differs from
						// initialIndex.
						setModified(initialIndex != selID);
						if (selectionListener != null) {
							selectionListener.onInt(selectedIndex);
						}
					}
					// update top item text in the spinner
					if (parent != null && parent.getChildCount() > 0) {
						View top = parent.getChildAt(0);
						if (top instanceof TextView) {
							((TextView) top).setTextSize(TypedValue.COMPLEX_UNIT_PX, labelView.getTextSize());
						}
					}
				} catch (Exception e) {
					// Errors from the callback are logged here and do not propagate into the
					// spinner's event dispatch.
					AppLog.log("ERROR", getLogTag(), "onItemSelected", e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The spacer takes weight 1 of the remaining row width, and the spinner sits at its end,
		// vertically centred, so it hugs the right edge.
		FrameLayout spinnerSpacer = new FrameLayout(layout.getContext());
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
			Gravity.END | Gravity.CENTER_VERTICAL);
		spinnerSpacer.addView(spinner, spinnerParams);
		line.addView(spinnerSpacer, spacerParams);
		return layout;
	}

	/**
	 * Out-of-range input falls back to 0; for example, -1 or items.size() both select the first
	 * item. Before build it only stores the index. After build, each call replaces the adapter and
	 * stamps lastSelectionTime before setSelection, so a debounced echo of this selection is
	 * ignored.
	 */
	public void applySelection(int selection) {
		if (selection < 0 || selection >= items.size()) {
			selection = 0;
		}
		this.selectedIndex = selection;
		if (spinner != null) {
			lastSelectionTime = System.nanoTime();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(), 
					android.R.layout.simple_spinner_item, items)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Only the collapsed view is resized here; the open list uses the drop-down
					// resource set below at its default size.
					View view = super.getView(position, convertView, parent);
					if (view instanceof TextView) {
						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, labelView.getTextSize());
					}
					return view;
				}
			};
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.spinner.setAdapter(adapter);
			this.spinner.setSelection(selection);
		}
	}

	/**
	 * Both setSelection overloads share the same rule: when notifySameSelection is on and the
	 * requested position is already selected, the listener is called by hand after super.
	 */
	public static class ReselectSpinner extends AppCompatSpinner {
		public boolean notifySameSelection = false;
		public ReselectSpinner(Context context) {
			super(context, null, R.attr.spinnerStyle);
		}

		@Override
		public void setSelection(int position) {
			// Computed before super, because after the call the current selection always equals
			// position.
			boolean sameSelected = position == getSelectedItemPosition();
			super.setSelection(position);

			if (sameSelected && notifySameSelection) {
				// Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
				AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
				}
			}
		}

		@Override
		public void setSelection(int position, boolean animate) {
			// Same check as the one-argument overload, kept for the animated variant.
			boolean sameSelected = position == getSelectedItemPosition();
			super.setSelection(position, animate);

			if (sameSelected && notifySameSelection) {
				AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
				}
			}
		}

	}
}
