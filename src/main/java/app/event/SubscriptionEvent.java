package app.event;

/**
 * A state a process publishes to its subscribers; a process gets it in onSubscribe. The owner keeps
 * the latest one of each key, and a new subscriber receives them all.
 */
public class SubscriptionEvent extends ResponseMessage {
    public final Object key;

    public SubscriptionEvent(Object key) {
        this.key = key;
    }
}
