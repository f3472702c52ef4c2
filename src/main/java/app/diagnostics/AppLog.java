/*
 * Collects app log messages in memory, copies them to the Android log, and for errors notifies
 * listeners and may post an error report. Every call goes through log(). It drops repeated "|"
 * messages, builds the thread tag, and uses formatMessage to mark messages that must not be
 * reported with a "~" prefix. It then routes by level: DEBUG reaches only the Android log, INFO
 * and WARN are also buffered, and ERROR and FATAL also reach the error buffer, the report path and
 * the listeners. Buffers hold eight-slot Object[] entries, guarded by locking each list, and
 * formatEntries turns a buffer back into text.
 */
package app.diagnostics;

import android.util.Log;

import callback.CallbackData;
import app.core.StartupConfig;
import format.ListFormatter;
import app.http.RetryRequestTask;
import app.imagesend.BuildConstants;
import app.thread.ThreadUtils;
import util.timing.ErrorListener;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppLog {

    /**
     * Newest-first entries of every level except DEBUG, capped at 100. Each entry holds the time
     * in millis, thread name, tag, level, message, throwable, repeat count and last repeat time,
     * in that order.
     */
    public static final LinkedList<Object[]> logBuffer = new LinkedList<Object[]>();
    /**
     * Newest-first errors without the "~" prefix, capped at 10. It holds copies of logBuffer's
     * entries, so each list counts its own repeats.
     */
    public static final LinkedList<Object[]> shortLogBuffer = new LinkedList<Object[]>();
    /**
     * Holds the original "|"-prefixed text of each once-only message, so later identical calls
     * return early.
     */
    public static final HashSet<String> loggedUniqueKeys = new HashSet<String>();
    /**
     * A concurrent queue, so listeners can be added while log() is iterating over it.
     */
    public static final ConcurrentLinkedQueue<ErrorListener> errorListeners = new ConcurrentLinkedQueue<>();
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * System.nanoTime() of the last report sent, used for the 10-minute throttle in sendReport.
     */
    public static long lastSendNanos;

    public static void log(String level, String tag, String message, Throwable t) {

        try {
            // Messages starting with "|" are logged only once
            if (message != null && message.startsWith("|")) {
                // The check and the add happen under one lock, so two threads logging the same "|"
                // message cannot both pass.
                synchronized (loggedUniqueKeys) {
                    if (loggedUniqueKeys.contains(message)) {
                        return;
                    } else {
                        loggedUniqueKeys.add(message);
                        // The stored key keeps the "|" while the logged text drops it, e.g.
                        // "|boot" is logged as "boot (uni)".
                        message = message.substring(1) + " (uni)";
                    }
                }
            }

            String currentThreadName = Thread.currentThread().getName();
            // When the thread is named like the tag, the tag is not repeated, e.g. thread "main"
            // with tag "ui" gives "main-ui" and with tag "main" gives "main".
            String threadTag = currentThreadName.equals(tag) ? currentThreadName : currentThreadName + "-" + tag;
            String logTag = "*" + threadTag;

            message = formatMessage(message, t, StartupConfig.moduleNames);
            // The repeat count starts at 0 and the last-repeat time at null; the add methods fill
            // both when the same message comes again.
            Object[] entry = new Object[]{System.currentTimeMillis(), currentThreadName, tag, level, message, t, 0, null};
            switch (level) {
                case "FATAL":
                case "ERROR":
                    addToLogBuffer(entry);
                    addToErrorBuffer(entry);
                    checkReports:
                    {
                        // A network lookup failure is logged only at info level with its cause
                        // appended, and no report is sent. Clearing t also leaves the stack trace
                        // out of the listener text.
                        String unknownHostCause = findUnknownHostCause(t);
                        if (unknownHostCause != null) {
                            // formatMessage has already made this message start with "~". If the
                            // message is only "~", no space is put before the cause.
                            Log.i(logTag, message + (tilda.equals(message) ? "" : " ") + unknownHostCause, t);
                            t = null;
                            break checkReports;
                        }
                        sendReport(threadTag, message, t);
                        Log.e(logTag, message, t);
                    }
                    for (ErrorListener errorListener : errorListeners) {
                        try {
                            errorListener.onError(threadTag + " " + message + (t == null ? "" : "\n" + throwableToString(t)));
                        } catch (Exception e) {
                            // This logs at INFO, which never reaches the listener loop, so a
                            // failing listener cannot recurse.
                            AppLog.log("INFO", "L", "errorsListers", e);
                        }
                    }
                    break;
                case "WARN":
                    addToLogBuffer(entry);
                    Log.w(logTag, message, t);
                    break;
                case "INFO":
                    addToLogBuffer(entry);
                    Log.i(logTag, message, t);
                    break;
                case "DEBUG":
                    Log.d(logTag, message, t);
                    break;
            }
        } catch (Exception e) {
            // Any failure while logging falls back to the raw Android log under the caller's own
            // tag. A level that matches no case is dropped silently.
            Log.e(tag, "addTag", e);
        }
    }

    public static void info(String tag, String message) {
        AppLog.log("INFO", tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        AppLog.log("ERROR", tag, message, t);
    }

    public static void warn(String tag, String message) {
        AppLog.log("WARN", tag, message, null);
    }

    public static void addToLogBuffer(Object[] entry) {
        // A "~" message keeps no throwable, so getLog prints no stack trace for it.
        if (entry[4] != null && entry[4].toString().startsWith("~")) entry[5] = null;
        synchronized (logBuffer) {
            // Repeats of the latest message only bump its counter and last time
            if (logBuffer.isEmpty() || logBuffer.getFirst() == null || logBuffer.getFirst()[4] == null || !logBuffer.getFirst()[4].equals(entry[4])) {
                logBuffer.addFirst(entry);
            } else {
                logBuffer.getFirst()[6] = (Integer) logBuffer.getFirst()[6] + 1;
                logBuffer.getFirst()[7] = entry[0];
            }
            // The oldest entries are dropped from the tail once there are more than 100.
            while (logBuffer.size() > 100) {
                logBuffer.removeLast();
            }
        }
    }

    public static void addToErrorBuffer(Object[] entry) {
        // A null message or a "~" message never enters the error buffer.
        if (entry[4] != null && !entry[4].toString().startsWith("~")) {
            synchronized (shortLogBuffer) {
                if (shortLogBuffer.isEmpty() || shortLogBuffer.getFirst() == null
                        || shortLogBuffer.getFirst()[4] == null
                        || !shortLogBuffer.getFirst()[4].equals(entry[4])) {
                    shortLogBuffer.addFirst(entry.clone());
                } else {
                    shortLogBuffer.getFirst()[6] = (Integer) shortLogBuffer.getFirst()[6] + 1;
                    shortLogBuffer.getFirst()[7] = entry[0];
                }
                while (shortLogBuffer.size() > 10) {
                    shortLogBuffer.removeLast();
                }
            }
        }
    }

    private final static String tilda = "~";

    private static void sendReport(String logTag, String message, Throwable throwable) {
        // "^" forces a report, "~" suppresses it; otherwise at most one report every 10 minutes
        if (message.startsWith("^") ||
                (!message.startsWith(tilda) &&
                        (System.nanoTime() - lastSendNanos > 600000000000L
                                && Prefs.preferences.getBoolean("SEND_ERRORS", false)))
        ) {
            // A forced "^" report also resets the timer, so it restarts the 10-minute window for
            // normal reports.
            lastSendNanos = System.nanoTime();
            CallbackData callbackData = new CallbackData(
                    "app", StartupConfig.currentModule,
                    "device", DeviceInfo.getDeviceId(),
                    "ver", BuildConstants.VERSION_NAME,
                    "cause",
                    logTag + " " + message + "\r\n" + throwableToString(throwable),
                    "data", DeviceInfo.buildReport(),
                    "time", System.currentTimeMillis(),
                    "name", DeviceInfo.getDeviceModelAndSdk()
            );

            // The report is handed to a RetryRequestTask on a new thread named "postData", so the
            // logging thread does not wait on the network.
            ThreadUtils.startThread("postData", new RetryRequestTask(callbackData, 3, "add", null));
        }
    }

    // Prefixes "~" to messages that are not to be reported as errors
    public static String formatMessage(String message, Throwable throwable, String... modules) {
        // A null message is returned as null, so log() keeps the null.
        if (message == null) {
            return message;
        }
        String unknownHostCause = findUnknownHostCause(throwable);
        // A network lookup failure always marks the message, with surrounding whitespace trimmed.
        if (unknownHostCause != null) return tilda + message.trim();

        if (message != null
                && modules != null) {
            // When the message is empty, the throwable's text is searched for module names
            // instead, and the result is just "~" or the empty message.
            if (message.isEmpty() && throwable != null) {
                String s = throwable.toString();

                for (String module : modules)
                    if (s.contains(module)) return tilda;
                return message;
            }


            // Any module name found in the message marks it, e.g. "crash in X" becomes "~crash in
            // X" when X is a module.
            for (String module : modules)
                if (message.contains(module)) return tilda + message;
        }
        return message;
    }


    public static String formatEntries(LinkedList<Object[]> entries) {
        StringBuilder logString = new StringBuilder();
        // Locks the same list that addToLogBuffer or addToErrorBuffer locks, so no entry is added
        // while this loop reads.
        synchronized (entries) {
            for (Object[] entry : entries) {
                logString.append(timeFormat.format(new Date((long) entry[0])))
                        .append(" ").append(entry[1]).append("-")
                        .append(entry[2]).append(" ").append(entry[3])
                        .append(" ");
                // A stored count of 2 means three occurrences, so the prefix shows "3-" and the
                // time of the last one.
                if ((Integer) entry[6] > 0) {
                    logString.append((ListFormatter.wrap((Integer) entry[6] + 1 + "-" + timeFormat.format(new Date((long) entry[7])))));
                }
                logString.append(entry[4]);
                if (entry[5] != null) {
                    logString.append("\n").append(throwableToString((Throwable) entry[5]));
                }
                logString.append("\n");
            }
        }
        return logString.toString();
    }

    public static String getLog() {
        return formatEntries(logBuffer);
    }

    /**
     * Returns null for a null throwable or on any failure. Otherwise it gives the throwable, its
     * frames each prefixed "     at ", a blank line, then the same for each cause in turn.
     */
    public static String throwableToString(Throwable throwable) {
        if (throwable == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(throwable.toString()).append("\n");
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace)
                sb.append("     at ").append(stackTraceElement.toString()).append("\n");
            sb.append("\n");
            Throwable cause = throwable.getCause();
            if (cause != null) sb.append(throwableToString(cause));
            return sb.toString();
        } catch (Exception e) {
            Log.e("L", "getThrowableInfo", e);
            return null;
        }
    }

    /**
     * Walks the cause chain and returns the text of the first UnknownHostException, or null when
     * none is found.
     */
    public static String findUnknownHostCause(Throwable throwable) {
        while (throwable != null) {
            if (throwable instanceof UnknownHostException) return throwable.toString();
            throwable = throwable.getCause();
        }
        return null;
    }
}
