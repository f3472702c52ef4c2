package monitoring;

import app.diagnostics.AppLog;

import java.util.Timer;
import java.util.TimerTask;

public class SleepDetector {

  public static Timer sleepTimer;
  public static long lastActivityTime;

  // Schedules a check in five minutes; if it fires more than six minutes later, the app was suspended.
  public static void scheduleSleepCheck() {
    // Scheduling and the check lock on the same interned literal, so a check never reads
    // lastActivityTime mid-reset.
    synchronized ("SleepingDetector") {
      // The previous timer (the one running this check, or an earlier chain) ends with its task.
      if (sleepTimer != null)
        sleepTimer.cancel();
      sleepTimer = new Timer("SleepingDetector");
      sleepTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          synchronized ("SleepingDetector") {
            long diff = System.nanoTime() - lastActivityTime;

            // Six minutes in nanoseconds, against a five-minute schedule: over a minute late means
            // timers were held up.
            if (diff > 6 * 60 * 1000000000L) {
              AppLog.error("SleepingDetector", "The app is sleeping, please disable battery optimization for this app", null);
            }

            // Each check schedules the next one; setting sleepTimer to null ends the chain.
            if (sleepTimer != null)
              scheduleSleepCheck();
          }
        }
      }, 5 * 60 * 1000);
      lastActivityTime = System.nanoTime();
    }
  }

}
