package app.event;

/**
 * A reply or internal event; a process gets it in onReply. Its one value names what happened
 * (usually an enum constant) and is read with getKey.
 */
public class Event extends ResponseMessage {
    public final Object key;

    public Event() {
        this(null);
    }

    public Event(Object key) {
        this.key = key;
    }

    public Object getKey() {
        return key;
    }
}
