package gl.context;

import app.diagnostics.AppLog;

import gl.egl.EglContext;
import gl.surface.GlobalGlContext;

import java.util.concurrent.CountDownLatch;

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

    /**
     * A context made current on the calling thread that shares the global one's textures. INIT_GL
     * was queued first on the global thread, so once a task queued there now has run, the global
     * context exists. Null, logged, when no context can be made.
     */
    public static EglContext share() {
        try {
            CountDownLatch made = new CountDownLatch(1);
            GlobalGlContext.handler.post(made::countDown);
            made.await();
            return new EglContext(GlobalGlContext.eglContext);
        } catch (Exception ex) {
            AppLog.log("ERROR", "GlobalGlContext", "share", ex);
            return null;
        }
    }
}
