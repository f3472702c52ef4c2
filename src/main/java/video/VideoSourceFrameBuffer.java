package video;

import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.SystemClock;

import app.diagnostics.AppLog;
import app.diagnostics.Resolution;
import app.process.ProcessRef;
import app.process.SubscriptionHandler;
import app.stats.FrameBuffer;
import app.stats.RateCounter;
import app.stats.RateLimiter;
import app.stats.TimingStats;
import events.FrameMsg;
import events.SurfaceChangedMsg;
import camera.CameraOrientation;
import gl.surface.GlSurfaceTextureHelper;
import cylevio.GlTextStamp;
import render.GlFrameBuffer;
import render.RenderTarget;
import graphics.MatrixUtil;
import util.timing.Action;
import util.timing.BooleanCallback;
import util.timing.ResultListener;
import renderer.FrameRenderer;

import java.nio.ByteBuffer;

/**
 * Receives camera textures, draws them with rotation, mirroring and an optional text overlay into
 * one frame buffer, and dispatches a FrameMsg for each delivered frame.
 */
public class VideoSourceFrameBuffer
{
    /** Last error message and time */
    public String overlayText = null;
    public long lastErrorTime;

    /** Surface texture helper */
    public GlSurfaceTextureHelper surfaceTextureHelper;

    public final SubscriptionHandler eventBus;
    public final Handler handler;
    public final TimingStats timestampSmoother;
    public final RenderTarget frameBufferHolder;
    public final GlTextStamp textOverlay;
    public BooleanCallback mirrorSupplier;
    public ResultListener rotationSupplier;
    public ProcessRef sourceInstance;

    /** Set an RateLimiter in order to deliver less frames. */
    public RateLimiter frameFilter = null;

    /** FPS rate measurement. */
    public final RateCounter fpsCounter;

    /** Frame render class */
    public final FrameRenderer frameRenderer;

    /** Last frame time */
    public long lastFrameTimeNs = System.nanoTime();

    /** For check if transform matrix must be recalculated */
    public int lastRotation = -1;
    public int lastSurfaceHash = 0;
    public boolean lastMirrored = false;
    /** Use current transform input. */
    public float[] lastInputTransform;
    public float[] transformMatrix;

    public final Action listener = new FrameTimeoutCallback(this);

    public static boolean verbose;
    /**
     * Static, so one flag covers every instance. checkBlackScreen sets it and VideoSourceService's
     * periodic check clears it.
     */
    public static boolean blackScreenReset;
    public long lastBlackCheckTime = SystemClock.elapsedRealtime(); // prevent timeout at start
    public int blackFrameCount = 0;

    /** Constructor */
    public VideoSourceFrameBuffer(SubscriptionHandler eventBus, Handler handler)
    {
        this.eventBus = eventBus;
        this.handler = handler;
        timestampSmoother = new TimingStats();
        frameBufferHolder = new GlFrameBuffer("VideoSourceFrameBuffer", true);
        textOverlay = new GlTextStamp();
        fpsCounter = new RateCounter();
        frameRenderer = new FrameRenderer();
    }

    /* ------------------------------------------------------------ */

    public final void checkBlackScreen(FrameBuffer gl)
    {
        // Samples at most once every 60 s, so 26 consecutive black samples take at least about 26
        // minutes to trigger a reset.
        if (SystemClock.elapsedRealtime() - lastBlackCheckTime < 60000) return;
        lastBlackCheckTime = SystemClock.elapsedRealtime();
        try
        {
            // Below 3 fps no sample is taken and the count is left as it is.
            if (fpsCounter.getRate() < 3) return;
            Resolution res = gl.size;
            ByteBuffer buf = ByteBuffer.wrap(new byte[4]);
            // Reads the single centre pixel of the buffer just drawn, which needs the GL context
            // current on this thread. Alpha is ignored below.
            GLES20.glReadPixels(res.width / 2, res.height / 2, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            byte[] ar = buf.array();
            if (ar[0] == 0 && ar[1] == 0 && ar[2] == 0) blackFrameCount++;
            else blackFrameCount = 0;
        }
        catch (Exception ex) {
            AppLog.log("ERROR", "VideoSourceFrameBuffer", "|^checkBlackScreen", ex);
        }
        // Also runs after a failed read, which leaves the count unchanged.
        if (blackFrameCount > 25) {
            blackFrameCount = 0;
            blackScreenReset = true;
            AppLog.log("ERROR", "VideoSourceFrameBuffer", "^checkBlackScreen reset", null);
        }
    }

    /* ------------------------------------------------------------ */

    /** Deliver a texture to the render buffer */
    public final void deliverFrame(long timestampNs, int oesTextureId, float[] transformMatrix) {
        // Smooth timestamps
        long now = SystemClock.elapsedRealtimeNanos();
        // offsetNs tracks the average gap between the source clock and elapsedRealtimeNanos.
        long offsetDiff = now - timestampNs - timestampSmoother.offsetNs;
        if (Math.abs(offsetDiff) > 300000000L) { // reset on jumps over 300ms
            // After a reset sampleCount becomes 1, so the offset takes on the full new gap at
            // once.
            timestampSmoother.sampleCount = 0L;
            timestampSmoother.driftNs = 0L;
        }
        // Capping at 100 makes the offset a running average. At 100 samples a 5 ms deviation moves
        // it by 50 µs. sampleCount is at least 1 before the division.
        if (timestampSmoother.sampleCount < 100) {
            timestampSmoother.sampleCount++;
        }
        timestampSmoother.offsetNs += offsetDiff / timestampSmoother.sampleCount;
        long corrected = timestampNs + timestampSmoother.offsetNs - timestampSmoother.driftNs;
        long timestampNsS = now;
        // A result ahead of now is clamped to now. The excess goes into driftNs, so later frames
        // are pulled back by it.
        if (corrected > now) {
            // never deliver a time in the future
            timestampSmoother.driftNs += corrected - now;
        } else {
            // keep timestamps increasing
            long minNext = timestampSmoother.lastTimestampNs + 1000L;
            // Each timestamp should be at least 1 µs after the previous one. If that step would
            // pass now, now is used.
            if (corrected < minNext) {
                if (minNext <= now) timestampNsS = minNext;
            } else {
                timestampNsS = corrected;
            }
        }
        timestampSmoother.lastTimestampNs = timestampNsS;

        // Decides on the smoothed timestamp. A dropped frame neither draws nor dispatches, and it
        // does not update fps or lastFrameTimeNs.
        if (frameFilter != null && frameFilter.allow(timestampNsS)) {
            return; // Fps over limit
        }

        // Update transform matrix
        int rotation = 0;
        if (rotationSupplier != null) {
            // rotationSupplier must be a CameraOrientation, or this cast throws.
            rotation = ((CameraOrientation) rotationSupplier).displayOrientation;
        }
        boolean mirrored = mirrorSupplier != null && mirrorSupplier.call();
        if (transformMatrix != null)
        {
            // The input array is compared by reference, so contents rewritten in the same array do
            // not trigger a recompute.
            if (lastRotation != rotation || lastMirrored != mirrored || lastInputTransform != transformMatrix)
            {
                lastRotation = rotation;
                lastMirrored = mirrored;
                lastInputTransform = transformMatrix;

                if (mirrored || rotation != 0)
                {
                    // modify only if required
                    Matrix matrix = MatrixUtil.toMatrix(transformMatrix);
                    // Pre-operations apply to input coordinates in reverse order. Points are
                    // shifted so (0.5, 0.5) is the origin, rotated, flipped, shifted back, then
                    // given the source transform. Rotation and mirroring are therefore about the
                    // texture centre.
                    matrix.preTranslate(0.5f, 0.5f);
                    if (mirrored) {
                        // A quarter turn swaps the axes, so at 90 or 270 degrees the flip is on y.
                        if (rotation % 180 == 0)
                            matrix.preScale(-1f, 1f);
                        else
                            matrix.preScale(1f, -1f);  // vertical flip
                    }
                    if (rotation != 0)
                        matrix.preRotate(rotation);
                    matrix.preTranslate(-0.5f, -0.5f);
                    this.transformMatrix = MatrixUtil.toArray(matrix);
                }
                else // no change
                {
                    this.transformMatrix = transformMatrix;
                }

                // Set buffer size as frame size
                if (rotation % 180 != 0) {
                    // Keeps the buffer portrait at 90/270 and landscape at 0/180. Width and height
                    // are swapped only when the current shape is wrong.
                    Resolution size = frameBufferHolder.renderer.size;
                    if (size.width > size.height) // once required
                        frameBufferHolder.draw(new Resolution(size.height, size.width));
                } else {
                    Resolution size = frameBufferHolder.renderer.size;
                    if (size.width < size.height)
                        frameBufferHolder.draw(new Resolution(size.height, size.width));
                }
            }
        }

        FrameBuffer gl = frameBufferHolder.renderer; // save ref for fix frame size
        if (gl == null) return;

        /* Draw */
        if (oesTextureId != -1 || overlayText != null) // no lock if no texture
        {
            // Drawing holds the buffer's monitor, so other code locking the same buffer waits for
            // the frame to finish.
            synchronized (gl) {
                frameBufferHolder.update(); // maybe new size
                int w = 0;
                int h = 0;
                Resolution size = gl.size;
                // An id of -1 means no camera texture. Only the overlay is drawn and the black
                // check is skipped.
                if (oesTextureId != -1) {
                    frameRenderer.draw(oesTextureId, this.transformMatrix, w, h, size.width, size.height);
                    checkBlackScreen(gl);
                }
                // Draw hud
                String text = overlayText;
                // overlayText is read once into text, so a concurrent clear cannot null it between
                // check and draw.
                if (text != null)
                    textOverlay.draw(text, size);
                // check error
                frameBufferHolder.checkGlError("VideoSourceFrameBuffer");
            }
        }

        // check for new or changed surface
        if (surfaceTextureHelper != null && lastSurfaceHash != surfaceTextureHelper.hashCode()) {
            // A new helper object gives a new hash. SurfaceChangedMsg goes out once per helper,
            // before that frame's FrameMsg.
            lastSurfaceHash = surfaceTextureHelper.hashCode();
            eventBus.dispatchEvent(new SurfaceChangedMsg(), null);
        }

        // dispatch frame
        eventBus.dispatchEvent(new FrameMsg(timestampNsS, gl), null);
        // FrameMsg, fps and lastFrameTimeNs also count frames where nothing was drawn.
        fpsCounter.record(timestampNsS);
        // On System.nanoTime's clock, which the service's timeouts read.
        lastFrameTimeNs = System.nanoTime();
    }

    /* ------------------------------------------------------------ */

    public synchronized void releaseSurfaceTexture()
    {
        // Synchronized, and it nulls the field, so repeated calls release only once.
        if (surfaceTextureHelper != null) {
            // The helper is marked released and 100 ms pass before its texture is destroyed.
            // Deleting the texture needs the GL context current.
            surfaceTextureHelper.released = true;
            try { Thread.sleep(100); } catch (Exception ignore) {}
            try {
                surfaceTextureHelper.surfaceTexture.release();
                GLES20.glDeleteTextures(1, new int[]{surfaceTextureHelper.textureId}, 0);
            }
            catch (Exception ex) { AppLog.log("ERROR", "GlSurfaceTextureHelper", "release", ex); }
            // Cleared even if release threw, so a failed release is not retried.
            surfaceTextureHelper = null;
        }
    }

    /**
     * Releases GL resources in order, and the first RuntimeException skips the remaining steps. It
     * must run with the GL context current.
     */
    public void close()
    {
        try {
            releaseSurfaceTexture();
            if (textOverlay != null) {
                textOverlay.renderer.release();
                int textureId = textOverlay.textureId;
                if (textureId >= 0) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    // Marking the id -1 makes a second close skip the delete.
                    textOverlay.textureId = -1;
                }
            }
            if (frameRenderer != null)
                frameRenderer.release();
            frameBufferHolder.release();
        }
        catch (RuntimeException ex) {
            AppLog.log("ERROR", "VideoSourceFrameBuffer", "close", ex);
        }
    }
}
