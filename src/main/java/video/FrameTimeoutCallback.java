package video;

import gl.surface.GlSurfaceTextureHelper;

import util.timing.Action;

/**
 * A frame buffer's listener on its surface textures: their frames go to buffer. As an action it
 * stands for a frame that did not come in time, delivering an overlay-only frame.
 */
public class FrameTimeoutCallback implements Action, GlSurfaceTextureHelper.Listener {
    public final VideoSourceFrameBuffer buffer;

    public FrameTimeoutCallback(VideoSourceFrameBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void onAction() {
        buffer.deliverFrame(System.nanoTime(), -1, null);
    }
}
