package events;

import app.event.ExternalEvent;
import app.stats.FrameBuffer;

/**
 * A frame a video source delivers to its subscribers: its smoothed time and the frame buffer
 * holding the drawn picture (texture, size).
 */
public class FrameMsg extends ExternalEvent {
    public final long timestampNs;
    public final FrameBuffer frame;

    public FrameMsg(long timestampNs, FrameBuffer frame) {
        this.timestampNs = timestampNs;
        this.frame = frame;
    }
}
