/*
 * Scales dp by the system display density, rounding to whole pixels, and joins labels to values.
 * The title form passes its value through ListFormatter first.
 */
package zalverio;

import android.content.res.Resources;
import android.view.View;

import format.ListFormatter;

/**
 * Display helpers: dp to pixels, padding in dp, and "title (value)" / "label: value" texts.
 */
public class DimenUtil {
    public static int dpToPx(int dp) {
        // Math.round works on the float product: at density 1.5, 3 dp gives 4.5 and so 5 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setPaddingDp(View view, int left, int top, int right, int bottom) {
        view.setPadding(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
    }

    public static String withValue(String title, String value) {
        return title + " " + ListFormatter.format(value);
    }

    public static String labelValue(String label, String value) {
        return label + ": " + value;
    }
}
