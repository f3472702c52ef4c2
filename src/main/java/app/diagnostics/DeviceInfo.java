package app.diagnostics;

import android.os.Build;

import java.util.UUID;

/**
 * The device's id (made once and kept in DEVICE_ID), its name, and the data sent with reports.
 */
public class DeviceInfo {
    public static synchronized String getDeviceId() {
        String id = Prefs.preferences.getString(PrefKey.DEVICE_ID.toString(), null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            Prefs.putString(PrefKey.DEVICE_ID, id);
        }
        return id;
    }

    public static String getDeviceModelAndSdk() {
        return Build.MANUFACTURER + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT;
    }

    public static String buildReport() {
        return "board=" + Build.BOARD + " device=" + Build.DEVICE + " product=" + Build.PRODUCT
                + " release=" + Build.VERSION.RELEASE;
    }
}
