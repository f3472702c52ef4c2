package app.process;

/**
 * The last message a process gets, queued by terminate; reason says who ended it.
 */
public class EndProcessMsg extends ProcessMsg {
    public final String reason;

    public EndProcessMsg(String reason) {
        super(8);
        this.reason = reason;
    }
}
