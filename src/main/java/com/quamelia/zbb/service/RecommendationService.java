/*
 * Handles the RECOMMENDATION actions forwarded by the alarm receiver, on the IntentService worker
 * thread. Each action marks its task done and broadcasts the matching SCHEDULE action so the
 * receiver arms the next alarm. The recommend action does this only while the app is in the
 * background, and it also shows notification 2. Afterwards the service releases the wake lock the
 * receiver acquired.
 */
package com.quamelia.zbb.service;

import android.app.IntentService;
import android.content.Intent;

import com.quamelia.zbb.AppContext;
import com.quamelia.zbb.helper.NotificationHelper;
import com.quamelia.zbb.helper.WakeLockManager;
import com.quamelia.zbb.util.PageUtils;
import com.quamelia.zbb.util.UpdateChecker;

/**
 * Recommendation Service
 */
public class RecommendationService extends IntentService {
    private static final String TAG = RecommendationService.class.getSimpleName();

    public RecommendationService() {
        super("Recommendation service");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Any other non-null action does no task work and only releases the lock.
        if (action != null) {
            // 是否要获取App列表
            if (action.equals("com.quamelia.zbb.RECOMMENDATION_GET_APP")) {
                PageUtils.markTaskDone("com.quamelia.zbb.RECOMMENDATION_GET_APP");
                // 闹钟重新开启
                PageUtils.sendScheduleBroadcast("com.quamelia.zbb.SCHEDULE_GET_APPS");

            } else if (action.equals("com.quamelia.zbb.RECOMMENDATION_DOWNLOAD_APP")) {
                PageUtils.markTaskDone("com.quamelia.zbb.RECOMMENDATION_DOWNLOAD_APP");
                PageUtils.sendScheduleBroadcast("com.quamelia.zbb.SCHEDULE_DOWNLOAD_APP");
                PageUtils.isDownloadEnabled();
            } else if (action.equals("com.quamelia.zbb.RECOMMENDATION_RECOMMEND_APP")) {
                // In the foreground, no notification is shown and no SCHEDULE broadcast is sent,
                // so this path arms no next recommend alarm.
                if (!UpdateChecker.isAppOnForeground(AppContext.getInstance())) {
                    PageUtils.markTaskDone("com.quamelia.zbb.RECOMMENDATION_RECOMMEND_APP");

                    // 闹钟重新开启
                    PageUtils.sendScheduleBroadcast("com.quamelia.zbb.SCHEDULE_NOTIFY_RECOMMEND");

                    NotificationHelper.getInstance(AppContext.getInstance()).showNotification(2);
                }
            } else if (action.equals("com.quamelia.zbb.RECOMMENDATION_TRACK")) {
                PageUtils.markTaskDone("com.quamelia.zbb.RECOMMENDATION_TRACK");
                PageUtils.sendScheduleBroadcast("com.quamelia.zbb.SCHEDULE_REPORT_TO_SERVER");
            }

            //Release wake lock
            WakeLockManager.getInstance().release();
        }
    }
}
