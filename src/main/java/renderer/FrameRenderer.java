package renderer;

import android.opengl.GLES11Ext;

import render.GlTextureRenderer;

/**
 * Draws a camera's external-OES texture, as a SurfaceTexture fills it, with its transform matrix.
 */
public class FrameRenderer extends GlTextureRenderer {

    public FrameRenderer() {
        super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, "#extension GL_OES_EGL_image_external : require\n"
                + FRAGMENT_SHADER_BODY.replace("SAMPLER", "samplerExternalOES"));
    }
}
