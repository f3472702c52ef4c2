package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests): launches the app (App, then HostActivity)
 * with Robolectric as its host and prints what the first window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {
    @Test
    public void start() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        print(activity.findViewById(android.R.id.content), "");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof Spinner)
            System.out.println(indent + "[" + ((Spinner) view).getSelectedItem() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
