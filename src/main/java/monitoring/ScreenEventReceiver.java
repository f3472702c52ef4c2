/*
 * Tracks the screen's power state in static fields. Screen-off records the elapsed-realtime
 * moment, and screen-on resets that moment to zero; the other static fields are not touched here.
 */
package monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.diagnostics.AppLog;

import java.util.concurrent.atomic.AtomicLong;

public class ScreenEventReceiver extends BroadcastReceiver {

  public static boolean screenOff;
  public static ScreenEventReceiver instance;
  public static long screenOffSince;
  public static long lastScreenOnTime;
  public static final AtomicLong counter = new AtomicLong();

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        // elapsedRealtime keeps counting through deep sleep, so the recorded moment can measure
        // the full time the screen was off.
        screenOffSince = SystemClock.elapsedRealtime();
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        // Zero marks the screen as on.
        screenOffSince = 0;
      }
    } catch (Exception e) {
      AppLog.log("ERROR", "WiFiWakeService", "onReceive", e);
    }
  }

}
