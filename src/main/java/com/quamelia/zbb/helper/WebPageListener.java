/*
 * WebClient's load states: loading, a plain page, a shareable page with its picture, or a failure.
 */
package com.quamelia.zbb.helper;

/**
 * What the screen shows as a page loads.
 */
public interface WebPageListener {
    void showLoading();

    void showPage(String url);

    void showShareablePage(String url, String picUrl);

    void showLoadFailure(String url);
}
