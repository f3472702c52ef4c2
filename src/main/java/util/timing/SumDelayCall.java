package util.timing;

import app.diagnostics.AppLog;

import java.util.Timer;
import java.util.TimerTask;

public class SumDelayCall {
    public final Action target;
    public Timer timer;
    public final Long delayMs;

    public SumDelayCall(long _delayMs, Action _run) {
        this.target=_run;
        this.delayMs=_delayMs;
    }

    /** вызывает таргет через таймаут с момента неререданного вызова schedule*/
    public void schedule(){
        synchronized (this) {
            // While a timer is pending, later calls are absorbed, so a burst collapses into one
            // run delayMs after its first call.
            if (timer == null) {
                timer = new Timer("SumDelayCall");
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer is cleared before the target runs, so a schedule call made
                        // while the target runs starts a new delay.
                        synchronized (SumDelayCall.this) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        // Exceptions from the target are logged rather than thrown on the timer
                        // thread.
                        try {
                            target.onAction();
                        } catch (Exception e) {
                            AppLog.log("ERROR", "SumDelayCall", "run", e);
                        }
                    }
                }, delayMs);
            }
        }
    }
}
