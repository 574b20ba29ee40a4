/*
 * Turns the engine's load events into WebPageListener calls: loading on start, the failure on an
 * error, and on finish either a plain or a shareable page, as PageUtils decides.
 */
package com.quamelia.zbb.helper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamelia.zbb.util.PageUtils;

public class WebClient extends WebViewClient {

    private final WebPageListener listener;
    private String picUrl;
    /**
     * Set by onReceivedError and cleared when each new page starts.
     */
    private boolean failed;

    public WebClient(WebPageListener listener) {
        this.listener = listener;
    }

    /** The share picture that the page names. */
    public void setSharePicture(String picUrl) {
        // Kept across pages until the page names another one, and passed along with each shareable
        // page.
        this.picUrl = picUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        failed = false;
        listener.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // the engine finishes a failed page too: its failure stays shown
        if (failed) {
            return;
        }
        if (PageUtils.isShareablePage(url)) {
            listener.showShareablePage(url, picUrl);
        } else {
            listener.showPage(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        listener.showLoadFailure(failingUrl);
    }
}
