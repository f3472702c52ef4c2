/*
 * Runs one of two maintenance jobs, chosen by mode. Mode 0 releases the shared EGL context and
 * quits its handler thread. Any other mode terminates idle processes. The two static instances
 * cover both cases.
 */
package gl.surface;

import app.diagnostics.AppLog;
import app.process.BaseProcess;
import app.process.ProcessRegistry;

import java.util.HashSet;

public final class GlTask implements Runnable {

    public static final GlTask quitTask = new GlTask(0);
    public static final GlTask cleanupTask = new GlTask(1);

    public final int mode;

    public GlTask(int mode) {
        this.mode = mode;
    }

    public final void run() {
        switch (mode) {
            case 0:
                try {
                    GlobalGlContext.eglContext.release();
                    GlobalGlContext.thread.quit();
                } catch (Exception ex) {
                    AppLog.log("ERROR", "GlobalGlContext", "end run", ex);
                }
                break;
            default:
                // cleanup
                long nowNs = System.nanoTime();

                // The lock is held for both the scan and the terminations. Expired processes are
                // gathered first and terminated afterwards, so the live set is not iterated while
                // terminate runs.
                synchronized (ProcessRegistry.lock) {
                    if (ProcessRegistry.open) {
                        HashSet<BaseProcess> expired = new HashSet<BaseProcess>();
                        for (BaseProcess process : ProcessRegistry.liveProcesses) {
                            // Keep-alive processes are never expired.
                            if (!process.config.isKeepAlive()) {
                                long graceNs = process.config.graceNs;
                                // Allows one minute for each unused minute plus one more, on top
                                // of the grace time. For example, graceNs 0 and unusedMinutes 2
                                // give 180,000,000,000 ns, which is then compared with
                                // System.nanoTime.
                                long expireAtNs = graceNs + (process.unusedMinutes + 1) * 60_000_000_000L;
                                if (nowNs >= expireAtNs) {
                                    expired.add(process);
                                }
                            }
                        }
                        // terminate all expired
                        for (BaseProcess process : expired) {
                            process.terminate("DestroyUnused");
                        }
                    }
                }
        }

    }
}
