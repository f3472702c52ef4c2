package app.core;

import app.event.ResponseMessage;
import app.process.BaseProcess;

/**
 * A task run by a timer, made with a kind: 3 queues a delayed message to a process that has no
 * handler (BaseProcess.postDelayed).
 */
public class TaskRunnable implements Runnable {
    public final BaseProcess process;
    public final ResponseMessage message;
    public final int kind;

    public TaskRunnable(BaseProcess process, ResponseMessage message, int kind) {
        this.process = process;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                process.looper.enqueue(message);
                break;
        }
    }
}
