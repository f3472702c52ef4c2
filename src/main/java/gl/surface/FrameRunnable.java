/*
 * Delivers one texture frame to a video buffer when run; the frame-available listener posts it to
 * the handler thread when a frame arrives on another thread. It reads the helper's texture id and
 * transform matrix when it runs, not when it was posted, and passes them on with the captured
 * timestamp. Any exception is reported to the error listener instead of being thrown.
 */
package gl.surface;

import util.timing.ErrorListener;

import video.FrameTimeoutCallback;
import video.VideoSourceFrameBuffer;

public final class FrameRunnable implements Runnable {

    public final GlSurfaceTextureHelper helper;
    public final GlSurfaceTextureHelper.Listener listener;
    public final long timestamp;
    public final ErrorListener logger;

    public FrameRunnable(GlSurfaceTextureHelper helper, GlSurfaceTextureHelper.Listener listener, long timestamp, ErrorListener logger) {
        this.helper = helper;
        this.listener = listener;
        this.timestamp = timestamp;
        this.logger = logger;
    }

    @Override
    public final void run() {
        try {
            int textureId = helper.textureId;
            float[] matrix = helper.transformMatrix;
            // The listener must be a FrameTimeoutCallback, or this cast throws and the error is
            // logged.
            VideoSourceFrameBuffer buffer = ((FrameTimeoutCallback) listener).buffer;
            // Skips delivery if the buffer has switched to another helper since the frame was
            // queued.
            if (buffer.surfaceTextureHelper == helper) {
                buffer.deliverFrame(timestamp, textureId, matrix);
            }
        } catch (Exception e) {
            logger.onError("GlSurfaceTextureHelper onFrame " + e);
        }
    }
}
