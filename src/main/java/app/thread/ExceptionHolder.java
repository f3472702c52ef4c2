package app.thread;

/**
 * Holds the exception a task threw on another thread.
 */
public class ExceptionHolder {
    public volatile Exception exception;
}
