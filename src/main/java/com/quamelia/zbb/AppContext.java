/*
 * Keeps the running Application in a static field for code that has no Context of its own, then
 * sets up PageUtils, which at once broadcasts the task schedules.
 */
package com.quamelia.zbb;

import android.app.Application;

import com.quamelia.zbb.util.PageUtils;

public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Activities may be restored before StartActivity runs: the pages need the context from the start
        PageUtils.init(this);
    }
}
