package app.diagnostics;

import app.event.ResponseMessage;
import app.process.BaseProcess;

import util.timing.BoolChangeListener;
import util.timing.OneCall;
import util.timing.ResultCallback;
import util.timing.TimeoutBoolCall;

/**
 * A task run on another thread, made with a kind: 1 fires a OneCall (TimeoutBoolCall) with its
 * message, 2 queues a delayed message to a process, 3 runs an action on the UI thread and tells the
 * callback whether it ran.
 */
public class DispatchTask implements Runnable {
    public final Object target;
    public final Object message;
    public final int kind;

    public DispatchTask(Object target, Object message, int kind) {
        this.target = target;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // A state reports itself; the "Timeout" message counts as false.
                OneCall call = (OneCall) target;
                call.timer.cancel();
                ((TimeoutBoolCall) call).listener.onChanged(Boolean.TRUE.equals(message));
                break;
            }
            case 2:
                ((BaseProcess) target).looper.enqueue((ResponseMessage) message);
                break;
            case 3: {
                boolean ran = false;
                try {
                    ((ResultCallback) target).onResult(null);
                    ran = true;
                } catch (Exception e) {
                    AppLog.log("ERROR", "ActivityInst", "runOnUiThread", e);
                }
                if (message != null) {
                    ((BoolChangeListener) message).onChanged(ran);
                }
                break;
            }
        }
    }
}
