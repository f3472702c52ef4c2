package miv.libshared.ui.w.impl.elemw;

import android.util.Range;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.diagnostics.AppLog;
import zalverio.DimenUtil;
import app.ui.Layouts;

import format.ListFormatter;

import util.timing.IntCallback;

/**
 * Seek bar (integer slider) element with text label.
 *
 * Displays an Android SeekBar with a text label showing the range and
 * current value. Uses integer values with min/max bounds.
 */
public class SeekBarElemW extends TextElemW {
    /**
     * Creates a seek bar element.
     *
     * @param label the label text to display
     * @param onProgressChanged callback invoked when value changes
     * @param bounds the min/max bounds of the seek bar
     * @param initialValue the initial progress value
     */
    public SeekBarElemW(String label, IntCallback onProgressChanged, Range<Double> bounds, double initialValue) {
        super(label);
        title = label;
        listener = onProgressChanged;
        // Values are truncated to int. For example, 2.7 becomes 2, and bounds 0.5 to 10.9 become
        // min 0 and max 10.
        progress = (int)initialValue;
        initialProgress = progress;
        max = bounds.getUpper().intValue();
        min = bounds.getLower().intValue();
    }

    /** Title label for the seek bar */
    public final String title;
    /** Initial progress value */
    public final int initialProgress;
    /** Minimum value */
    public final int min;
    /** Maximum value */
    public final int max;
    /** Current progress value */
    public int progress;
    /** Callback invoked when progress changes */
    public final IntCallback listener;

    /**
     * Builds and configures the seek bar UI with label.
     */
    @Override
    public ViewGroup build(ViewGroup parent) {
        LinearLayout l = new LinearLayout(parent.getContext());
        l.setOrientation(LinearLayout.VERTICAL);
        parent.addView(l, Layouts.matchWrapParams);

        TextView tv = new TextView(parent.getContext());
        singleLine = true;
        addTextView(l, tv);

        SeekBar s = new SeekBar(parent.getContext());
        // SeekBar counts from 0, so everything is shifted by min. Example: bounds 10 to 50 give
        // max 40, and progress 25 sits at position 15.
        s.setMax(max - min);
        s.setProgress(progress - min);

        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // Only user moves that actually change the value count. Programmatic setProgress
                // calls never reach the callback.
                int adjusted = p + min;
                if (fromUser && progress != adjusted) {
                    try {
                        progress = adjusted;
                        updateLabel();
                        // The element is visible only while the value differs from its starting
                        // value.
                        setModified(initialProgress != progress);
                        if(listener != null)
                            listener.onInt(progress);
                    }
                    catch (Exception e) {
                        // Callback exceptions are logged and not rethrown, so the seek bar keeps
                        // responding.
                        AppLog.log("ERROR", getLogTag(), "onProgressChanged", e);
                    }
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        updateLabel();

        DimenUtil.setPaddingDp(s, 50, 0, 10, 8);
        l.addView(s, Layouts.matchWrapParams);
        return parent;
    }

    /**
     * Updates the label to reflect the current range and value.
     */
    public final void updateLabel() {
        // Example: title "Vol", min 0, max 10, progress 4 gives "Vol ", the formatted "0 - 10",
        // then ": 4".
        setSpannedText(title + " " + ListFormatter.format(min + " - " + max) + ": " + progress);
    }
}
