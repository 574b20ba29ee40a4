package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (see WXAPIFactory): a message to share.
 */
public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * Takes only a WXWebpageObject; the SDK's constructor takes any IMediaObject.
     */
    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
