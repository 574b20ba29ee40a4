/*
 * Turns JsBridge's two local broadcasts into calls on the main screen: the share action opens
 * sharing and the logout action signs the user out.
 */
package com.quamelia.zbb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Carries the page's share and logout calls to the main screen.
 */
public class ShareReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    public ShareReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action strings must match those JsBridge sends; any other action is ignored.
        if ("com.quamelia.earnmoney.sharefromweb".equals(intent.getAction())) {
            activity.shareWebpage();
        } else if ("com.quamelia.earnmoney.logoutfromweb".equals(intent.getAction())) {
            activity.logout();
        }
    }
}
