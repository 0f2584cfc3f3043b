/*
 * Posts this app's notifications through one shared NotificationManagerCompat built on the
 * application context. showNotification drops the notification when its channel is disabled,
 * otherwise builds an auto-cancelling big-text notification and lets it play sound, vibration and
 * lights only when at least two seconds have passed since the last alerting one, tracked in a
 * static time. The calling and event methods differ only in the channel id they read from string
 * resources.
 */
package com.velvalia.app02hd;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {
    /**
     * Starts at 0, so the first notification posted always alerts.
     */
    private static long lastNotifyTime;

    private static NotificationHelper instance;

    private Context context;
    private NotificationManagerCompat notificationManager;

    private NotificationHelper(Application application) {
        context = application.getApplicationContext();
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Only the first call's application is used; later arguments are ignored.
     */
    public static NotificationHelper getInstance(Application application) {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper(application);
            }
        }
        return instance;
    }

    public boolean areNotificationsEnabled() {
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * The name is used as the channel id; before Android O there are no channels, so this is
     * always true, and on O and later a missing channel counts as disabled.
     */
    public boolean isChannelEnabled(String channelName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationChannel channel = getChannel(channelName);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public NotificationChannel getChannel(String channelName) {
        return notificationManager.getNotificationChannel(channelName);
    }

    public void showNotification(String channelId, String title, String str, android.app.PendingIntent pIntent, int id) {
        long currentTime = System.currentTimeMillis();
        // A disabled channel returns before lastNotifyTime changes, so it does not use up the
        // alert window.
        if (!isChannelEnabled(channelId)) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        builder.setContentText(str);
        builder.setContentIntent(pIntent);
        builder.setWhen(currentTime);
        builder.setTicker(title);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.ntf_alert);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(str);
        builder.setStyle(bigTextStyle);
        builder.setShowWhen(true);

        Notification notification = builder.build();
        notification.flags |= (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
        // Silent unless the window check below passes; e.g. last alert at 10 000 ms: a post at 11
        // 500 stays silent, one at 12 000 alerts and becomes the new reference.
        notification.defaults = 0;
        // Sound, vibration and lights at most once every two seconds
        if (Math.abs(currentTime - lastNotifyTime) >= 2000) {
            notification.defaults = Notification.DEFAULT_ALL;
            lastNotifyTime = currentTime;
        }

        // Posting with an id already shown replaces that notification.
        notificationManager.notify(id, notification);
    }

    public void showCallingNotification(String str, android.app.PendingIntent pIntent, int id) {
        // The channel id comes from the same string resource that FcmService checks before
        // choosing the calling path.
        showNotification(context.getString(R.string.notify_channel_calling), context.getString(R.string.app_name), str, pIntent, id);
    }

    public void showEventNotification(String str, android.app.PendingIntent pIntent, int id) {
        showNotification(context.getString(R.string.notify_channel_event), context.getString(R.string.app_name), str, pIntent, id);
    }
}
