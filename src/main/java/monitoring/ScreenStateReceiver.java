/*
 * Logs a warning on each received broadcast saying whether the device is interactive. On API 23
 * and up it also logs whether the device is in idle (Doze) mode.
 */
package monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import app.diagnostics.AppLog;

public class ScreenStateReceiver extends BroadcastReceiver {

  public static ScreenStateReceiver instance;

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      boolean interactive = pm.isInteractive();

      // isDeviceIdleMode exists only from API 23, so older devices log interactivity alone.
      if (Build.VERSION.SDK_INT >= 23) {
        boolean idle = pm.isDeviceIdleMode();

        AppLog.warn("ScreenStateReceiver", "PowerManager " + interactive + " " + idle);
      } else {
        AppLog.warn("ScreenStateReceiver", "PowerManager " + interactive);
      }
    } catch (Exception e) {
      AppLog.log("ERROR", "ScreenStateReceiver", "onReceive", e);
    }
  }

}
