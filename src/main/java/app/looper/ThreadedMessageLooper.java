package app.looper;

import android.os.Handler;
import android.os.HandlerThread;

import app.event.ResponseMessage;
import app.process.BaseProcess;
import app.process.MessageLooper;
import app.process.EndProcessMsg;
import app.thread.ThreadUtils;
import gl.context.GlContextTasks;
import gl.egl.EglContext;

/**
 * Looper with a thread of its own that dispatches the messages one by one, in the order queued.
 * threadMode 1 gives a plain thread; a higher mode gives an Android looper thread whose handler the
 * process can post to (getHandler).
 */
public class ThreadedMessageLooper extends MessageLooper implements Runnable {
    public Handler handler;
    /** threadMode 3 threads make GL calls (camera, video source): their context, current on them. */
    public EglContext glContext;

    public ThreadedMessageLooper(BaseProcess process, int mode) {
        super(process);
        if (mode > 1) {
            HandlerThread thread = new HandlerThread(process.uniqueName);
            thread.start();
            handler = new Handler(thread.getLooper());
            if (mode == 3) {
                handler.post(() -> glContext = GlContextTasks.share());
            }
        } else {
            ThreadUtils.startThread(process.uniqueName, this);
        }
    }

    @Override
    public synchronized boolean enqueue(ResponseMessage message) {
        if (!super.enqueue(message)) {
            return false;
        }
        // terminate clears alive just after queueing the end message; clearing it here keeps the
        // thread from taking that message for an ordinary one.
        if (message instanceof EndProcessMsg) {
            process.alive = false;
        }
        if (handler != null) {
            handler.post(this);
        } else {
            notify();
        }
        return true;
    }

    @Override
    public void run() {
        if (handler != null) {
            // One post per queued message; posts left after terminate cleared the queue find none.
            ResponseMessage message;
            synchronized (this) {
                message = poll();
            }
            if (message != null) {
                dispatch(message);
            }
            return;
        }
        while (!process.finishing) {
            ResponseMessage message;
            synchronized (this) {
                while ((message = poll()) == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            dispatch(message);
        }
    }

    // Called once the end message is handled: the thread stops (a plain thread stops on finishing).
    @Override
    public void loop() {
        if (handler != null) {
            if (glContext != null) {
                glContext.release();
            }
            handler.getLooper().quitSafely();
        }
    }
}
