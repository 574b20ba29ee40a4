/*
 * Routes the web engine's chrome events: page titles go to the WebViewCallback with the page's
 * address, and both the current and the pre-Lollipop file-chooser hooks are passed on to subclass
 * methods.
 */
package com.quamelia.zbb.helper;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public abstract class BaseWebChromeClient extends WebChromeClient {

    private final WebViewCallback callback;

    public BaseWebChromeClient(WebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Subclasses must answer this callback with a Uri array, and the one in
     * startFileChooserForPreVersion with a single Uri.
     */
    public abstract void startFileChooserForLollipop(ValueCallback valueCallback, FileChooserParams fileChooserParams);

    public abstract void startFileChooserForPreVersion(ValueCallback valueCallback);

    @Override
    public void onReceivedTitle(WebView view, String title) {
        callback.cacheTitle(view.getUrl(), title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        startFileChooserForLollipop(filePathCallback, fileChooserParams);
        // Returning true tells the engine that this client will answer filePathCallback itself.
        return true;
    }

    /** Called by the engine before Lollipop. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        startFileChooserForPreVersion(uploadMsg);
    }
}
