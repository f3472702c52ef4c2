/*
 * Handles each new SurfaceTexture frame for a GlSurfaceTextureHelper. It latches the image, skips
 * the first six frames, refreshes the transform matrix, and then hands the texture id, matrix and
 * timestamp to the listener's video buffer. Delivery happens directly when already on the handler
 * thread and is posted as a FrameRunnable otherwise. Any exception is logged through the error
 * listener.
 */
package gl.surface;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import util.timing.ErrorListener;

import gl.check.GlErrorChecker;

import video.FrameTimeoutCallback;
import video.VideoSourceFrameBuffer;

import java.util.Arrays;

public final class TextureFrameListener implements SurfaceTexture.OnFrameAvailableListener {
        public final GlSurfaceTextureHelper texture;
        public final Handler handler;
        public final GlSurfaceTextureHelper.Listener listener;
        public final ErrorListener logger;

        public TextureFrameListener(GlSurfaceTextureHelper helper, Handler handler, GlSurfaceTextureHelper.Listener listener, ErrorListener logger) {
            this.texture = helper;
            this.handler = handler;
            this.listener = listener;
            this.logger = logger;
        }

        @Override
        public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
            try {
                // Once released, frames are neither latched nor delivered.
                if (!texture.released) {
                    GlErrorChecker.updateTexImage(texture.surfaceTexture);
                    // the first frames are skipped
                    if (texture.frameCount++ >= 6) {
                        if (texture.matrixBuffer == null) {
                            texture.matrixBuffer = new float[16];
                        }
                        texture.surfaceTexture.getTransformMatrix(texture.matrixBuffer);
                        float[] current = texture.transformMatrix;
                        // keep the buffer for reuse when the matrix is unchanged
                        if (current == null || !Arrays.equals(texture.matrixBuffer, current)) {
                            texture.transformMatrix = texture.matrixBuffer;
                            texture.matrixBuffer = null;
                        }
                        long timestamp = texture.surfaceTexture.getTimestamp();
                        // Off the handler thread the delivery is posted, and FrameRunnable reads
                        // the matrix only when it runs.
                        if (handler.getLooper().getThread() != Thread.currentThread()) {
                            handler.post(new FrameRunnable(texture, listener, timestamp, logger));
                        } else {
                            int textureId = texture.textureId;
                            float[] matrix = texture.transformMatrix;
                            VideoSourceFrameBuffer buffer = ((FrameTimeoutCallback) listener).buffer;
                            // Delivers only while the buffer still refers to this helper.
                            if (buffer.surfaceTextureHelper == texture) {
                                buffer.deliverFrame(timestamp, textureId, matrix);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.onError("GlSurfaceTextureHelper OnFrameAvailableListener " + e);
            }
        }
    }
