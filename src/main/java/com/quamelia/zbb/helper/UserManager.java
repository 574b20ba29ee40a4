/*
 * Static accessors over three preference files: "user" holds the sign-in code and the last
 * version-check time, "apk" holds the update the server offers, and "tasks" holds each task's last
 * run, which PageUtils.markTaskDone writes and getNextActiveTime reads.
 */
package com.quamelia.zbb.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamelia.zbb.AppContext;
import com.quamelia.zbb.model.ApkInfo;
import com.quamelia.zbb.util.UpdateChecker;

/**
 * The signed-in user, the saved update and the tasks' times, kept in SharedPreferences.
 */
public final class UserManager {

    /**
     * 3,600,000 ms, which makes DAY 86,400,000 ms.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    private static SharedPreferences prefs(String name) {
        return AppContext.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The WeChat sign-in code of the signed-in user, or null. */
    public static String loadUser() {
        return prefs("user").getString("code", null);
    }

    public static boolean isLoggedIn() {
        return loadUser() != null;
    }

    public static void saveUser(String code) {
        prefs("user").edit().putString("code", code).apply();
    }

    public static void clearUser() {
        // Clears the whole "user" file, so last_version_check goes too and the next
        // shouldCheckVersion returns true.
        prefs("user").edit().clear().apply();
    }

    /** True once a day; the check is counted as done from then. */
    public static boolean shouldCheckVersion() {
        long now = System.currentTimeMillis();
        // A missing time reads as 0, so the first call ever passes; a check 23 hours ago gives
        // false, while one 25 hours ago gives true and stores the current time.
        if (now - prefs("user").getLong("last_version_check", 0) < DAY) {
            return false;
        }
        prefs("user").edit().putLong("last_version_check", now).apply();
        return true;
    }

    public static ApkInfo getApkInfo() {
        SharedPreferences p = prefs("apk");
        ApkInfo info = new ApkInfo();
        info.path = p.getString("path", null);
        info.versionCode = p.getInt("versionCode", 0);
        info.remark = p.getString("remark", null);
        info.md5 = p.getString("md5", null);
        // needDownload is worked out on each read from the installed version code, and saveApkInfo
        // does not store it.
        info.needDownload = info.versionCode <= UpdateChecker.getVersionCode();
        return info;
    }

    public static void saveApkInfo(ApkInfo info) {
        prefs("apk").edit().putString("path", info.path).putInt("versionCode", info.versionCode)
                .putString("remark", info.remark).putString("md5", info.md5).apply();
    }

    /** The task's last run (else now) plus its interval: a day to come back, six hours for the others. */
    public static long getNextActiveTime(String action) {
        long interval = action.equals("com.quamelia.zbb.COME_NI_NOTIFICATION") ? DAY : 6 * HOUR;
        // A come-back task last run at T is next due at T + 86,400,000; with no record, the result
        // is the current time plus the interval.
        return prefs("tasks").getLong(action, System.currentTimeMillis()) + interval;
    }
}
