package miv.libshared.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import app.activity.ActivityInst;
import app.core.App;

import miv.telegbot.R;

/**
 * The app's service, started with the activity, so that modules keep running when it is gone.
 */
public class MainService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * True while the app is in the background and may not draw over other apps, which a camera
     * running in the background needs. With notify, the user is then told so in a notification
     * that opens the permission's settings.
     */
    public static boolean checkNeedOverlayPermissionNotification(boolean notify) {
        boolean need = Build.VERSION.SDK_INT >= 23 && !ActivityInst.resumed
                && !Settings.canDrawOverlays(App.application);
        if (need && notify) {
            NotificationManager manager = (NotificationManager) App.application.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("main", App.getStringById(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(App.application, "main");
            } else {
                builder = new Notification.Builder(App.application);
            }
            Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.application.getPackageName()));
            builder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setContentTitle(App.getStringById(R.string.app_name))
                    .setContentText(App.getStringById(R.string.overlay_permission_message))
                    .setContentIntent(PendingIntent.getActivity(App.application, 0, settings, PendingIntent.FLAG_IMMUTABLE));
            manager.notify(1, builder.build());
        }
        return need;
    }
}
