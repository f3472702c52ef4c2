/*
 * Holds back replies until the one whose key is identical (==) to replyKey arrives, then hands
 * that reply and all earlier ones, in arrival order, to the process's onReply. After that, accept
 * returns false, and the caller must handle later replies itself.
 */
package app.process;

import app.event.Event;

import java.io.IOException;
import java.util.LinkedList;

/**
 * ReplyBuffer
 * 回复缓冲：等待特定 key 的回复，未命中先排队。
 */
public class ReplyBuffer {

    public final Object replyKey;

    public final BaseProcess process;
    public final LinkedList<Event> events = new LinkedList<>();
    public boolean waiting = true;
 
    public ReplyBuffer(Object key, BaseProcess parent) {
        replyKey = key;
        process = parent;
    }

    public boolean accept(Event event) throws IOException {
        if (!waiting) {
            return false;
        } else if (replyKey == event.getKey()) {
            waiting = false;
            process.onReply(event);
            for (Event queued : events) {
                process.onReply(queued);
            }
            events.clear();
        } else {
            events.add(event);
        }
        return true;
    }
}
