/*
 * Robolectric tests of the launch screen and of WeChat sign-in through the stubbed WXAPIFactory.
 * One test saves a user before StartActivity is set up, then expects the WeChat button hidden,
 * CheckNewVersionService started, and MainActivity opened only after a delay while the start
 * screen finishes. The other clicks the button offline and then online, reads the request the stub
 * recorded, and feeds the answer intent the stub started into WXEntryActivity, once as a success
 * and once as a user cancel. WXAPIFactory.sent is static and shared by every test, so requests are
 * found by the size the list had before the click.
 */
package com.quamelia.zbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.quamelia.dzzf.R;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.service.CheckNewVersionService;
import com.quamelia.zbb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start the app, sign in with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signedInUserGoesToMainScreenAndVersionIsChecked() {
        // This must come before setupActivity, because the button is already hidden right after
        // setup.
        UserManager.saveUser("code");
        StartActivity start = Robolectric.setupActivity(StartActivity.class);

        assertEquals(View.GONE, start.mLoginWithWechat.getVisibility());
        assertEquals(CheckNewVersionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The two idle steps bound the delay: nothing has started at 1100 ms and MainActivity has
        // by 1200 ms, so the wait lies in (1100, 1200] ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void signInWithWeChat() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.VISIBLE, start.mLoginWithWechat.getVisibility());
        int sent = WXAPIFactory.sent.size();

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network reads as offline; the original is kept so it can be restored
        // before the second click.
        shadowOf(cm).setActiveNetworkInfo(null);
        start.mLoginWithWechat.performClick();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, WXAPIFactory.sent.size());

        shadowOf(cm).setActiveNetworkInfo(network);
        start.mLoginWithWechat.performClick();
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sent.get(sent);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("zbb_login", req.state);

        // WeChat answers the package's .wxapi.WXEntryActivity
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The answer names the package plus .wxapi.WXEntryActivity; a set targetActivity shows the
        // manifest resolves that name as an alias of WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(UserManager.isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // a cancelled answer leaves the user signed out and says so
        UserManager.clearUser();
        // The same answer intent is reused: this extra replaces ERR_OK, and the stub's
        // handleIntent copies it into errCode.
        answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
        entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertFalse(UserManager.isLoggedIn());
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
        assertEquals(app.getString(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());
    }
}
