package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (see WXAPIFactory): receives WeChat's answers.
 */
public interface IWXAPIEventHandler {
    /**
     * The SDK's handler also has onReq.
     */
    void onResp(BaseResp resp);
}
