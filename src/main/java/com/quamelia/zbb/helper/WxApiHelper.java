/*
 * Builds an IWXAPI client for the given activity using the app id from ConfigUtils, registers that
 * id, and keeps the latest client in a static field.
 */
package com.quamelia.zbb.helper;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.quamelia.zbb.util.ConfigUtils;

public final class WxApiHelper {

    private static IWXAPI api;

    public static IWXAPI createApi(Activity context) {
        api = WXAPIFactory.createWXAPI(context, ConfigUtils.getValue("WX_APP_ID"), true);
        api.registerApp(ConfigUtils.getValue("WX_APP_ID"));

        return api;
    }
}
