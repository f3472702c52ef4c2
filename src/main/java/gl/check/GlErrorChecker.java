package gl.check;

import android.graphics.SurfaceTexture;

import opengl.GlUtils;

/**
 * Latches the newest image of a SurfaceTexture into its texture and checks GL for errors.
 */
public class GlErrorChecker {

    public static void updateTexImage(SurfaceTexture surfaceTexture) {
        surfaceTexture.updateTexImage();
        GlUtils.checkGlError("updateTexImage");
    }
}
