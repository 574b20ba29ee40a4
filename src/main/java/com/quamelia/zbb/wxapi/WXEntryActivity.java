/*
 * WeChat SDK entry point: onCreate hands the launching intent to the API, which calls onResp, and
 * the activity then closes. Sign-in answers save the code and open MainActivity, while share
 * answers log a stats event and show a toast.
 */
package com.quamelia.zbb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.quamelia.dzzf.R;
import com.quamelia.zbb.AppContext;
import com.quamelia.zbb.activity.MainActivity;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.helper.WxApiHelper;
import com.quamelia.zbb.util.StatsUtils;

/**
 * Receives WeChat's answers to sign-in and share requests.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The page being shared, and where to: 1 Moments, 2 a friend. */
    public static String shareUrl;
    /**
     * These fields are static and set from outside; in this class they are read only for the share
     * stats event.
     */
    public static int shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiHelper.createApi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Any sign-in answer other than OK, whether a cancel or a denial, shows the cancelled
            // message.
            if (resp.errCode == BaseResp.ERR_OK) {
                UserManager.saveUser(((SendAuth.Resp) resp).code);
                startActivity(new Intent(this, MainActivity.class));
            } else {
                toast(R.string.login_cancelled);
            }
        } else if (resp.errCode == BaseResp.ERR_OK) {
            StatsUtils.onEvent(this, "share_success_" + shareType + " " + shareUrl);
            toast(R.string.share_success);
        } else {
            toast(R.string.share_failed);
        }
    }

    private void toast(int message) {
        // Uses the application context because this activity has already finished.
        Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
