package ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.z_2;

import app.activity.ActivityInst;
import app.diagnostics.AppLog;
import app.ui.PermissionsRequester;
import app.ui2.Window;
import app.ui2.WindowManager2;

import java.util.ArrayList;

import miv.libshared.base.MainService;

import w4.BaseDialog;

/**
 * The app's activity. Its content view holds the windows; ActivityInst holds it and tells its
 * listeners when it resumes and pauses. The first window is the modules list; an activity made
 * again in the same run shows the windows that are open. Back closes the top window, the menu key
 * opens the main menu.
 */
public class HostActivity extends Activity {
    public static final String MAIN_MENU = "miv.telegbot.dialogs.MainMenuDialog";
    public static final String FIRST_WINDOW = "miv.libshared.ui.w.module.ModulesListW";

    public final z_2 fragmentManager = new z_2(this);

    public z_2 o() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInst.activity = this;
        startService(new Intent(this, MainService.class));
        if (WindowManager2.windows.isEmpty()) {
            try {
                Class.forName(FIRST_WINDOW).newInstance();
            } catch (Exception e) {
                AppLog.log("ERROR", "HostActivity", "first window", e);
            }
        } else {
            for (Window window : new ArrayList<>(WindowManager2.windows))
                WindowManager2.show(window);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityInst.activity = this;
        ActivityInst.setActivity(true);
        PermissionsRequester.askPending();
        z2.PrefListeners.applyKeepScreenOn(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsRequester.onResult();
    }

    @Override
    protected void onPause() {
        ActivityInst.setActivity(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (ActivityInst.activity == this)
            ActivityInst.activity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!WindowManager2.back())
            super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                BaseDialog.show(Class.forName(MAIN_MENU).asSubclass(BaseDialog.class), null);
            } catch (ClassNotFoundException e) {
                AppLog.log("ERROR", "HostActivity", "main menu", e);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
