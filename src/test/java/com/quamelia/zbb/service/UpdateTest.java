/*
 * Robolectric tests of the update flow against a local HttpServer: /app.apk returns the package
 * bytes, and any other path returns the JSON held in version. The handler reads that JSON on each
 * request, so a test may edit it before a check. serve points the app's VERSION_URL meta-data at
 * the server. checkVersion runs CheckNewVersionService on the test thread. updateDialogAfterResume
 * stops the server, builds a fresh MainActivity and waits for the update dialog. Results are read
 * from the file at UpdateChecker.getApkFilePath and from UserManager.getApkInfo.
 */
package com.quamelia.zbb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quamelia.zbb.activity.MainActivity;
import com.quamelia.zbb.activity.StartActivity;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.util.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/** Updates: the version check, the download with its MD5 check, and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    static final byte[] APK = "a new package".getBytes();
    /**
     * This is the digest the version JSON announces; the download must match it to be kept.
     */
    static final String APK_MD5 = "5b9637b3b310700c88fc2d8339553b52";

    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    ActivityController<MainActivity> main;
    String version;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 takes
        // the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/app.apk") ? APK : version.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("VERSION_URL", address + "/version");
        // The JSON gives the package's location, version code 2, the dialog message and the MD5.
        version = "{\"path\":\"" + address + "/app.apk\",\"code\":2,\"remark\":\"Faster\",\"md5\":\"" + APK_MD5 + "\"}";
    }

    @After
    public void stop() {
        server.stop(0);
        // stop is also called by updateDialogAfterResume, so the server is down and any earlier
        // MainActivity is destroyed before a new one is built.
        if (main != null) {
            main.destroy();
        }
    }

    /** Starts the app, which asks for the check, and runs the service as the system would. */
    void checkVersion() {
        // The started service is only recorded; building it and calling onHandleIntent here makes
        // the download finish before the asserts.
        Intent intent = shadowOf(Robolectric.setupActivity(StartActivity.class)).getNextStartedService();
        Robolectric.buildService(CheckNewVersionService.class, intent).create().get().onHandleIntent(intent);
    }

    AlertDialog updateDialogAfterResume() {
        // Clears the last dialog, so one shown by an earlier MainActivity can't be returned.
        ShadowAlertDialog.reset();
        stop();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // After 3900 ms there is no dialog and 100 ms later there is, so it must appear in (3900,
        // 4000] ms; null is returned when none appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateTheApp() throws Exception {
        checkVersion();
        File apk = new File(UpdateChecker.getApkFilePath());
        assertTrue(java.util.Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
        // Version code 2 comes from the served JSON.
        assertEquals(2, UserManager.getApkInfo().versionCode);

        AlertDialog dialog = updateDialogAfterResume();
        assertEquals("Faster", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts a view of the downloaded file's file: Uri with the
        // package-archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());

        dialog = updateDialogAfterResume();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongMd5IsDeletedAndMissingMd5Accepted() {
        // With a wrong announced MD5 the download is deleted and the stored version code stays 0.
        version = version.replace(APK_MD5, "0123");
        checkVersion();
        assertFalse(new File(UpdateChecker.getApkFilePath()).exists());
        assertEquals(0, UserManager.getApkInfo().versionCode);

        // With the md5 field removed entirely, the check accepts the download and stores code 2.
        version = version.replace(",\"md5\":\"0123\"", "");
        Intent intent = new Intent(app, CheckNewVersionService.class);
        Robolectric.buildService(CheckNewVersionService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(2, UserManager.getApkInfo().versionCode);
    }

    @Test
    public void unreachableServerChangesNothing() {
        // Stopping the server first makes every request fail: no file is written, needDownload
        // stays true and no dialog appears.
        server.stop(0);
        checkVersion();
        assertFalse(new File(UpdateChecker.getApkFilePath()).exists());
        assertTrue(UserManager.getApkInfo().needDownload);
        assertEquals(null, updateDialogAfterResume());
    }
}
