package miv.libshared.ui.dialogs;

import android.content.pm.ApplicationInfo;

import app.core.App;

/**
 * The app's strings looked up by resource name, and whether this is a debug build.
 */
public class Strings {
    public static String byName(String name) {
        return App.getStringById(App.getResourceId(name, "string"));
    }

    public static boolean isDebugBuild() {
        return (App.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
