/*
 * Keeps a framebuffer object with one 2D colour texture that frames are rendered into. draw() only
 * records the next size, as a new FrameBuffer. update() must run after it on the GL thread: it
 * creates the GL objects on first use, reallocates the texture when the size changed, and binds
 * the framebuffer with a viewport over the whole texture. release() deletes both objects, so the
 * next update() builds them again.
 */
package render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import app.diagnostics.Resolution;
import app.stats.FrameBuffer;

import opengl.GlUtils;

/**
 * A GL framebuffer object drawing into a 2D texture; each size set gives a new FrameBuffer
 * holding that texture, and update() allocates the texture at that size on the GL thread.
 */
public class GlFrameBuffer extends RenderTarget {

    public final String tag;
    public final boolean oesFlag;
    public int frameBufferId = -1;
    public int textureId = -1;
    /** Size the texture is allocated at; null before the first update. */
    public Resolution allocatedSize;

    public GlFrameBuffer(String tag, boolean oesFlag) {
        this.tag = tag;
        this.oesFlag = oesFlag;
    }

    @Override
    public void draw(Resolution size) {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        // textureId is still -1 before the first update(); update() writes the real id into this
        // frame before it is drawn.
        renderer = new FrameBuffer(this, oesFlag, textureId, size, identity);
    }

    @Override
    public void update() {
        FrameBuffer frame = renderer;
        Resolution size = frame.size;
        // The GL objects are made here rather than in the constructor because GL calls need the GL
        // thread's context.
        if (frameBufferId == -1) {
            int[] id = new int[1];
            GLES20.glGenFramebuffers(1, id, 0);
            frameBufferId = id[0];
            textureId = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // glTexImage2D with null data only reserves storage, so a size change clears the texture;
        // a frame of the same size keeps the allocation.
        if (allocatedSize == null || !allocatedSize.sameSizeAs(size)) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureId, 0);
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new IllegalStateException(tag + " framebuffer incomplete " + status);
            }
            // The size is recorded only after the completeness check passes, so a failed
            // allocation is tried again on the next update().
            allocatedSize = size;
        }
        frame.textureId = textureId;
        GLES20.glViewport(0, 0, size.width, size.height);
    }

    @Override
    public void checkGlError(String op) {
        GlUtils.checkGlError(tag + " " + op);
    }

    @Override
    public void release() {
        if (frameBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            frameBufferId = -1;
            textureId = -1;
            allocatedSize = null;
        }
    }
}
