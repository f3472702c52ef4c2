/*
 * Checks, under Robolectric, the diagnostics the app starts on its own. An error logged while
 * error sending is allowed reaches a local report server with app, device, version, cause, time
 * and name fields. The app's start also stores the store referrer, creates the sleep timer, reacts
 * to screen-off and battery broadcasts, and samples memory and network. Static state carries over
 * between tests, so the class setup plants the referrer before any app start, and each test ends
 * by clearing the collectors' last check times.
 */
package monitoring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import com.android.installreferrer.api.InstallReferrerClient;

import app.core.App;
import app.core.StartupConfig;
import app.diagnostics.AppLog;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.imagesend.BuildConstants;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.ReportServer;

/** The diagnostics jobs, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsJobsTest {
    @BeforeClass
    public static void storeHasReferrer() {
        // Set before the application is created for any test, so the referrer client answers
        // "connected" with this referrer when the app starts.
        InstallReferrerClient.storeReferrer = "utm_source=test";
    }

    @After
    public void stopSampling() {
        // The collectors sample while these are recent; the next tests' logs stay free of their errors.
        SystemInfoCollector.lastCpuCheck = SystemInfoCollector.lastMemoryCheck = SystemInfoCollector.lastNetworkCheck = 0;
    }

    @Test
    public void errorWithReportsAllowedReachesReportServer() throws Exception {
        // Built with port 0; the port actually bound is read back through getPort to form the
        // report URL.
        ReportServer server = new ReportServer(0);
        try {
            StartupConfig.reportUrl = "http://127.0.0.1:" + server.getPort() + "/";
            Prefs.putBoolean(PrefKey.SEND_ERRORS, true);
            // 601_000_000_000 ns is 601 s, so the last send is placed that far in the past and a
            // limit measured from it does not hold this report back.
            AppLog.lastSendNanos = System.nanoTime() - 601_000_000_000L;
            // No sampling by the collector, whose cpu error on this host would be reported too.
            SystemInfoCollector.lastCpuCheck = SystemInfoCollector.lastMemoryCheck = SystemInfoCollector.lastNetworkCheck = 0;
            AppLog.error("Cam", "open failed", new IllegalStateException("busy"));
            // Waits up to 10000 ms for one report; a false result fails the test.
            assertTrue(server.awaitReports(1, 10000));
            Map<String, String> report = server.reports().get(0);
            assertEquals("telegbot", report.get("app"));
            // The device field must equal the id the app keeps in its preferences under DEVICE_ID.
            assertEquals(Prefs.preferences.getString("DEVICE_ID", null), report.get("device"));
            assertEquals(BuildConstants.VERSION_NAME, report.get("ver"));
            String cause = report.get("cause");
            // The cause begins with the thread name, "-", the tag and message, then CRLF, then the
            // exception line, then a stack whose first frame lies in this test class.
            assertTrue(cause, cause.startsWith(Thread.currentThread().getName() + "-Cam open failed\r\n"
                    + "java.lang.IllegalStateException: busy\n     at monitoring.DiagnosticsJobsTest."));
            assertFalse(report.get("data").isEmpty());
            // The time field is in epoch milliseconds and must be within 10 s of now.
            assertTrue(Math.abs(Long.parseLong(report.get("time")) - System.currentTimeMillis()) < 10000);
            // For example, the name ends in "SDK 33" when Robolectric runs API level 33.
            assertTrue(report.get("name").endsWith("SDK " + Build.VERSION.SDK_INT));
        } finally {
            server.stop();
        }
    }

    @Test
    public void startRunsCollectorsAndStoresReferrer() throws Exception {
        assertEquals("utm_source=test", Prefs.preferences.getString("GOOGLE_PLAY_REFERRER", null));
        assertNotNull(SleepDetector.sleepTimer);

        // Idling the main looper delivers the broadcast to the registered receiver before the
        // checks run.
        App.application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, ScreenEventReceiver.screenOffSince);
        assertTrue(AppLog.getLog(), AppLog.getLog().contains("ScreenStateReceiver WARN PowerManager"));

        // The collector registers its battery receiver on its own thread, then samples when asked.
        SystemInfoCollector.memoryUsage = null;
        SystemInfoCollector.networkType = null;
        // Polls up to 100 × 50 ms = 5 s; the loop ends either way, and the battery assertions
        // below then show whether the receiver was ready.
        for (int i = 0; i < 100 && SystemInfoCollector.batteryReceiver == null; i++) Thread.sleep(50);
        // Level 45 of scale 50 is 90 percent, and the charging status adds "C", giving "90%C".
        App.application.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90%C", SystemInfoCollector.batteryLevel);
        assertEquals(" ", Prefs.preferences.getString("BATTERY_STAT", null));

        ConnectivityManager connectivity = (ConnectivityManager) App.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow leaves the type name unset; setting it lets the collector read "wifi", which
        // the test expects it to report as WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "wifi");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Returns the settings text at once; the memory and network values are filled in
        // afterwards, which is why networkType is polled below.
        String config = SystemInfoCollector.getConfig();
        assertTrue(config, config.contains("GOOGLE_PLAY_REFERRER: utm_source=test\n"));
        assertTrue(config, config.contains("battery: 90%C\n"));
        // Polls again for up to 5 s, because the sampling finishes after getConfig has returned.
        for (int i = 0; i < 100 && SystemInfoCollector.networkType == null; i++) Thread.sleep(50);
        assertNotNull(SystemInfoCollector.memoryUsage);
        assertEquals("WIFI", SystemInfoCollector.networkType);
    }
}
