package app.thread;

import java.util.Timer;

/**
 * A named timer for tasks due at a wall-clock date; interrupt cancels whatever is still due.
 */
public class RealtimeTimer extends Timer {
    public RealtimeTimer(String name) {
        super(name);
    }

    public void interrupt() {
        cancel();
    }
}
