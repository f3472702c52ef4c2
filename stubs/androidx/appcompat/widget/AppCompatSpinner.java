// Stand-in for appcompat's AppCompatSpinner (not served here): the platform Spinner. With no
// AppCompat theme to resolve the given style attribute, it takes the platform spinner style.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {
    public AppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, android.R.attr.spinnerStyle);
    }
}
