/*
 * Receives each page's title with its address from BaseWebChromeClient.
 */
package com.quamelia.zbb.helper;

/**
 * What the page tells the screen about itself.
 */
public interface WebViewCallback {
    void cacheTitle(String url, String title);
}
