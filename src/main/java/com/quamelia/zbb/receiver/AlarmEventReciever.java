/*
 * Handles the app's scheduled broadcasts: it takes the shared wake lock, then routes by action
 * string. The notification action shows a notification in the background, RECOMMENDATION actions
 * are forwarded to RecommendationService, and SCHEDULE actions arm the next alarm through
 * scheduleAlarm, which targets this same receiver. Each task therefore loops as alarm, work,
 * SCHEDULE broadcast, new alarm. Every branch either releases the lock itself or leaves that to
 * the service it starts.
 */
package com.quamelia.zbb.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.quamelia.dzzf.R;
import com.quamelia.zbb.helper.NotificationHelper;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.helper.WakeLockManager;
import com.quamelia.zbb.service.RecommendationService;
import com.quamelia.zbb.util.PageUtils;
import com.quamelia.zbb.util.UpdateChecker;

/**
 * Alarm Broadcast Receiver
 */
public class AlarmEventReciever extends BroadcastReceiver {

    static final String TAG = AlarmEventReciever.class.getSimpleName();
    /**
     * Set by onReceive so that scheduleAlarm and the background task can reach it; it must be set
     * before either of them runs.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        //Acquire the lock
        WakeLockManager wlmgr = WakeLockManager.getInstance();
        // The lock is taken before any branch so the device stays awake until the branch, its
        // background task or RecommendationService releases it.
        if (null != wlmgr.wakeLock) {
            wlmgr.wakeLock.acquire();
        }

        this.context = context;

        String action = intent.getAction();
        if (action.equals("com.quamelia.zbb.COME_NI_NOTIFICATION")) {
            if (PageUtils.isEnabled()) {
                // The work runs off the main thread, and the lock is released inside the task. If
                // the app is in the foreground, nothing is shown and no next alarm is requested.
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        if (!UpdateChecker.isAppOnForeground(AlarmEventReciever.this.context)) {
                            NotificationHelper.getInstance(AlarmEventReciever.this.context).showNotification(1);
                            PageUtils.markTaskDone("com.quamelia.zbb.COME_NI_NOTIFICATION");
                            PageUtils.sendScheduleBroadcast("com.quamelia.zbb.SCHEDULE_COME_NI_NOTIFICATION");
                        }

                        WakeLockManager.getInstance().release();
                        return null;
                    }
                }.execute();
            } else {
                WakeLockManager.getInstance().release();
            }

        } else if (action.startsWith("com.quamelia.zbb.RECOMMENDATION")) {
            // No release here: the wake lock stays held, and RecommendationService releases it
            // after handling the action.
            Intent i = new Intent(context, RecommendationService.class);
            i.setAction(action);
            context.startService(i);

        } else if (action.startsWith("com.quamelia.zbb.SCHEDULE")) {
            // Each SCHEDULE action maps to the task action whose alarm is armed; SCHEDULE_ALL_TASK
            // arms only the notification alarm. An unrecognised SCHEDULE action arms nothing but
            // still releases the lock.
            if (action.equals("com.quamelia.zbb.SCHEDULE_ALL_TASK")) {
                scheduleAlarm("com.quamelia.zbb.COME_NI_NOTIFICATION");
            } else if (action.equals("com.quamelia.zbb.SCHEDULE_GET_APPS")) {
                scheduleAlarm("com.quamelia.zbb.RECOMMENDATION_GET_APP");
            } else if (action.equals("com.quamelia.zbb.SCHEDULE_DOWNLOAD_APP")) {
                scheduleAlarm("com.quamelia.zbb.RECOMMENDATION_DOWNLOAD_APP");
            } else if (action.equals("com.quamelia.zbb.SCHEDULE_NOTIFY_RECOMMEND")) {
                scheduleAlarm("com.quamelia.zbb.RECOMMENDATION_RECOMMEND_APP");
            } else if (action.equals("com.quamelia.zbb.SCHEDULE_REPORT_TO_SERVER")) {
                scheduleAlarm("com.quamelia.zbb.RECOMMENDATION_TRACK");
            } else if (action.equals("com.quamelia.zbb.SCHEDULE_COME_NI_NOTIFICATION")) {
                scheduleAlarm("com.quamelia.zbb.COME_NI_NOTIFICATION");
            }

            WakeLockManager.getInstance().release();

        } else {
            PageUtils.handleDefaultAction(context);
            WakeLockManager.getInstance().release();
        }
    }

    /**
     * Arms a one-shot RTC wakeup alarm that rebroadcasts intentAction to this receiver. All alarms
     * share request code R.string.app_name with FLAG_UPDATE_CURRENT, but PendingIntent matching
     * includes the action, so each action keeps its own alarm and re-arming it replaces the
     * earlier one.
     */
    private void scheduleAlarm(String intentAction) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmEventReciever.class);
        alarmIntent.setAction(intentAction);
        alarmIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, R.string.app_name, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The time is wall-clock milliseconds, compared with currentTimeMillis. An alarm is set
        // unless the time has passed and the task is get, download or track. For example, a past
        // GET_APP time with the feature disabled sets nothing, while a past RECOMMEND_APP time is
        // always set and fires at once.
        long nextActiveTime = UserManager.getNextActiveTime(intentAction);

        // Expired get/download/track tasks are only rescheduled while the feature is enabled
        if (!(nextActiveTime < System.currentTimeMillis() && (intentAction.equals("com.quamelia.zbb.RECOMMENDATION_GET_APP") || intentAction.equals("com.quamelia.zbb.RECOMMENDATION_DOWNLOAD_APP") || intentAction.equals("com.quamelia.zbb.RECOMMENDATION_TRACK"))) ||
                (PageUtils.isEnabled() && (!intentAction.equals("com.quamelia.zbb.RECOMMENDATION_DOWNLOAD_APP") || PageUtils.isDownloadEnabled()))) {
            // From KitKat on, set may be deferred and batched by the system, so setExact keeps the
            // requested trigger time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, nextActiveTime, pendingIntent);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, nextActiveTime, pendingIntent);
            }
        }
    }
}
