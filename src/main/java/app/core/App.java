package app.core;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import app.diagnostics.Prefs;

import gl.surface.GlobalGlContext;

/**
 * The Application: holds the app context for static callers and starts the program.
 */
public class App extends Application {
    public static App application;
    public static volatile boolean running;
    public static long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        startTime = SystemClock.elapsedRealtimeNanos();
        running = true;
        Prefs.preferences = getSharedPreferences("main", Context.MODE_PRIVATE);
        GlobalGlContext.start2();
    }

    public static String getStringById(int id) {
        return application.getString(id);
    }

    public static int getResourceId(String name, String type) {
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
