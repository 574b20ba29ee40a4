/*
 * Common base for the app's activities. It reports resume and pause to StatsUtils, and keeps its
 * own destroyed flag so that isDestroyed can be asked on any API level.
 */
package com.quamelia.zbb.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamelia.zbb.util.StatsUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set once in onDestroy and never cleared. It is read only below API 17, where the platform's
     * isDestroyed is not available.
     */
    private boolean destroyed;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isDestroyed() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? destroyed : super.isDestroyed();
    }
}
