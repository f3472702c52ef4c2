/*
 * Starts a named thread at once, or runs a task once on its own named timer thread after a delay
 * and then cancels that timer so its thread ends.
 */
package app.thread;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts named worker threads and one-shot delayed timers.
 */
public class ThreadUtils {
    public static Thread startThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.start();
        return thread;
    }

    public static Timer startDelayedTimer(String name, long delayMs, final Runnable task) {
        final Timer timer = new Timer(name);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Cancelling in finally ends the timer's thread even when the task throws;
                    // otherwise that thread would stay waiting for more tasks.
                    timer.cancel();
                }
            }
        }, delayMs);
        return timer;
    }
}
