package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (see WXAPIFactory): WeChat's answer to a request.
 */
public abstract class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_AUTH_DENIED = -4;

    /**
     * Only errCode here; the SDK's answer also carries errStr.
     */
    public int errCode;
}
