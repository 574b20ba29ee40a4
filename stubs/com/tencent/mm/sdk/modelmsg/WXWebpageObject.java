package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (see WXAPIFactory): the web page a message shares.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
