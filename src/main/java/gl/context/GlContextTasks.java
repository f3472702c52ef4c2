package gl.context;

import app.diagnostics.AppLog;

import gl.egl.EglContext;
import gl.surface.GlobalGlContext;

/**
 * Tasks posted to GlobalGlContext's thread. INIT_GL creates the global context there, the one
 * other GL threads share textures with.
 */
public enum GlContextTasks implements Runnable {
    INIT_GL;

    @Override
    public void run() {
        try {
            GlobalGlContext.eglContext = new EglContext(null);
        } catch (Exception ex) {
            AppLog.log("ERROR", "GlobalGlContext", "init", ex);
        }
    }
}
