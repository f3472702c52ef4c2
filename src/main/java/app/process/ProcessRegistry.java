/*
 * Static index of all processes, filled by ProcessLauncher and emptied by BaseProcess.terminate
 * through unregister. Every map is guarded by lock. open starts true; once endAll sets it false,
 * launching finds nothing and unregister does nothing. startCleanup separately schedules a
 * periodic cleanup on the main thread.
 */
package app.process;

import android.os.Handler;
import android.os.Looper;

import app.diagnostics.AppLog;

import gl.surface.GlTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ProcessRegistry
 * 进程注册表：维护进程索引与生命周期。
 */
public class ProcessRegistry {

    /**
     * Monitor for all the maps and for the open flag.
     */
    public static final Object lock = new Object();

    public static Timer cleanupTimer;
    public static Handler handler;
    public static boolean open = true;

    // 进程索引结构按用途区分：
    // byClass 以类维度复用单例；byName 支持按逻辑名查找；
    // byUniqueName 保证唯一实例引用；liveProcesses 记录设置了 unusedMinutes 的进程。
    public static final HashMap<Class<BaseProcess>, BaseProcess> byClass = new HashMap<>();
    /**
     * Per-class sequence that numbers non-fixedName instances.
     */
    public static final HashMap<Class<BaseProcess>, SeqCounter> counters = new HashMap<>();
    public static final HashMap<String, BaseProcess> byName = new HashMap<>();
    public static final HashMap<String, BaseProcess> byUniqueName = new HashMap<>();
    public static final HashSet<BaseProcess> liveProcesses = new HashSet<>();

    /**
     * The Debug dialog's processes text: one line per registered process, its unique name then its
     * state; with unusedOnly, only the processes that end when left unused.
     */
    public static String getProcesses(boolean unusedOnly) {
        StringBuilder sb = new StringBuilder();
        synchronized (lock) {
            for (BaseProcess process : byUniqueName.values()) {
                // Iterates byUniqueName, so a process dropped from that map no longer appears here
                // even if it is still running.
                if (!unusedOnly || liveProcesses.contains(process)) {
                    sb.append(process.uniqueName).append(": ").append(process).append("\n");
                }
            }
        }
        return sb.toString();
    }

    // 从注册表移除指定进程实例。
    // 说明：仅当映射仍指向该实例时才移除，避免误删新建实例。
    public static void unregister(BaseProcess process) {
        synchronized (lock) {
            if (!open) {
                return;
            }

            // Each removal checks identity: if a newer instance has replaced this one under the
            // same key, the newer entry is kept.
            if (byClass.get(process.getClass()) == process) {
                byClass.remove(process.getClass());
            }

            if (byUniqueName.get(process.uniqueName) == process) {
                byUniqueName.remove(process.uniqueName);
            }

            if (process.parentTag != null && byName.get(process.parentTag) == process) {
                byName.remove(process.parentTag);
            }

            liveProcesses.remove(process);
        }
    }

    /**
     * 结束所有进程并清理注册表。
     *
     * <p>本方法关闭注册表，清空索引后逐个结束进程。
     */
    public static void endAll() {
        try {
            HashMap<String, BaseProcess> processes;
            synchronized (lock) {
                if (!open) {
                    return;
                }
                // Because the registry is closed first, the unregister inside each terminate below
                // sees open false and leaves the cleared maps alone; byName and counters are not
                // cleared here.
                open = false;
                processes = (HashMap<String, BaseProcess>) byUniqueName.clone();
                byUniqueName.clear();
                byClass.clear();
                liveProcesses.clear();
            }
            // Runs outside the lock; an exception from one terminate stops the loop and is logged.
            for (BaseProcess process : processes.values()) {
                process.terminate("Processes");
            }
        }
        catch (Exception ex) {
            AppLog.log("ERROR", "Processes", "end", ex);
        }
    }

    /**
     * Runs the cleanup of unused processes (GlTask.cleanupTask) once a minute on the main thread.
     * Called at the app's start; a second call does nothing.
     */
    public static void startCleanup() {
        synchronized (lock) {
            if (cleanupTimer != null) {
                return;
            }
            handler = new Handler(Looper.getMainLooper());
            // A daemon timer, so it does not keep the runtime alive; handler is assigned first, so
            // run never sees it null.
            cleanupTimer = new Timer("Processes", true);
            cleanupTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(GlTask.cleanupTask);
                }
            }, 60_000L, 60_000L);
        }
    }

    /**
     * Starts at 0; ProcessLauncher increments it before every instance of its class except the
     * first.
     */
    public static class SeqCounter {
        public long count = 0;
    }
}
