// Replacement of the Play APK-expansion downloader library (served by no registry): only the
// members that the project calls.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download's notification: its state as text, opening the client's PendingIntent.
 */
public class V14CustomNotification {
    static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "downloader";

    /** Set once a download has completed. */
    public static boolean downloadFinished = false;

    static void show(Context context, PendingIntent contentIntent, int state) {
        if (state == IDownloaderClient.STATE_COMPLETED) {
            downloadFinished = true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Text only here; the real notification also shows a progress bar and time left.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(Helpers.getDownloaderStringFromState(state))
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
