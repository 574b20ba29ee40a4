/*
 * WebView with JavaScript on and caching off. Its own touch listener turns a long horizontal swipe
 * into history navigation: a swipe right goes back and a swipe left goes forward, each only when
 * the history allows it.
 */
package com.quamelia.zbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebContainer extends WebView implements View.OnTouchListener {

    private static final String TAG = WebContainer.class.getSimpleName();
    private int downX;

    public WebContainer(Context context) {
        super(context);
        initSettings();
    }

    public WebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public WebContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void goForward() {
        super.goForward();
    }

    private void initSettings() {
        // initialize settings
        WebSettings webSettings = getSettings();
        // enable java script
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                downX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                // Only horizontal travel between down and up counts. For example, down at x=100
                // and up at x=600 gives 500, which is past 450, so the page goes back; up at x=400
                // gives 300 and does nothing.
                int offset = (int) (event.getRawX() - downX);
                if (Math.abs(offset) > 450) {
                    if (offset > 0) {
                        // Swiped right, go back
                        if (canGoBack()) {
                            goBack();
                        }
                    } else {
                        if (canGoForward()) {
                            goForward();
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Returning false leaves the event to the WebView, so scrolling and taps are still handled
        // during a swipe.
        return false;
    }
}
