/*
 * Gathers what the update flow needs: the version URL setting, the package file's place in
 * app-specific external storage, the installed version code, a comparison of the two, and whether
 * the app's process is in the foreground.
 */
package com.quamelia.zbb.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quamelia.zbb.AppContext;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.model.ApkInfo;

import java.io.File;
import java.util.List;

public final class UpdateChecker {

    public static String getVersionUrl() {
        return ConfigUtils.getValue("VERSION_URL");
    }

    /** Where the downloaded package is kept, readable by the package installer. */
    public static String getApkFilePath() {
        return new File(AppContext.getInstance().getExternalFilesDir(null), "update.apk").getPath();
    }

    /** A downloaded package newer than the installed app. */
    public static boolean hasNewVersion() {
        ApkInfo info = UserManager.getApkInfo();
        // Both must hold: the saved version code is above the installed one, and the file exists;
        // for example, saved 12, installed 11 and the file present gives true.
        return info.versionCode > getVersionCode() && new File(getApkFilePath()).exists();
    }

    public static int getVersionCode() {
        Context context = AppContext.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package reads as version 0, so any saved version counts as newer.
            return 0;
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches the process by package name and requires foreground importance; a null
                // process list gives false.
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
