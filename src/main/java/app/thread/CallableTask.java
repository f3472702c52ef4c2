package app.thread;

import base.ResultHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs a Callable on another thread, keeping its result or its exception, then releases the latch
 * the caller waits on.
 */
public class CallableTask implements Runnable {
    public final ResultHolder result;
    public final Callable<?> callable;
    public final ExceptionHolder caught;
    public final CountDownLatch latch;

    public CallableTask(ResultHolder result, Callable<?> callable, ExceptionHolder caught, CountDownLatch latch) {
        this.result = result;
        this.callable = callable;
        this.caught = caught;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            result.value = callable.call();
        } catch (Exception e) {
            caught.exception = e;
        } finally {
            latch.countDown();
        }
    }
}
