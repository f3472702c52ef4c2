package video;

import app.diagnostics.Resolution;
import app.process.ProcessRef;
import app.stats.RateLimiter;

import gl.surface.GlSurfaceTextureHelper;

import util.timing.BooleanCallback;
import util.timing.ErrorListener;
import util.timing.ResultListener;

import java.util.concurrent.Callable;

/**
 * Readies a frame buffer for a newly opened camera, on the buffer's thread: the source feeding it,
 * mirroring and rotation, the fps limit, the frame size, and a new surface texture whose frames
 * reach the buffer. Returns that SurfaceTexture for the camera's preview.
 */
public class FrameBufferCreator implements Callable<Object> {
    public final VideoSourceFrameBuffer frameBuffer;
    public final ProcessRef source;
    public final BooleanCallback mirrorSupplier;
    public final ResultListener rotationSupplier;
    public final int fps;
    public final Resolution size;
    public final ErrorListener errors;

    public FrameBufferCreator(VideoSourceFrameBuffer frameBuffer, ProcessRef source, BooleanCallback mirrorSupplier,
                              ResultListener rotationSupplier, int fps, Resolution size, ErrorListener errors) {
        this.frameBuffer = frameBuffer;
        this.source = source;
        this.mirrorSupplier = mirrorSupplier;
        this.rotationSupplier = rotationSupplier;
        this.fps = fps;
        this.size = size;
        this.errors = errors;
    }

    @Override
    public Object call() {
        VideoSourceFrameBuffer buffer = frameBuffer;
        buffer.sourceInstance = source;
        buffer.mirrorSupplier = mirrorSupplier;
        buffer.rotationSupplier = rotationSupplier;
        buffer.frameFilter = new RateLimiter(fps);
        // The first frame's size; deliverFrame turns it upright for the rotation.
        buffer.frameBufferHolder.draw(size);
        buffer.surfaceTextureHelper = new GlSurfaceTextureHelper(buffer.handler, size, (GlSurfaceTextureHelper.Listener) buffer.listener, errors);
        return buffer.surfaceTextureHelper.surfaceTexture;
    }
}
