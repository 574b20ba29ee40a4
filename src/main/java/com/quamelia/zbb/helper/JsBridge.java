/*
 * Exposes share, logout and setSharePicture to the page's script; the first two go out as local
 * broadcasts, which ShareReceiver turns into calls on the main screen.
 */
package com.quamelia.zbb.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.quamelia.zbb.AppContext;

/**
 * The calls that the page's script makes on window.android.
 */
public class JsBridge {

    private final WebClient webClient;

    public JsBridge(WebClient webClient) {
        this.webClient = webClient;
    }

    @JavascriptInterface
    public void share() {
        send("com.quamelia.earnmoney.sharefromweb");
    }

    @JavascriptInterface
    public void logout() {
        send("com.quamelia.earnmoney.logoutfromweb");
    }

    @JavascriptInterface
    public void setSharePicture(String picUrl) {
        webClient.setSharePicture(picUrl);
    }

    /**
     * Script calls arrive on the web engine's thread, and the local broadcast carries them over to
     * the main thread, where the screen can act.
     */
    private void send(String action) {
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(new Intent(action));
    }
}
