package miv.libshared.ui.dialogs;

import android.view.WindowManager;
import android.widget.CompoundButton;

import app.activity.ActivityInst;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;

import ui.HostActivity;

/**
 * The dialogs' switches that save a preference: the English locale and keeping the screen on,
 * which also applies to the activity's window.
 */
public class PrefListeners {
    public static final CompoundButton.OnCheckedChangeListener enLocaleListener =
            (button, checked) -> Prefs.putBoolean(PrefKey.SET_EN_LOCALE, checked);

    public static final CompoundButton.OnCheckedChangeListener keepScreenOnListener = (button, checked) -> {
        Prefs.putBoolean(PrefKey.KEEP_SCREEN_ON, checked);
        applyKeepScreenOn(ActivityInst.activity);
    };

    /** Sets or clears the window's keep-screen-on flag from KEEP_SCREEN_ON. */
    public static void applyKeepScreenOn(HostActivity activity) {
        if (activity == null)
            return;
        if (Prefs.preferences.getBoolean(PrefKey.KEEP_SCREEN_ON.toString(), false))
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
