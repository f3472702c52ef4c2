package ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import app.activity.ActivityInst;
import app.ui.PermissionsRequester;
import app.ui.Window;
import app.ui.WindowStack;

import java.util.ArrayList;

import miv.libshared.base.MainService;
import miv.libshared.ui.dialogs.BaseDialog;
import miv.libshared.ui.dialogs.PrefListeners;
import miv.libshared.ui.w.module.ModulesListW;
import miv.telegbot.dialogs.MainMenuDialog;

/**
 * The app's activity. Its content view holds the windows; ActivityInst holds it and tells its
 * listeners when it resumes and pauses. The first window is the modules list; an activity made
 * again in the same run shows the windows that are open. Back closes the top window, the menu key
 * opens the main menu.
 */
public class HostActivity extends Activity {
    public final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInst.activity = this;
        startService(new Intent(this, MainService.class));
        if (WindowStack.windows.isEmpty()) {
            new ModulesListW();
        } else {
            for (Window window : new ArrayList<>(WindowStack.windows))
                WindowStack.show(window);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityInst.activity = this;
        ActivityInst.setActivity(true);
        PermissionsRequester.askPending();
        PrefListeners.applyKeepScreenOn(this);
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
        if (!WindowStack.back())
            super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            BaseDialog.show(MainMenuDialog.class, null);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
