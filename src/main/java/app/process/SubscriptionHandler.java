package app.process;

import android.util.Pair;

import app.event.ResponseMessage;
import app.event.SubscriptionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A process's subscribers (each a name and a process: one in current, or two and more in pending),
 * the latest state of each key it published, and when it was last used. A process with no
 * subscriber that is not retained counts as unused from graceNs on.
 */
public class SubscriptionHandler {
    public final BaseProcess owner;
    public Pair<String, BaseProcess> current;
    public final LinkedList<Pair<String, BaseProcess>> pending = new LinkedList<>();
    public final HashMap<Object, SubscriptionEvent> statesByKey = new HashMap<>();
    public volatile boolean alwaysAlive = false;
    /**
     * System.nanoTime() of the last use.
     */
    public volatile long graceNs;

    public SubscriptionHandler(BaseProcess owner) {
        this.owner = owner;
        touch();
    }

    public void touch() {
        graceNs = System.nanoTime();
    }

    public synchronized boolean isKeepAlive() {
        return alwaysAlive || current != null || !pending.isEmpty();
    }

    /**
     * Sends the event to every subscriber, with from as its sender when given. A SubscriptionEvent
     * is also kept as the latest state of its key. False when there was no subscriber.
     */
    public boolean dispatchEvent(ResponseMessage event, ProcessRef from) {
        if (event instanceof SubscriptionEvent) {
            synchronized (statesByKey) {
                statesByKey.put(((SubscriptionEvent) event).key, (SubscriptionEvent) event);
            }
        }
        ArrayList<BaseProcess> subscribers = new ArrayList<>();
        synchronized (this) {
            if (current != null) {
                subscribers.add(current.second);
            }
            for (Pair<String, BaseProcess> subscriber : pending) {
                subscribers.add(subscriber.second);
            }
        }
        for (BaseProcess subscriber : subscribers) {
            subscriber.selfRef.sendMessage(event, from, false);
        }
        return !subscribers.isEmpty();
    }

    /**
     * Drops the given subscriber and every one that has ended. The owner gets a SubAsProcessMsg(6)
     * from each one dropped, then a ProcessMsg(7) with from as sender when none is left.
     */
    public void unsubscribe(ProcessRef from, BaseProcess subscriber) {
        LinkedList<Pair<String, BaseProcess>> left = new LinkedList<>();
        boolean noneLeft;
        synchronized (this) {
            if (current != null && (current.second == subscriber || !current.second.alive)) {
                left.add(current);
                current = null;
            }
            for (Iterator<Pair<String, BaseProcess>> iter = pending.iterator(); iter.hasNext(); ) {
                Pair<String, BaseProcess> entry = iter.next();
                if (entry.second == subscriber || !entry.second.alive) {
                    left.add(entry);
                    iter.remove();
                }
            }
            if (left.isEmpty()) {
                return;
            }
            noneLeft = current == null && pending.isEmpty();
        }
        // Unused from now on, if nobody is left.
        touch();
        for (Pair<String, BaseProcess> entry : left) {
            ProcessMsg message = new SubAsProcessMsg(6, entry.first, entry.second);
            message.sender = new ProcessRef(entry.second);
            owner.looper.enqueue(message);
        }
        if (noneLeft) {
            ProcessMsg message = new ProcessMsg(7);
            message.sender = from;
            owner.looper.enqueue(message);
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("subscribers=");
        if (current != null) {
            sb.append(current.second.uniqueName);
        }
        for (Pair<String, BaseProcess> subscriber : pending) {
            sb.append(subscriber.second.uniqueName).append(' ');
        }
        return sb.append(", alwaysAlive=").append(alwaysAlive).toString();
    }
}
