/*
 * Sets the shared static state on start, in order: the application, the running flag, the start
 * time and the preferences; then the JSON config support and the GL context; then diagnostics;
 * then the modules. The module steps depend on their order, since ModuleManager.init looks up
 * types in ModuleTypeRegistry.moduleTypes and startLaunched walks the instances that init made.
 * getStringById and getResourceId read through the stored application, so they work only once
 * onCreate has set it.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

import app.config.ConfigGson;
import app.diagnostics.Prefs;
import app.modules.ModuleManager;
import app.modules.ModuleTypeRegistry;
import app.process.ProcessRegistry;
import app.thread.ThreadUtils;

import com.android.installreferrer.api.InstallReferrerClient;

import monitoring.InstallReferrerListener;
import monitoring.ScreenEventReceiver;
import monitoring.ScreenStateReceiver;
import monitoring.SleepDetector;
import monitoring.SystemInfoCollector;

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
        // Nanoseconds since boot, sleep included, so setting the wall clock does not move it.
        startTime = SystemClock.elapsedRealtimeNanos();
        running = true;
        // Set before anything that reads Prefs.preferences, such as DeviceInfo.getDeviceId.
        Prefs.preferences = getSharedPreferences("main", Context.MODE_PRIVATE);
        ConfigGson.initialize();
        GlobalGlContext.start();
        // Diagnostics: the figures collector, the sleep check, the screen receivers and, once, the
        // install referrer.
        ThreadUtils.startThread("SystemInfo", SystemInfoCollector.instance = new SystemInfoCollector());
        SleepDetector.scheduleSleepCheck();
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(ScreenEventReceiver.instance = new ScreenEventReceiver(), screen);
        // This action is added after ScreenEventReceiver's registration and is in the filter when
        // ScreenStateReceiver is registered.
        screen.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        registerReceiver(ScreenStateReceiver.instance = new ScreenStateReceiver(), screen);
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerListener(referrerClient));
        // The modules: their types, then the saved ones (with their start links), then those the
        // app's launch starts.
        ModuleTypeRegistry.registerTypes();
        ModuleManager.init();
        ModuleManager.startLaunched();
        ProcessRegistry.startCleanup();
    }

    public static String getStringById(int id) {
        return application.getString(id);
    }

    public static int getResourceId(String name, String type) {
        // getIdentifier gives 0 when the app's package has no resource of that name and type.
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
