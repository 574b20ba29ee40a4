/*
 * Entry screen that either forwards a logged-in user to MainActivity or offers WeChat login.
 * onCreate may start the version-check service, initialises PageUtils and creates the WeChat API.
 * onResume reloads the user and, if logged in, hides the button and opens MainActivity after 1200
 * ms. A click only sends the login request through wxApi when the network is available.
 */
package com.quamelia.zbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.quamelia.dzzf.R;
import com.quamelia.zbb.AppContext;
import com.quamelia.zbb.cache.CacheManager;
import com.quamelia.zbb.util.PageUtils;
import com.quamelia.zbb.util.StatsUtils;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.helper.WxApiHelper;
import com.quamelia.zbb.service.CheckNewVersionService;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = StartActivity.class.getSimpleName();
    @Bind(R.id.login_with_wechat_bt)
    Button mLoginWithWechat;
    private IWXAPI wxApi;
    private long lastBackPressTime;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);

        // The service is started only when UserManager.shouldCheckVersion says so.
        if (UserManager.shouldCheckVersion()) startService(new Intent(this, CheckNewVersionService.class));

        // PageUtils is initialised here, before its later use in onClick and onBackPressed.
        PageUtils.init(getApplicationContext());

        //Create wechat api
        wxApi = WxApiHelper.createApi(this);

        if (!UserManager.isLoggedIn()) {//未登录
            // A user already logged in at creation never gets a click listener; onResume hides the
            // button for them instead.
            mLoginWithWechat.setOnClickListener(this);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        CacheManager.check();

        // loadUser runs on every resume before the login check, so a login finished while the
        // activity was paused is picked up on return.
        UserManager.loadUser();


        if (UserManager.isLoggedIn()) {
            mLoginWithWechat.setVisibility(View.GONE);
            StatsUtils.trackAutoLogin();
            mLoginWithWechat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    // The activity finishes after starting MainActivity, so back from there does
                    // not land on this screen.
                    finish();
                }
            }, 1200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginWithWechat.destroyDrawingCache();
        mLoginWithWechat=null;
    }

    @Override
    public void onClick(final View v) {
        if (!PageUtils.isNetworkAvailable()) {
            Toast.makeText(
                    AppContext.getInstance(),
                    getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Requests user-info scope. The fixed state value travels with the request and comes
            // back with the login response.
            req.scope = "snsapi_userinfo";
            req.state = "zbb_login";
            wxApi.sendReq(req);
        }
    }


    @Override
    public void onBackPressed() {
        // Same two-press exit as MainActivity, but nothing is sent before the process ends.
        if (PageUtils.shouldConfirmExit(lastBackPressTime)) {
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
}
