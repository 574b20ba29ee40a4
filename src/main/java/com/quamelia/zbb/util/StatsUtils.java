/*
 * Writes usage events to the Android log under the class's simple name; resume and pause log the
 * screen's class name.
 */
package com.quamelia.zbb.util;

import android.content.Context;
import android.util.Log;

/**
 * Usage statistics. No analytics service is named, so each event is a log line.
 */
public final class StatsUtils {

    private static final String TAG = StatsUtils.class.getSimpleName();

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String id) {
        // The context is not used; only the event id is logged.
        Log.i(TAG, "event " + id);
    }

    public static void trackAutoLogin() {
        Log.i(TAG, "auto login");
    }
}
