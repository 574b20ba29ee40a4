/*
 * Robolectric tests that drive MainActivity through its real WebContainer while playing the web
 * engine by hand. They call the WebViewClient and WebChromeClient callbacks directly, push history
 * entries, fake the network state, key presses and touches, and serve a share picture from a local
 * HTTP server. JUnit makes a new instance for each test, so the activity built in the field
 * initialisers is fresh each time and is destroyed afterwards.
 */
package com.quamelia.zbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.quamelia.dzzf.R;
import com.quamelia.zbb.helper.JsBridge;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.util.PageUtils;
import com.quamelia.zbb.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quamelia.zbb.view.WebContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.security.Permission;

/** The main screen: browse, go back and exit, open a page from outside, share, log out, upload a file. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final String HOME = "http://home.example";
    static final String ARTICLE = HOME + "/article/1";
    /**
     * Its share_url parameter makes it shareable; ARTICLE has none, so it is an article that
     * cannot be shared.
     */
    static final String SHAREABLE = ARTICLE + "?share_url=http%3A%2F%2Fhome.example%2Fs%2F1";

    /**
     * setup() runs create, start and resume and makes the screen visible; tests that rebuild the
     * activity replace controller, so close destroys the live one.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    /**
     * Captured from the first activity; after recreation, the new container must be read from
     * controller.get().
     */
    WebContainer web = main.mWebContainer;

    @After
    public void close() {
        // the local broadcasts outlive a test: its screen must be gone
        controller.destroy();
    }

    /** Plays the web engine's part: a page loads, names its title and finishes. */
    void open(String url, String title) {
        // The shadow WebView only records the address, so the callbacks below stand in for the
        // actual load.
        web.loadUrl(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // Between start and finish, the loading view covers the page.
        assertTrue(shown(main.mLoadingView) && !shown(web));
        if (title != null) {
            // A null title skips this step, which leaves no title cached for the address.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        }
        client.onPageFinished(web, url);
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    void pressBack() {
        // A whole press, down then up, as the system delivers it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browseThePages() {
        // The start-up load is the home page.
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        open(HOME, null);
        // Home shows the header but neither a back nor a share button.
        assertTrue(shown(web) && !shown(main.mLoadingView) && shown(main.mHeaderOfArticle));
        assertFalse(shown(main.mBackButton) || shown(main.mShareButton));

        open(ARTICLE, "An article");
        // An article gets the back button and the title cached for its address, but no share
        // buttons until it names a share_url.
        assertTrue(shown(main.mHeaderOfArticle) && shown(main.mBackButton));
        assertFalse(shown(main.mShareButtongTopRight) || shown(main.mShareButton));
        assertEquals("An article", main.mTitle.getText().toString());

        open(SHAREABLE, "Shareable");
        // Both share buttons appear, the top-right one and the floating one.
        assertTrue(shown(main.mBackButton) && shown(main.mShareButtongTopRight) && shown(main.mShareButton));

        open(HOME + "/other", null);
        // A page that is neither home nor an article hides the header.
        assertFalse(shown(main.mHeaderOfArticle));

        // a failed load shows the failure view; a tap on it asks for the page again
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", ARTICLE);
        assertTrue(shown(main.mLoadingFailView) && !shown(web) && !shown(main.mLoadingView));
        // Loading another address first shows that the retry asks for the failing address and not
        // the last one loaded.
        web.loadUrl(HOME);
        main.mLoadingFailView.performClick();
        assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());

        // no network: a finished page shows the failure view too
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // With no active network, finishing the page shows the failure view even though no error
        // was reported.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(HOME, null);
        assertTrue(shown(main.mLoadingFailView) && !shown(web));
    }

    @Test
    public void lastUrlSurvivesRecreation() {
        open(ARTICLE, null);
        // Recreation reloads the last page into the new activity's container instead of going
        // home.
        controller.recreate();
        assertEquals(ARTICLE, shadowOf(controller.get().mWebContainer).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackThenHomeThenExits() {
        open(ARTICLE, null);
        shadowOf(web).setCanGoBack(true);
        // With history, the on-screen back button goes back in the WebView.
        main.mBackButton.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        // Without history, back on a non-home page loads home.
        pressBack();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());

        open(HOME, null);
        pressBack();
        // The first back press on home only warns with a toast, and the screen stays.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager manager = System.getSecurityManager();
        // The second press calls System.exit(0); this manager turns that into an exception so the
        // test JVM keeps running, and it allows every other permission, including restoring the
        // old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Pressed again within 2000 ms, so the app exits.
            pressBack();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(manager);
        }
        assertTrue(main.isFinishing());
        // Still one toast, because the second press showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        // Exiting also sent the come-back notification action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.quamelia.zbb.COME_NI_NOTIFICATION".equals(i.getAction())));
    }

    @Test
    public void longSwipeGoesBackAndForward() {
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(ARTICLE);
        // History is HOME, then ARTICLE. A 300 px swipe to the right does nothing, a 500 px one
        // goes back, and a 500 px swipe to the left goes forward, so the threshold lies between
        // 300 and 500 px.
        swipe(100, 400);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        swipe(100, 600);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        swipe(600, 100);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    void swipe(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down and up come 100 ms apart at the same height, with no move events in between.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void jumpToUrlFromOutside() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The field's activity is destroyed first, so only one screen is alive.
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(intent).putExtra("jump_to_url", "https://home.example/article/2")).setup();
        web = controller.get().mWebContainer;
        // An https address in jump_to_url is loaded at creation.
        assertEquals("https://home.example/article/2", shadowOf(web).getLastLoadedUrl());

        controller.newIntent(new Intent(intent).putExtra("jump_to_url", "ftp://home.example/x"));
        // An ftp address is ignored, and the last load stays.
        assertEquals("https://home.example/article/2", shadowOf(web).getLastLoadedUrl());
        controller.newIntent(new Intent(intent).putExtra("jump_to_url", ARTICLE));
        // A new intent with an http address loads it in the running screen.
        assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void uploadAFileFromThePage() throws Exception {
        open(ARTICLE, null);
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // True means the screen takes over the callback and starts a chooser for a result.
        assertTrue(chrome.onShowFileChooser(web, callback, new Chooser()));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("file:///sdcard/picture.png");
        // the engine's part: it reads the chooser's answer
        ClassLoader loader = getClass().getClassLoader();
        // Every call on the statics proxy returns the data of its second argument, taken as the
        // result Intent, and every call on the provider proxy returns the statics; set into
        // WebViewFactory's private field, they answer in place of a real engine.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider$Statics")},
                (proxy, method, args) -> new Uri[] {((Intent) args[1]).getData()});
        Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        provider.set(null, Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider")},
                (proxy, method, args) -> statics));
        try {
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        } finally {
            // Reset so that later tests see no fake provider.
            provider.set(null, null);
        }
        assertEquals(file, chosen[0][0]);

        // a cancelled choice answers nothing to the page, which stays as it is
        chrome.onShowFileChooser(web, callback, new Chooser());
        // Loads another page first, so the unchanged address checked below shows that the cancel
        // reloaded nothing.
        web.loadUrl(HOME);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The callback was answered with null.
        assertEquals(null, chosen[0]);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
    }

    /** The engine's description of the page's file input. */
    static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * The chooser intent the screen starts: any image through GET_CONTENT.
         */
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    @Test
    public void pageRules() {
        assertTrue(PageUtils.isHomePage(HOME + "/") && !PageUtils.isHomePage(ARTICLE));
        assertFalse(PageUtils.isArticlePage(HOME + "/other") || PageUtils.isShareablePage(ARTICLE));
        // 2100 ms ago is past the 2000 ms window, and 1900 ms ago is within it.
        assertTrue(PageUtils.shouldConfirmExit(System.currentTimeMillis() - 2100));
        assertFalse(PageUtils.shouldConfirmExit(System.currentTimeMillis() - 1900));
    }

    @Test
    public void shareAPageToWeChat() throws Exception {
        // A 400×300 red PNG, served from a loopback server; port 0 asks the system for a free
        // port.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The object the page's script reaches as window.android.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
        SendMessageToWX.Req req;
        try {
            // Named before the page loads, so WebClient passes it along with the shareable page.
            bridge.setSharePicture("http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png");
            open(SHAREABLE, "Shareable");

            // a drag moves the floating button, a tap shares
            touch(main.mShareButton, MotionEvent.ACTION_DOWN, 100);
            // A press at 100 followed by a move to 300 is a drag, and it opens no dialog.
            touch(main.mShareButton, MotionEvent.ACTION_MOVE, 300);
            touch(main.mShareButton, MotionEvent.ACTION_UP, 300);
            assertEquals(null, ShadowAlertDialog.getLatestDialog());
            touch(main.mShareButton, MotionEvent.ACTION_DOWN, 100);
            touch(main.mShareButton, MotionEvent.ACTION_UP, 100);
            // Down and up at the same spot is a tap, which opens the target dialog; target 0 is
            // Moments.
            req = share(0);
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("Shareable", req.message.title);
            assertEquals(main.getString(R.string.share_description), req.message.description);
            // The shared address is the decoded share_url, not the page's own address.
            assertEquals("http://home.example/s/1", req.message.mediaObject.webpageUrl);
            // The 120×120 JPEG must fit within 32 KB.
            assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);

            // WeChat's answer
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            // shareUrl holds the page's own address, and shareType 1 stands for Moments.
            assertEquals(SHAREABLE, WXEntryActivity.shareUrl);
            assertEquals(1, WXEntryActivity.shareType);
            assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

            // The top-right button opens the same dialog; target 1 goes to a friend, giving
            // shareType 2.
            main.mShareButtongTopRight.performClick();
            req = share(1);
            assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
            assertEquals(2, WXEntryActivity.shareType);
        } finally {
            server.stop(0);
        }

        // the page's own script, on an article without a share address nor a picture that loads
        open(ARTICLE, "An article");
        // The script's share is a broadcast, delivered once the main looper runs.
        bridge.share();
        shadowOf(Looper.getMainLooper()).idle();
        req = share(0);
        // Without a share_url, the page's own address is shared.
        assertEquals(ARTICLE, req.message.mediaObject.webpageUrl);
        // There is no thumbnail because the picture server has stopped, so the download fails.
        assertEquals(null, req.message.thumbData);
        // An empty picture address gives no thumbnail without any download.
        bridge.setSharePicture("");
        open(SHAREABLE, "Shareable");
        main.mShareButtongTopRight.performClick();
        assertEquals(null, share(0).message.thumbData);
    }

    /** Chooses a target in the share dialog: 0 Moments, 1 a friend. */
    SendMessageToWX.Req share(int target) {
        // Runs posted work so that the dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(target);
        // Clears the recorded dialog so the next lookup sees only a new one.
        ShadowAlertDialog.reset();
        // The last request recorded in WXAPIFactory.sent.
        return (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
    }

    void touch(View view, int action, float at) {
        long now = SystemClock.uptimeMillis();
        // x and y both take the same value.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at, at, 0));
    }

    @Test
    public void logOutFromThePage() {
        UserManager.saveUser("code");
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).logout();
        // Delivers the logout broadcast sent through the bridge.
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out clears the sign-in code, closes the screen, shows a toast, and starts
        // StartActivity, which offers WeChat sign-in again.
        assertFalse(UserManager.isLoggedIn());
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shown(start.mLoginWithWechat));
    }
}
