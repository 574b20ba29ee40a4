/*
 * Robolectric tests of the reminder alarms, the come-back notification and the recommendation
 * tasks, driven by broadcasts sent the way the system would send them. The helpers share one
 * ShadowAlarmManager and NotificationManager. receive sends an action and drains the main looper,
 * clearAlarms empties the schedule, and alarmFor looks an alarm up by action. setting and
 * inBackground change the REMINDER_ENABLED meta-data and the reported process importance before a
 * broadcast. Last-done times live in the "tasks" preferences under PREFIX plus the task name, and
 * each test checks the trigger time that is scheduled again from them.
 */
package com.quamelia.zbb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quamelia.zbb.activity.StartActivity;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.helper.WakeLockManager;
import com.quamelia.zbb.receiver.AlarmEventReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reminders: alarms, RecommendationService and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * The prefix is shared by the broadcast actions and by the keys in the "tasks" preferences.
     */
    static final String PREFIX = "com.quamelia.zbb.";
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** The system delivers an action to the receiver that the manifest registers. */
    void receive(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        // Idling the paused main looper runs the receivers, so callers can assert on their effects
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clearAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Cancelling through the real AlarmManager with each alarm's PendingIntent takes it
            // off the shadow's list; the list is then checked empty, so later lookups see only new
            // schedules.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    Long alarmFor(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The lookup matches on the saved intent's action and the first match wins; it returns
            // null when nothing matches, so assertNull means "not scheduled".
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(PREFIX + action)) {
                return alarm.triggerAtTime;
            }
        }
        return null;
    }

    void setting(String value) {
        // Rewrites the REMINDER_ENABLED meta-data of the app's package info; with "false" the
        // tests expect no come-back notification and no GET_APP alarm.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("REMINDER_ENABLED", value);
    }

    void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Reports the package's only running process as background; notification 1 is expected
        // only after this has been called.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * PendingIntent.send throws a checked exception when the intent was cancelled; the tap must
     * start StartActivity.
     */
    void tapOpensTheApp(int id) throws Exception {
        Notification notification = shadowOf(notifications).getNotification(id);
        notification.contentIntent.send();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remindersAndRecommendations() throws Exception {
        // the first start and a reboot schedule every task
        shadowOf(Looper.getMainLooper()).idle();
        // Five alarms after the first start, and five again after clearing them and delivering a
        // boot broadcast.
        assertEquals(5, alarms.getScheduledAlarms().size());
        clearAlarms();
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(5, alarms.getScheduledAlarms().size());

        // come back: posted while the app is not in front, then done and scheduled again;
        // each alarm keeps the device awake until its background task has run
        List<Runnable> tasks = new ArrayList<>();
        // Each AsyncTask body is queued instead of run, so the wake lock can be seen held and
        // notification 1 still absent until the test runs the task itself.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Two passes: inBackground is called only at the end of the first, so only the second runs
        // with the process reported as background, after which notification 1 must exist.
        for (int alarm = 0; alarm < 2; alarm++) {
            receive(PREFIX + "COME_NI_NOTIFICATION");
            assertTrue(WakeLockManager.getInstance().wakeLock.isHeld());
            assertNull(shadowOf(notifications).getNotification(1));
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(WakeLockManager.getInstance().wakeLock.isHeld());
            inBackground();
        }
        tapOpensTheApp(1);
        // This is the task's last-done time (0 if it is absent); the new alarm must fire exactly
        // one day later, at done + 86,400,000 ms.
        long done = app.getSharedPreferences("tasks", 0).getLong(PREFIX + "COME_NI_NOTIFICATION", 0);
        assertEquals(done + 24 * 60 * 60 * 1000, (long) alarmFor("COME_NI_NOTIFICATION"));

        // each recommendation task runs in the service, which schedules it again
        for (String task : new String[] {"GET_APP", "DOWNLOAD_APP", "RECOMMEND_APP", "TRACK"}) {
            clearAlarms();
            receive(PREFIX + "RECOMMENDATION_" + task);
            // A started service is only recorded, not run, so the test builds
            // RecommendationService itself and calls onHandleIntent on this thread.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(RecommendationService.class.getName(), started.getComponent().getClassName());
            new RecommendationService().onHandleIntent(started);
            shadowOf(Looper.getMainLooper()).idle();
            // The new alarm must equal UserManager.getNextActiveTime for the same key.
            assertEquals(UserManager.getNextActiveTime(PREFIX + "RECOMMENDATION_" + task), (long) alarmFor("RECOMMENDATION_" + task));
        }
        // Notification 2 must exist after the recommendation runs, and tapping it also opens
        // StartActivity.
        tapOpensTheApp(2);
    }

    @Test
    public void expiredTasksFollowTheSwitchAndTheNetwork() {
        setting("false");
        // AsyncTask bodies run inline, so each receive finishes its work before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        inBackground();
        receive(PREFIX + "COME_NI_NOTIFICATION");
        assertNull(shadowOf(notifications).getNotification(1));

        // A stored time of 0 makes these tasks expired; commit writes synchronously, so the next
        // broadcasts see the values.
        app.getSharedPreferences("tasks", 0).edit().putLong(PREFIX + "RECOMMENDATION_GET_APP", 0)
                .putLong(PREFIX + "RECOMMENDATION_DOWNLOAD_APP", 0).putLong(PREFIX + "COME_NI_NOTIFICATION", 0).commit();
        clearAlarms();
        receive(PREFIX + "SCHEDULE_GET_APPS");
        receive(PREFIX + "SCHEDULE_COME_NI_NOTIFICATION");
        // With the switch off, GET_APP gets no alarm while the come-back alarm is still set.
        assertNull(alarmFor("RECOMMENDATION_GET_APP"));
        assertNotNull(alarmFor("COME_NI_NOTIFICATION"));

        setting("true");
        receive(PREFIX + "SCHEDULE_GET_APPS");
        receive(PREFIX + "SCHEDULE_DOWNLOAD_APP");
        assertNotNull(alarmFor("RECOMMENDATION_GET_APP"));
        // With the switch on, DOWNLOAD_APP still gets no alarm on the starting network; only after
        // a connected Wi-Fi network is set does it get one.
        assertNull(alarmFor("RECOMMENDATION_DOWNLOAD_APP"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receive(PREFIX + "SCHEDULE_DOWNLOAD_APP");
        // 6 × 60 × 60 × 1000 = 21,600,000 ms is the exact trigger time expected for the expired
        // DOWNLOAD_APP task.
        assertEquals(6 * 60 * 60 * 1000L, (long) alarmFor("RECOMMENDATION_DOWNLOAD_APP"));
    }
}
