/*
 * Runs as a background loop that keeps short text figures for battery, memory, CPU and network in
 * static fields. getConfig joins these figures with all preferences except the modules entry.
 * Battery level comes from a broadcast receiver and is written every five minutes into a rolling
 * per-run history preference. Memory, CPU and network are sampled only during the two minutes
 * after getConfig stamps their check times, and getConfig wakes the loop early through
 * wakeCollector. Otherwise the loop waits one minute per pass until App.running turns false, and
 * then unregisters the receiver.
 */
package monitoring;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;

import app.core.App;
import app.diagnostics.AppLog;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.diagnostics.Strings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

public class SystemInfoCollector implements Runnable {

  public static BroadcastReceiver batteryReceiver;
  /**
   * Text such as "85%C", where C means charging or full; it stays "none" until the first battery
   * broadcast.
   */
  public static volatile String batteryLevel = "none";
  /**
   * Nanotime stamps set by getConfig; zero means getConfig was never called, so that figure is
   * never sampled.
   */
  public static long lastMemoryCheck;
  public static volatile String memoryUsage;
  public ActivityManager activityManager = null;
  public static long lastCpuCheck;
  public static volatile String cpuUsage;
  /**
   * Previous sample's counters, kept so that each pass turns cumulative /proc tick counts into
   * per-interval differences.
   */
  public long prevTotalCpuTicks;
  public long prevBusyCpuTicks;
  public long prevProcessCpuTicks;
  public long lastCpuSampleTime;
  /**
   * Zero until the first CPU sample, then the processor count, at least 1.
   */
  public int cpuCount;
  public static long lastNetworkCheck;
  public static volatile String networkType;
  public ConnectivityManager connectivityManager = null;
  public static SystemInfoCollector instance = null;

  @Override
  public void run() {
    try {
      PrefKey key = PrefKey.BATTERY_STAT;

      try {
        batteryReceiver = new BroadcastReceiver() {
          @Override public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            try {
              int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
              boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
              int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
              int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

              // E.g. level 45 on scale 100 gives 45, and while charging the text becomes "45%C".
              level = (int) (level * 100f / scale);
              batteryLevel = level + "%" + (charging ? "C" : "");
            } catch (Exception e) {
              AppLog.log("ERROR", "SystemInfo", "batteryReceiver", e);
            }
          }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and later changes after that.
        App.application.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The prepended space opens a fresh, empty slot for this run, and the first five-minute
        // write fills it in front of the older entries.
        String stat = " " + Prefs.preferences.getString("BATTERY_STAT", "").trim();

        // The leading space makes split yield an empty first element, so a length over 7 means 7
        // or more entries; dropping the last one leaves at most 6 older runs plus the new slot.
        if (stat.split(" ").length > 7)
          stat = stat.substring(0, stat.lastIndexOf(' '));

        Prefs.putString(key, stat);
      } catch (Exception e) {
        AppLog.log("ERROR", "SystemInfo", "start battery", e);
      }

      // The first battery write comes five minutes after start, because lastBatteryCheck starts at
      // the current time.
      for (long checkTime, lastBatteryCheck = System.nanoTime(); App.running; ) {
        checkTime = System.nanoTime();

        if (checkTime - lastBatteryCheck > 5 * 60 * 1000000000L) {
          lastBatteryCheck = checkTime;

          try {
            String stat = Prefs.preferences.getString("BATTERY_STAT", "");
            int index = stat.indexOf(' ');

            // Cuts off the first entry but keeps its leading space; when the text begins with the
            // fresh slot's space, index is 0 and nothing is removed.
            if (index != -1)
              stat = stat.substring(index);

            // Builds the head entry as level, underscore, then whole minutes since App.startTime,
            // e.g. "80%_12 75%_300", and overwrites it on each check during this run.
            stat = batteryLevel + "_" + (SystemClock.elapsedRealtimeNanos() - App.startTime) / (60 * 1000000000L) + stat;
            Prefs.putString(key, stat);
          } catch (Exception e) {
            AppLog.log("ERROR", "SystemInfo", "batt", e);
          }
        }

        // Samples only within two minutes after getConfig set lastMemoryCheck.
        if (lastMemoryCheck != 0 && checkTime - lastMemoryCheck < 2 * 60 * 1000000000L) {
          try {
            if (activityManager == null)
              activityManager = (ActivityManager) App.application.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
              // Large heap limit in megabytes, used as the denominator for the percentage.
              int memoryClass = activityManager.getLargeMemoryClass();
              int memoryValue = 0;

              if (Build.VERSION.SDK_INT >= 29) {
                // getPss reports kilobytes, so the factor of 1024 brings it to bytes like the
                // other terms.
                long memorySize = Debug.getNativeHeapAllocatedSize() + 1024L * Debug.getPss();

                memoryValue = (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() + memorySize);
                // Shifting by 20 converts bytes to megabytes, e.g. 134217728 becomes 128.
                memoryValue >>= 20;
              } else {
                Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });

                if (memoryInfo != null && memoryInfo.length > 0) {
                  ActivityManager.MemoryInfo systemInfo = new ActivityManager.MemoryInfo();

                  activityManager.getMemoryInfo(systemInfo);
                  // getTotalPss reports kilobytes, and dividing by 1024 gives megabytes.
                  memoryValue = memoryInfo[0].getTotalPss() / 1024;
                }
              }

              // E.g. 128 MB used against a 512 MB class gives "25%"; a zero reading keeps the
              // previous text.
              if (memoryValue > 0)
                memoryUsage = memoryValue * 100 / memoryClass + "%";
            }
          } catch (Exception e) {
            AppLog.log("ERROR", "SystemInfo", "mem", e);
          }
        }

        // Uses the same two-minute window as memory, driven by lastCpuCheck.
        if (lastCpuCheck != 0 && checkTime - lastCpuCheck < 2 * 60 * 1000000000L) {
          BufferedReader reader = null;

          try {
            if (cpuCount == 0) {
              if ((cpuCount = Runtime.getRuntime().availableProcessors()) <= 0)
                cpuCount = 1;
            }

            long totalCpuTicks = 0, busyCpuTicks = 0;

            // On API 26 and up only the process's own /proc entry is read, so the system-wide
            // fallback below stays 0.
            if (Build.VERSION.SDK_INT >= 26) {
              // system-wide totals stay zero here
            } else {
              reader = new BufferedReader(new FileReader("/proc/stat"));
              String[] parts = reader.readLine().split("[ ]+", 9);

              //cpu user  nice  system  idle      iowait  irq     softirq   steal      guest  guest_nice
              //cpu 19576 13507 5218183 44011893  4883    33246   6269      0          0      0

              // CPU_TIME = user + nice + system
              // CPU_TIME_ALL = user + nice + system + idle + iowait + irq + softirq

              busyCpuTicks = Long.parseLong(parts[1]) + Long.parseLong(parts[2]) + Long.parseLong(parts[3]);
              // Counts user, nice and system as busy time, and adds idle, iowait, irq and softirq
              // for the total; parts[0] is the "cpu" label.
              totalCpuTicks = busyCpuTicks + Long.parseLong(parts[4]) + Long.parseLong(parts[5]) + Long.parseLong(parts[6]) + Long.parseLong(parts[7]);
              reader.close();
            }

            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/stat"));
            String[] parts = reader.readLine().split("[ ]+", 18);
            long processCpuTicks, cpuTimeDiff = 0, totalCpuTimeDiff, busyCpuTimeDiff;

            // 13  utime
            // 14  stime
            // 15  cutime
            // 16  cstime

            processCpuTicks = Long.parseLong(parts[13]) + Long.parseLong(parts[14]) + Long.parseLong(parts[15]) + Long.parseLong(parts[16]);
            // The counters are cumulative, so the difference from the previous pass gives this
            // interval's ticks; on the first pass the previous value is 0.
            cpuTimeDiff = processCpuTicks - prevProcessCpuTicks;
            prevProcessCpuTicks = processCpuTicks;

            long timeDiff = (checkTime - lastCpuSampleTime) / 1000000000L;
            // Gives ticks per whole second per processor, e.g. 1200 ticks over 60 s on 2
            // processors gives 10. The first sample, or an interval under one second, gives 0.
            int processCpuUsage = lastCpuSampleTime != 0 && timeDiff != 0 ? (int) (cpuTimeDiff / timeDiff / cpuCount) : 0;

            lastCpuSampleTime = checkTime;
            totalCpuTimeDiff = 0;
            busyCpuTimeDiff = 0;

            // Applies only when system totals were read; the first such sample compares against 0
            // and so gives the average since boot.
            if (totalCpuTicks != 0) {
              totalCpuTimeDiff = totalCpuTicks - prevTotalCpuTicks;
              busyCpuTimeDiff = busyCpuTicks - prevBusyCpuTicks;
              prevTotalCpuTicks = totalCpuTicks;
              prevBusyCpuTicks = busyCpuTicks;
            }

            // Busy share of all ticks, e.g. 300 busy out of 1200 total gives 25.
            int cpuUsageValue = totalCpuTimeDiff == 0 ? 0 : (int) (100L * busyCpuTimeDiff / totalCpuTimeDiff);

            // Falls back to the system-wide figure whenever the process figure is 0.
            cpuUsage = (processCpuUsage == 0 ? cpuUsageValue : processCpuUsage) + "%";
          } catch (Exception e) {
            AppLog.log("ERROR", "SystemInfo", "cpu", e);
          } finally {
            // Closes whichever reader is still open when a read or parse throws.
            try {
              if (reader != null)
                reader.close();
            } catch (Exception e) {
              // ignore
            }
          }
        }

        // Network type is sampled in the same window as memory and CPU.
        if (lastNetworkCheck != 0 && checkTime - lastNetworkCheck < 2 * 60 * 1000000000L) {
          try {
            if (connectivityManager == null)
              connectivityManager = (ConnectivityManager) App.application.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
              NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

              if (networkInfo != null) {
                String typeName = networkInfo.getTypeName();

                // Stored upper-cased; with no active network or no type name, the previous value
                // stays.
                if (typeName != null)
                  networkType = typeName.toUpperCase();
              }
            }
          } catch (Exception e) {
            AppLog.log("ERROR", "SystemInfo", "net", e);
          }
        }

        // Waits up to one minute per pass, and wakeCollector's notify on the same instance cuts
        // the wait short. App.running is checked only after the wait ends.
        synchronized (this) {
          wait(1 * 60 * 1000);
        }
      }

      // Runs once the loop ends and releases the receiver registered at start.
      try {
        if (batteryReceiver != null) {
          App.application.unregisterReceiver(batteryReceiver);
          batteryReceiver = null;
        }
      } catch (Exception e) {
        AppLog.log("ERROR", "SystemInfo", "end battery", e);
      }
    } catch (Exception e) {
      // Catches whatever the inner blocks do not, including InterruptedException from wait, which
      // leaves the loop.
      AppLog.log("ERROR", "SystemInfo", "run", e);
    }
  }

  /**
   * Wakes the waiting run loop through the instance's monitor, and does nothing when instance is
   * null.
   */
  public static void wakeCollector() {
    try {
      if (instance != null) {
        synchronized (instance) {
          instance.notify();
        }
      }
    } catch (Exception e) {
      AppLog.error("SystemInfo", "end", e);
    }
  }

  /**
   * The Debug dialog's config text: the settings (but the modules, shown apart) by name, then the
   * figures. Asking starts two minutes of memory, CPU and network sampling, so the figures show
   * from the next sample on.
   */
  public static String getConfig() {
    // Stamping all three times reopens every sampling window, and the wake lets the loop sample
    // right away instead of after up to a minute.
    lastMemoryCheck = lastCpuCheck = lastNetworkCheck = System.nanoTime();
    wakeCollector();

    StringBuilder sb = new StringBuilder();

    // The TreeMap orders the entries by key name.
    for (Map.Entry<String, Object> entry : new TreeMap<>(Prefs.getAllExcluding(new HashSet<>(Collections.singleton(PrefKey.MODULES.toString())))).entrySet())
      sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");

    // A figure not yet sampled prints as null, except battery, which starts as "none".
    sb.append("\nbattery: ").append(batteryLevel).append("\nmemory: ").append(memoryUsage)
        .append("\ncpu: ").append(cpuUsage).append("\nprocessors: ").append(Strings.processorCount)
        .append("\nnetwork: ").append(networkType).append("\n");
    return sb.toString();
  }

}
