/*
 * Builds LinearLayout params for the rows, sharing one match-width, wrap-height instance, with
 * margins given in dp passed through DimenUtil.dpToPx.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import zalverio.DimenUtil;

/**
 * Layout params for the rows that window elements and dialogs add.
 */
public class Layouts {
    /**
     * A single shared object: every view added with it holds the same instance, so changing its
     * fields would change them for all those views.
     */
    public static final LinearLayout.LayoutParams matchWrapParams =
            createParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public static LinearLayout.LayoutParams createParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /** Margins are in dp. */
    public static LinearLayout.LayoutParams createMarginParams(int left, int top, int right, int bottom, int width, int height) {
        LinearLayout.LayoutParams params = createParams(width, height);
        params.setMargins(DimenUtil.dpToPx(left), DimenUtil.dpToPx(top), DimenUtil.dpToPx(right), DimenUtil.dpToPx(bottom));
        return params;
    }
}
