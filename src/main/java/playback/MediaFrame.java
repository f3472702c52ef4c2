package playback;

import android.media.MediaFormat;

import app.event.ExternalEvent;

/**
 * A frame of media: its format, its bytes and its presentation time in microseconds. Encoded frames
 * go to the audio decoder; the decoder sends its decoded frames on in the same shape.
 */
public class MediaFrame extends ExternalEvent {
    public final MediaFormat format;
    public final byte[] data;
    public final long pts;

    public MediaFrame(MediaFormat format, byte[] data, long pts) {
        this.format = format;
        this.data = data;
        this.pts = pts;
    }
}
