/*
 * Posts one local notification carrying the given message, and on Android O and later it first
 * registers a maximum-importance channel with lights and vibration.
 */
package com.belnezo.spoz.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belnezo.spoz.R;

public class NotificationHelper {

    public static void show(Context context, String msg) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.ideabus.spoz.multiplayer", context.getString(R.string.spoz_app_name), NotificationManager.IMPORTANCE_MAX);
            channel.setDescription(msg);
            channel.enableLights(true);
            // Timings are in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // create notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.mipmap.ic_spoz_launcher)
                .setContentTitle(context.getString(R.string.spoz_app_name))
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setLocalOnly(true);

        // Because the tag and id are fixed, each call replaces the notification from the previous
        // call instead of adding another.
        if (null != notificationManager)
            notificationManager.notify("com.ideabus.spoz.multiplayer", 567890, builder.build());
    }
}
