package app.looper;

import app.event.ResponseMessage;
import app.process.BaseProcess;
import app.process.MessageLooper;
import app.process.EndProcessMsg;

/**
 * Looper of threadMode 0: a message is dispatched on the thread that queues it. One queued while
 * another is being dispatched waits its turn, so messages still come one at a time and in order.
 */
public class DirectMessageLooper extends MessageLooper {
    public boolean dispatching;

    public DirectMessageLooper(BaseProcess process) {
        super(process);
    }

    @Override
    public synchronized boolean enqueue(ResponseMessage message) {
        if (!super.enqueue(message)) {
            return false;
        }
        // terminate clears alive just after queueing the end message; clearing it here lets that
        // message, dispatched at once, be handled as the end.
        if (message instanceof EndProcessMsg) {
            process.alive = false;
        }
        loop();
        return true;
    }

    // Dispatches what is queued; does nothing when called from inside a dispatch.
    @Override
    public synchronized void loop() {
        if (dispatching) {
            return;
        }
        dispatching = true;
        try {
            ResponseMessage message;
            while ((message = poll()) != null) {
                dispatch(message);
            }
        } finally {
            dispatching = false;
        }
    }
}
