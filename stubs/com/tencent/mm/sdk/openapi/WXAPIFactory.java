package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the WeChat SDK and app, a sign-in and share service that can't be had here.
 * It keeps every request sent (in {@link #sent}) and answers it as WeChat would: it opens the
 * app's .wxapi.WXEntryActivity with the answer in the extras, which handleIntent reads back.
 * Sign-in succeeds with a fresh code and the request's state; a share succeeds.
 */
public final class WXAPIFactory {

    public static final String EXTRA_COMMAND = "wx_command";
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_CODE = "wx_code";
    public static final String EXTRA_STATE = "wx_state";

    /** Every request sent to WeChat, oldest first. */
    public static final List<BaseReq> sent = new ArrayList<>();

    /**
     * In this stub appId and checkSignature are ignored; the SDK's factory uses them for the API
     * it returns.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {

        private final Context context;
        private String appId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null) {
                return false;
            }
            sent.add(req);
            // Unlike the SDK, which hands the request to the WeChat app, this stub opens the entry
            // activity at once with ERR_OK, so every request sent after registerApp succeeds.
            Intent answer = new Intent()
                    .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_COMMAND, "auth")
                        .putExtra(EXTRA_CODE, UUID.randomUUID().toString())
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else {
                answer.putExtra(EXTRA_COMMAND, "share");
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String command = intent.getStringExtra(EXTRA_COMMAND);
            if (command == null) {
                return false;
            }
            BaseResp resp;
            if (command.equals("auth")) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
