package app.diagnostics;

import static org.junit.Assert.*;

import app.core.StartupConfig;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import monitoring.SystemInfoCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ReportServer;

/** AppLog's rules: folding, "|" once, "~" and "^", the report throttle, no-network causes, caps. */
@RunWith(RobolectricTestRunner.class)
public class AppLogRulesTest {
    ReportServer server;
    final List<String> heard = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        AppLog.logBuffer.clear();
        AppLog.shortLogBuffer.clear();
        AppLog.loggedUniqueKeys.clear();
        AppLog.errorListeners.clear();
        // Other threads may log too: the tests count only their own tag, T.
        AppLog.errorListeners.add(line -> { if (line.contains("-T ")) heard.add(line); });
        AppLog.lastSendNanos = System.nanoTime() - 601_000_000_000L;
        // Reports are off unless a test allows them, so no test's late reports reach the next one's server.
        Prefs.putBoolean(PrefKey.SEND_ERRORS, false);
        StartupConfig.moduleNames = new String[]{"camera"};
        // No sampling by the collector, whose errors on this host would count as reports.
        SystemInfoCollector.lastCpuCheck = SystemInfoCollector.lastMemoryCheck = SystemInfoCollector.lastNetworkCheck = 0;
        server = new ReportServer(0);
        StartupConfig.reportUrl = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stop() {
        server.stop();
        StartupConfig.moduleNames = new String[0];
    }

    /** The buffer's entries of tag T. */
    static List<Object[]> ours(List<Object[]> buffer) {
        synchronized (buffer) {
            return buffer.stream().filter(entry -> "T".equals(entry[2])).collect(Collectors.toList());
        }
    }

    /** Waits for count reports of tag T, then makes sure no more come; gives their causes. */
    List<String> causes(int count) throws Exception {
        assertTrue(server.awaitReports(count, 10000));
        Thread.sleep(300);
        List<String> causes = new ArrayList<>();
        server.reports().stream().filter(r -> r.get("cause").contains("-T ")).forEach(r -> causes.add(r.get("cause")));
        assertEquals(causes.toString(), count, causes.size());
        return causes;
    }

    @Test
    public void foldsRepeatsLogsUniqueOnceAndCapsBuffers() {
        AppLog.warn("T", "same");
        AppLog.warn("T", "same");
        AppLog.warn("T", "same");
        AppLog.warn("T", "|once");
        AppLog.warn("T", "|once");
        assertEquals(2, ours(AppLog.logBuffer).size());
        assertEquals("once (uni)", ours(AppLog.logBuffer).get(0)[4]);
        assertEquals(2, ours(AppLog.logBuffer).get(1)[6]);
        assertTrue(AppLog.getLog(), AppLog.getLog().contains("-T WARN [3-"));

        AppLog.log("DEBUG", "T", "logcat only", null);
        for (int i = 0; i < 105; i++) AppLog.info("T", "info " + i);
        for (int i = 0; i < 12; i++) AppLog.error("T", "~error " + i, null);
        assertEquals(100, AppLog.logBuffer.size());
        assertEquals("~error 11", ours(AppLog.logBuffer).get(0)[4]);
        assertTrue(ours(AppLog.shortLogBuffer).isEmpty());
        for (int i = 0; i < 12; i++) AppLog.error("T", "^error " + i, null);
        assertEquals(10, AppLog.shortLogBuffer.size());
        assertEquals("^error 2", ours(AppLog.shortLogBuffer).get(9)[4]);
    }

    @Test
    public void reportsFollowPermissionThrottleAndPrefixes() throws Exception {
        AppLog.error("T", "not allowed", null);
        Prefs.putBoolean(PrefKey.SEND_ERRORS, true);
        AppLog.error("T", "camera failed", new RuntimeException("x"));
        AppLog.error("T", "first", null);
        AppLog.error("T", "within ten minutes", null);
        AppLog.error("T", "^forced", null);
        List<String> causes = causes(2);
        assertTrue(causes.toString(), causes.stream().anyMatch(c -> c.endsWith("first\r\nnull")));
        assertTrue(causes.toString(), causes.stream().anyMatch(c -> c.endsWith("^forced\r\nnull")));
        assertEquals("~camera failed", ours(AppLog.logBuffer).get(3)[4]);
        assertNull(ours(AppLog.logBuffer).get(3)[5]);
        assertEquals(5, heard.size());
    }

    @Test
    public void noNetworkCauseIsNotReported() throws Exception {
        Prefs.putBoolean(PrefKey.SEND_ERRORS, true);
        AppLog.error("T", " send ", new RuntimeException(new UnknownHostException("api.example")));
        AppLog.error("T", "^after", null);
        assertTrue(causes(1).get(0).endsWith("^after\r\nnull"));
        assertTrue(heard.get(0), heard.get(0).endsWith("-T ~send"));
        assertEquals("~send", ours(AppLog.logBuffer).get(1)[4]);
        assertEquals(1, ours(AppLog.shortLogBuffer).size());
    }
}
