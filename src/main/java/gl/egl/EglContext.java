/*
 * Creates an OpenGL ES 2 context and a 1x1 pbuffer surface and makes them current on the
 * constructing thread. GL calls from that thread then work until release runs on that same thread.
 * Each EGL step that fails throws a RuntimeException with the EGL error code.
 */
package gl.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An OpenGL ES 2 context on a 1x1 pbuffer, created on and made current to the calling thread.
 * A context given as shared lets the new one use its textures.
 */
public class EglContext {

    /** Type of GlobalGlContext.callback. */
    public interface ContextCallback {}

    public final EGLDisplay display;
    public final android.opengl.EGLContext context;
    public final EGLSurface surface;

    public EglContext(EglContext shared) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize error " + EGL14.eglGetError());
        }
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is asked for. eglChooseConfig can succeed yet match nothing, leaving
        // count[0] at 0, so that case throws too.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("eglChooseConfig error " + EGL14.eglGetError());
        }
        // Passing another context as the share context lets both use the same textures;
        // EGL_NO_CONTEXT makes an independent one.
        context = EGL14.eglCreateContext(display, configs[0],
                shared == null ? EGL14.EGL_NO_CONTEXT : shared.context,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext error " + EGL14.eglGetError());
        }
        // A context must have a surface to be made current; an offscreen 1x1 pbuffer is enough for
        // that.
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        if (surface == EGL14.EGL_NO_SURFACE || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent error " + EGL14.eglGetError());
        }
    }

    /** Detaches and destroys the context; runs on the thread that holds it current. */
    public void release() {
        // The surface and context are unbound first, because EGL defers destroying objects that
        // are still current. eglReleaseThread then frees the thread's EGL state.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
    }
}
