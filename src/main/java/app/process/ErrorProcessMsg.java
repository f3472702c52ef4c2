package app.process;

/**
 * An error handed to a process's onStart: the text and, when there is one, the exception.
 */
public class ErrorProcessMsg extends ProcessMsg {
    public final String error;
    public final Throwable cause;

    public ErrorProcessMsg(String error) {
        this(error, null);
    }

    public ErrorProcessMsg(String error, Throwable cause) {
        super(9);
        this.error = error;
        this.cause = cause;
    }
}
