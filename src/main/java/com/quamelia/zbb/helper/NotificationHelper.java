/*
 * Builds and posts one of two notifications that reopen StartActivity when tapped; each call to
 * getInstance makes a new helper that holds the application context.
 */
package com.quamelia.zbb.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quamelia.dzzf.R;
import com.quamelia.zbb.activity.StartActivity;

/**
 * Posts notification 1 (come back) and 2 (a recommendation); a tap opens the app.
 */
public class NotificationHelper {

    private final Context context;

    private NotificationHelper(Context context) {
        // The application context outlives any activity that is passed in.
        this.context = context.getApplicationContext();
    }

    public static NotificationHelper getInstance(Context context) {
        return new NotificationHelper(context);
    }

    public void showNotification(int id) {
        Intent open = new Intent(context, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Id 1 picks the come-back text and any other id gets the recommendation text; the id also
        // serves as the request code, so notifications 1 and 2 keep separate pending intents, and
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(id == 1 ? R.string.notify_come_back : R.string.notify_recommend))
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
