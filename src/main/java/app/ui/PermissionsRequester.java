package app.ui;

import android.content.pm.PackageManager;

import app.core.App;

import util.timing.Action;

/**
 * Runs a callback once the app holds the given permissions. (Written minimally for the camera:
 * granted permissions call back at once.)
 */
public class PermissionsRequester {

    public static void requestPermissions(Action callback, String... permissions) {
        for (String permission : permissions) {
            if (App.application.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onAction();
    }
}
