/*
 * Fires once: the first invoke, from a caller or from the timer with message "Timeout" after the
 * timeout, starts a thread running a DispatchTask with this object and the message. Later invokes
 * do nothing. A timeout of zero or less schedules nothing, so only a caller can fire it.
 */
package util.timing;

import app.diagnostics.AppLog;
import app.diagnostics.DispatchTask;
import app.thread.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OneCall {
    public final Timer timer = new Timer("OneCall");
    public boolean active =true;
    public boolean called =false;


    public OneCall(final long _timeoutMs) {
        if (_timeoutMs > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        invoke("Timeout");
                    } catch (Exception e) {
                        AppLog.log("ERROR", "OneCall", "timeout", e);
                    }
                }
            }, _timeoutMs);
        }
    }

    public void invoke(Object _message) {
        boolean old;
        synchronized (this) {
            old = called;
            called = true;
        }
        if (!old) ThreadUtils.startThread("OneCall", new DispatchTask(this, _message, 1));
    }
}
