/*
 * Holds process-wide GL state in static fields: a dedicated handler thread, its handler and the
 * EGL context. start creates the thread and posts the GL init task, and GlTask.quitTask later
 * releases the context and quits the thread.
 */
package gl.surface;

import android.os.Handler;
import android.os.HandlerThread;

import app.diagnostics.AppLog;

import gl.context.GlContextTasks;

import gl.egl.EglContext;

@SuppressWarnings("unused")
public class GlobalGlContext {

    public static EglContext eglContext;
    public static Handler handler;
    public static volatile EglContext.ContextCallback callback;
    public static HandlerThread thread;

    public static void start() {
        try {
            thread = new HandlerThread("GlobalGlContext");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(GlContextTasks.INIT_GL);
        } catch (Exception ex) {
            // Failures are only logged, so some fields may be left unset.
            AppLog.log("ERROR", "GlobalGlContext", "start", ex);
        }
    }

}
