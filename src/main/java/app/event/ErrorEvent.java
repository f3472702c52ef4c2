package app.event;

import app.process.ErrorProcessMsg;

/**
 * An error a process reports to its subscribers; its value is the error message.
 */
public class ErrorEvent extends Event {
    public ErrorEvent(ErrorProcessMsg error) {
        super(error);
    }
}
