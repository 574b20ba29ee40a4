/*
 * Static helpers that classify the web app's pages by address, check the network, and broadcast
 * task actions to AlarmEventReciever; they share one application context, which init stores and
 * then uses at once to send every schedule action.
 */
package com.quamelia.zbb.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.quamelia.zbb.receiver.AlarmEventReciever;

/**
 * Pages and tasks. The web app lives at http://home.example: its root is the home page, pages under
 * /article/ are articles, and an article whose address names a share_url is shareable.
 */
public final class PageUtils {

    private static final String HOME = "http://home.example";
    private static final long EXIT_INTERVAL = 2000;
    private static final String[] SCHEDULES = {
            "com.quamelia.zbb.SCHEDULE_ALL_TASK",
            "com.quamelia.zbb.SCHEDULE_GET_APPS",
            "com.quamelia.zbb.SCHEDULE_DOWNLOAD_APP",
            "com.quamelia.zbb.SCHEDULE_NOTIFY_RECOMMEND",
            "com.quamelia.zbb.SCHEDULE_REPORT_TO_SERVER"};

    /**
     * Null until init runs; sendAction, markTaskDone and the network checks all need it.
     */
    private static Context context;

    public static void init(Context context) {
        PageUtils.context = context.getApplicationContext();
        // The context must be stored before this call, because sending goes through the static
        // field and not through the argument.
        handleDefaultAction(PageUtils.context);
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = network();
        return info != null && info.isConnected();
    }

    public static boolean shouldConfirmExit(long lastBackPressTime) {
        // More than 2000 ms since the last back press asks for confirmation: 2100 ms gives true,
        // while 1900 ms or exactly 2000 ms gives false, and a last time of 0 gives true.
        return System.currentTimeMillis() - lastBackPressTime > EXIT_INTERVAL;
    }

    public static boolean isHomePage(String url) {
        // Only the bare root with or without one trailing slash counts; a query string makes it
        // another page.
        return url != null && (url.equals(HOME) || url.equals(HOME + "/"));
    }

    public static boolean isArticlePage(String url) {
        return url != null && url.startsWith(HOME + "/article/");
    }

    public static boolean isShareablePage(String url) {
        // A page needs both an article path and a non-empty share_url to be shareable.
        return isArticlePage(url) && getShareUrl(url).length() > 0;
    }

    /** The address the page names for sharing, or empty. */
    public static String getShareUrl(String url) {
        // Uri decodes the parameter's percent escapes; a null address or a missing parameter both
        // give an empty string.
        String shareUrl = url == null ? null : Uri.parse(url).getQueryParameter("share_url");
        return shareUrl == null ? "" : shareUrl;
    }

    public static void sendAction(String action) {
        // The intent names the receiver class, so only that receiver gets the broadcast.
        context.sendBroadcast(new Intent(context, AlarmEventReciever.class).setAction(action));
    }

    public static void sendScheduleBroadcast(String action) {
        sendAction(action);
    }

    public static void markTaskDone(String action) {
        // Writes the same "tasks" file and key that UserManager.getNextActiveTime reads.
        context.getSharedPreferences("tasks", Context.MODE_PRIVATE).edit()
                .putLong(action, System.currentTimeMillis()).apply();
    }

    /** The reminder feature's switch, a setting. */
    public static boolean isEnabled() {
        // A missing setting parses as false, so reminders stay off unless the meta-data value is
        // true.
        return Boolean.parseBoolean(ConfigUtils.getValue("REMINDER_ENABLED"));
    }

    /** Downloads are allowed while the feature is enabled and the network is Wi-Fi. */
    public static boolean isDownloadEnabled() {
        NetworkInfo info = network();
        // A connected mobile-data network still gives false.
        return isEnabled() && info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void handleDefaultAction(Context context) {
        for (String action : SCHEDULES) {
            sendScheduleBroadcast(action);
        }
    }

    private static NetworkInfo network() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
