/*
 * Hosts the app's web view and drives the native views around it. WebClient and the chrome client
 * report page events back through the WebPageListener and WebViewCallback methods (showLoading,
 * showPage, showShareablePage, showLoadFailure, cacheTitle). These toggle the loading, failure,
 * header and share views and record currentUrl, shareUrl and per-URL titles. Those fields then
 * feed the back key, state saving and shareWebpage, which builds a WeChat webpage message and
 * hands it to ShareDialogFragment. File pickers opened by the page come back through
 * onActivityResult with request code 1.
 */
package com.quamelia.zbb.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.message.PushAgent;
import com.quamelia.dzzf.R;
import com.quamelia.zbb.AppContext;
import com.quamelia.zbb.cache.CacheManager;
import com.quamelia.zbb.util.ImageUtils;
import com.quamelia.zbb.util.PageUtils;
import com.quamelia.zbb.util.StatsUtils;
import com.quamelia.zbb.util.UpdateChecker;
import com.quamelia.zbb.fragment.ShareDialogFragment;
import com.quamelia.zbb.fragment.ShareTargetListener;
import com.quamelia.zbb.fragment.UpdateDialogFragment;
import com.quamelia.zbb.helper.BaseWebChromeClient;
import com.quamelia.zbb.helper.JsBridge;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.helper.WebClient;
import com.quamelia.zbb.helper.WebPageListener;
import com.quamelia.zbb.helper.WebViewCallback;
import com.quamelia.zbb.helper.WxApiHelper;
import com.quamelia.zbb.view.DragableShareButton;
import com.quamelia.zbb.view.OnShareClickListener;
import com.quamelia.zbb.view.WebContainer;
import com.quamelia.zbb.wxapi.WXEntryActivity;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements WebPageListener, WebViewCallback, OnShareClickListener {

    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * These bound fields are filled by MainActivity$$ViewBinder when ButterKnife.bind runs in
     * onCreate, and are null before that.
     */
    @Bind(R.id.web_view)
    WebContainer mWebContainer;
    @Bind(R.id.loading_view)
    LinearLayout mLoadingView;
    @Bind(R.id.share_button)
    DragableShareButton mShareButton;
    @Bind(R.id.back_button)
    ImageView mBackButton;
    @Bind(R.id.article_title)
    TextView mTitle;
    @Bind(R.id.share_button_top_right)
    ImageView mShareButtongTopRight;
    @Bind(R.id.loading_fail_view)
    LinearLayout mLoadingFailView;
    @Bind(R.id.header_of_article)
    LinearLayout mHeaderOfArticle;

    IWXAPI wxApi;
    private WebClient webViewClient;
    private BaseWebChromeClient webChromeClient;

    /**
     * currentUrl is the page last reported as shown and drives back navigation, retry, state
     * saving and sharing. shareUrl is the picture URL passed with a shareable page and is used for
     * the share thumbnail.
     */
    String currentUrl, shareUrl;
    WXMediaMessage shareMessage;
    /**
     * Time of the last back press that showed the exit toast; it is zero until the first press and
     * is passed to PageUtils.shouldConfirmExit.
     */
    private long lastBackPressTime;
    /**
     * Titles keyed by URL, filled only for article pages by cacheTitle. A URL with no entry gives
     * a null title in both the header and the share message.
     */
    private HashMap<String, String> titles;
    private ShareReceiver shareReceiver;

    /**
     * Pending file-chooser callbacks from the page, one per API path. Both are answered and
     * cleared in onActivityResult.
     */
    ValueCallback filePathCallback, filePathCallbackLollipop;


    /**
     * Logs the user out and returns to the start screen.
     */
    void logout() {
        UserManager.clearUser();
        startActivity(new Intent(this, StartActivity.class));
        Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.logout_success),
                Toast.LENGTH_LONG).show();
        // The activity finishes after starting StartActivity, so it does not stay in the back
        // stack behind it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        wxApi = WxApiHelper.createApi(this);

        // WebClient gets this activity so that page events come back to the show and cacheTitle
        // methods below.
        webViewClient = new WebClient(this);

        webChromeClient = new BaseWebChromeClient(this) {
            @Override
            public void startFileChooserForLollipop(
                    ValueCallback valueCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored before the version check, so onActivityResult can still
                // answer it even though the chooser intent is only built on API 21 and up.
                filePathCallbackLollipop = valueCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void startFileChooserForPreVersion(ValueCallback valueCallback) {
                filePathCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // Both chooser paths use request code 1. onActivityResult tells them apart by API
                // level and by which callback field is set. This older path offers images only.
                startActivityForResult(Intent.createChooser(i, getString(R.string.app_name)), 1);
            }
        };

        // Set some webviewSetting's
        String agent = mWebContainer.getSettings().getUserAgentString() + " YourBigFather";
        mWebContainer.getSettings().setUserAgentString(agent);
        mWebContainer.setWebViewClient(webViewClient);
        mWebContainer.setWebChromeClient(webChromeClient);
        mWebContainer.getSettings().setAllowFileAccess(true);
        // Exposes JsBridge to page scripts under the name android; it is given the same WebClient
        // instance the view uses.
        mWebContainer.addJavascriptInterface(new JsBridge(webViewClient), "android");

        // Load the page
        if (savedInstanceState == null) {
            // A fresh start opens the home page and sets currentUrl at once. On restore,
            // currentUrl stays null until showPage or showShareablePage reports the restored URL.
            mWebContainer.loadUrl("http://home.example");
            currentUrl = "http://home.example";
        } else {
            mWebContainer.loadUrl(savedInstanceState.getString("last_url"));
        }

        // If the activity is started from outside, load the page specified
        Bundle b = getIntent().getExtras();
        // Any jump_to_url is requested after the home or restored page. loadJumpUrl ignores a
        // missing URL or one that is not http(s).
        if (b != null) {
            loadJumpUrl(b.getString("jump_to_url"));
        }

        titles = new HashMap<>();
        mShareButton.setOnShareClickListener(this);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button replays the back key through onKeyDown, so it follows the
                // same navigation rules as the hardware key.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        // register shared broadcast message to this activity
        shareReceiver = new ShareReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quamelia.earnmoney.sharefromweb");
        filter.addAction("com.quamelia.earnmoney.logoutfromweb");
        LocalBroadcastManager.getInstance(AppContext.getInstance()).registerReceiver(shareReceiver, filter);

        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // When offline, back shows the failure view with a retry and still passes the key to
        // super. When online, a non-home page goes back in history or reloads home and consumes
        // the key, while the home page falls through to super.
        if (KeyEvent.KEYCODE_BACK == keyCoder) {
            if (!PageUtils.isNetworkAvailable()) {
                mHeaderOfArticle.setVisibility(View.GONE);
                mLoadingFailView.setVisibility(View.VISIBLE);
                mShareButton.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadingFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads currentUrl, the last page shown, not the page the back key
                        // would have gone to.
                        mWebContainer.loadUrl(currentUrl);
                    }
                });

            } else {
                if (PageUtils.isHomePage(currentUrl)) {

                } else {
                    if (mWebContainer.canGoBack()) {
                        mWebContainer.goBack();
                    } else {
                        // With no history left, back on a non-home page returns to the home page
                        // instead of leaving the activity.
                        mWebContainer.loadUrl("http://home.example");
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCoder, event);
    }


    @Override
    public void onBackPressed() {
        // Exit takes two presses. A press for which shouldConfirmExit is true only shows the toast
        // and records its time. Otherwise an action is sent through PageUtils, the activity
        // finishes and the process ends.
        if (PageUtils.shouldConfirmExit(lastBackPressTime)) {
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            PageUtils.sendAction("com.quamelia.zbb.COME_NI_NOTIFICATION");
            finish();
            // System.exit ends the whole process, so anything else running in it stops too.
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offer the update dialog a few seconds later, unless the activity is gone by then.
        mWebContainer.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                // Below API 17 isDestroyed uses BaseActivity's flag, so this check works on every
                // level the runnable can run on.
                if (isDestroyed()) {
                    return;
                }
                // Every resume posts a new runnable. The "update" tag check stops a later one from
                // adding a second dialog while one is already attached.
                if (!UpdateChecker.hasNewVersion() || getFragmentManager().findFragmentByTag("update") != null) {
                    return;
                }

                UpdateDialogFragment f = new UpdateDialogFragment();
                // commitAllowingStateLoss is used because the runnable may fire after state has
                // been saved, where a plain commit would throw.
                getFragmentManager().beginTransaction().add(f, "update").commitAllowingStateLoss();
            }
        }, 1000 * 4);

        // WebView timers are global to the process. They are paused in onPause and must be resumed
        // here, or page scripts stay frozen.
        mWebContainer.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebContainer.pauseTimers();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Read back under the same key in onCreate to reload the last shown page.
        outState.putString("last_url", currentUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void showLoadFailure(final String url) {
        mWebContainer.setVisibility(View.GONE);
        mLoadingFailView.setVisibility(View.VISIBLE);
        mShareButton.setVisibility(View.GONE);
        mHeaderOfArticle.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);

        // Retry reloads the url that failed, which may differ from currentUrl, since currentUrl
        // still holds the previous page.
        mLoadingFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebContainer.loadUrl(url);
            }
        });
    }

    @Override
    public final void showLoading() {
        // Network images stay blocked while a page loads and are unblocked by showPage or
        // showShareablePage; showLoadFailure leaves them blocked.
        mWebContainer.getSettings().setBlockNetworkImage(true);
        mWebContainer.setVisibility(View.GONE);
        mHeaderOfArticle.setVisibility(View.GONE);
        mLoadingFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingFailView.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
    }

    @Override
    public final void showPage(final String url) {
        if (!PageUtils.isNetworkAvailable()) {
            // If the network is gone by the time the page reports as shown, the failure view is
            // used instead and currentUrl is not updated.
            showLoadFailure(url);
        } else {
            // updateHeader gets the new url before currentUrl changes. The floating share button
            // keeps whatever visibility it had, unlike in showShareablePage.
            updateHeader(url);
            mWebContainer.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mLoadingFailView.setVisibility(View.GONE);
            currentUrl = url;
            String title = titles.get(currentUrl);
            mTitle.setText(title);
            mWebContainer.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public final void showShareablePage(final String url, final String picUrl) {
        if (!PageUtils.isNetworkAvailable()) {
            showLoadFailure(url);
        } else {

            CacheManager.check();

            updateHeader(url);
            mWebContainer.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mLoadingFailView.setVisibility(View.GONE);
            mShareButton.setVisibility(View.VISIBLE);
            currentUrl = url;
            // Only this path sets shareUrl, so a share started from another page reuses the last
            // shareable page's picture.
            shareUrl = picUrl;
            String title = titles.get(currentUrl);
            mTitle.setText(title);
            mWebContainer.getSettings().setBlockNetworkImage(false);
        }
    }


    @Override
    public final void cacheTitle(final String url, final String title) {
        // Only article pages are cached. A repeated URL overwrites its earlier title.
        if (PageUtils.isArticlePage(url)) {
            titles.put(url, title);
        }
    }

    @Override
    public final void onShareClick() {
        shareWebpage();
        StatsUtils.onEvent(this, "click_share_button");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed and the receiver unregistered, so no more page events or
        // broadcasts reach this finished activity.
        mWebContainer.destroy();
        LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(shareReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        // Only request code 1 is handled. Both file-chooser paths use it.
        if (requestCode == 1) {

            // Each pending callback must be answered, even with null, or the page's file input
            // stays waiting. Both are then cleared so a stale one is never answered twice.
            if (result == null || resultCode != RESULT_OK) { //Nothing is selected
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                }
                filePathCallback = null;
                filePathCallbackLollipop = null;
            } else {
                // Before API 21 the single picked Uri is passed. From 21 on, parseResult turns the
                // result into the Uri array that callback expects.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(result.getData());
                        filePathCallback = null;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallbackLollipop != null) {
                        filePathCallbackLollipop.onReceiveValue(
                                WebChromeClient.FileChooserParams.parseResult(resultCode, result));
                        filePathCallbackLollipop = null;
                    } else {
                        // With no pending callback on API 21 and up, the current page is reloaded
                        // instead.
                        mWebContainer.loadUrl(currentUrl);
                    }
                }
            }

        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Bundle b = intent.getExtras();
        if (b != null) {
            loadJumpUrl(b.getString("jump_to_url"));
        }
    }

    private void loadJumpUrl(String url) {
        if (url == null) {
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            mWebContainer.loadUrl(url);
        }
    }

    final void shareWebpage() {
        WXWebpageObject webpage = new WXWebpageObject();
        String h5ShareUrl = PageUtils.getShareUrl(currentUrl);
        // Uses PageUtils's share URL for the current page when one is not empty; otherwise it
        // shares currentUrl itself.
        webpage.webpageUrl = TextUtils.isEmpty(h5ShareUrl) ? currentUrl : h5ShareUrl;
        shareMessage = new WXMediaMessage(webpage);
        shareMessage.title = titles.get(currentUrl);
        shareMessage.description = getResources().getString(R.string.share_description);

        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.listener = new ShareTargetListener() {
            @Override
            public void onShareToTimeline() {
                // The thumbnail is loaded only when a target is picked, from shareUrl as it is at
                // that moment.
                shareMessage.thumbData = ImageUtils.loadThumbData(shareUrl);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = shareMessage;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
                // After sending, the shared URL and a type are left in WXEntryActivity's static
                // fields: 1 for timeline here, 2 for friend below.
                WXEntryActivity.shareUrl = currentUrl;
                WXEntryActivity.shareType = 1;
                StatsUtils.onEvent(MainActivity.this, "click_share_to_wechat_circle");

            }

            @Override
            public void onShareToFriend() {
                shareMessage.thumbData = ImageUtils.loadThumbData(shareUrl);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = shareMessage;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
                WXEntryActivity.shareUrl = currentUrl;
                WXEntryActivity.shareType = 2;
                StatsUtils.onEvent(MainActivity.this, "click_share_to_wechat_friend");

            }
        };
        // commitAllowingStateLoss lets the dialog be added even after state has been saved.
        getFragmentManager().beginTransaction().add(dialog, "share").commitAllowingStateLoss();
    }

    private void updateHeader(String url) {
        // The header is chosen in this order: home, shareable, article, otherwise hidden. A URL
        // that matches more than one check takes the first match.
        if (PageUtils.isHomePage(url)) {
            mHeaderOfArticle.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.INVISIBLE);
            mShareButtongTopRight.setVisibility(View.VISIBLE);
            mShareButtongTopRight.setImageResource(R.drawable.home_setting_selector);


            mShareButtongTopRight.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // On the home page the top-right button calls the page's menulist() JavaScript
                    // function.
                    mWebContainer.loadUrl("javascript:menulist()");

                }
            });

            mShareButtongTopRight.setVisibility(View.INVISIBLE);


        } else if (PageUtils.isShareablePage(url)) {
            mHeaderOfArticle.setVisibility(View.VISIBLE);
            mShareButtongTopRight.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
            mShareButtongTopRight.setImageResource(R.drawable.share_button_top_right_selector);
            // On shareable pages the top-right button shares the same way as the floating button,
            // but logs its own stats event.
            mShareButtongTopRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWebpage();
                    StatsUtils.onEvent(MainActivity.this, "click_share_button_top_right");
                }
            });
        } else if (PageUtils.isArticlePage(url)) {
            mHeaderOfArticle.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
            // Article pages show the back button but no top-right button.
            mShareButtongTopRight.setVisibility(View.INVISIBLE);
        } else {
            mHeaderOfArticle.setVisibility(View.GONE);
        }
    }

}
