/*
 * Creates an external OES texture and a SurfaceTexture bound to it, sized to the given resolution,
 * and attaches a TextureFrameListener whose callbacks run on the given handler. The public fields
 * are state shared with that listener, which checks released, counts frames in frameCount, and
 * swaps matrixBuffer into transformMatrix.
 */
package gl.surface;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.Handler;

import app.diagnostics.Resolution;

import util.timing.ErrorListener;

import gl.check.GlErrorChecker;

import opengl.GlUtils;

@SuppressWarnings("WeakerAccess")
public class GlSurfaceTextureHelper {

    public final SurfaceTexture surfaceTexture;
    public final int textureId;
    public float[] transformMatrix = null;
    public float[] matrixBuffer = null;
    /**
     * While true, the listener ignores every incoming frame.
     */
    public boolean released;
    /**
     * The listener increments this on each frame and delivers nothing until six have passed.
     */
    public int frameCount = 0;

    public interface Listener {}

    public GlSurfaceTextureHelper(Handler handler, Resolution resolution, Listener listener, ErrorListener logger) {
        // Construction must run on the handler's looper thread, the same thread that later runs
        // the frame callbacks.
        if (handler.getLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("GlSurfaceTextureHelper must be created on the handler thread");
        }
        this.textureId = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        this.surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height);

        TextureFrameListener frameAvailableListener = new TextureFrameListener(this, handler, listener, logger);
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener, handler);

        // Latches an image once, through the error checker, right after the listener is attached.
        GlErrorChecker.updateTexImage(surfaceTexture);
    }
}
