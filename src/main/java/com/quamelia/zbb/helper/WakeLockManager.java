/*
 * Lazily builds one process-wide partial wake lock from the application context and hands it out
 * through a synchronized singleton accessor. Callers acquire the exposed lock themselves and later
 * call release, so acquire and release must be paired across the receiver and the services that
 * share it.
 */
package com.quamelia.zbb.helper;

import android.content.Context;
import android.os.PowerManager;

import com.quamelia.zbb.AppContext;

public class WakeLockManager {

    private static final String TAG = WakeLockManager.class.getSimpleName();
    public PowerManager.WakeLock wakeLock = null;

    private static WakeLockManager instance;

    private WakeLockManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "zbb recommendation");
    }

    public static WakeLockManager getInstance() {
        synchronized (WakeLockManager.class) {
            if (instance == null) {
                instance = new WakeLockManager(AppContext.getInstance());
            }
            return instance;
        }
    }

    /**
     * Does nothing if the lock was never created.
     */
    public final void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
