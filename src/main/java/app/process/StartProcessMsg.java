package app.process;

/**
 * The first message a process gets; requester is the tag of whoever started it.
 */
public class StartProcessMsg extends ProcessMsg {
    public final String requester;

    public StartProcessMsg(String requester) {
        super(1);
        this.requester = requester;
    }
}
