package base;

/**
 * Holds the value a task computed on another thread.
 */
public class ResultHolder {
    public volatile Object value;
}
