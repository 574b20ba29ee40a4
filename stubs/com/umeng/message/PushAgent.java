package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng push service: no push server is reached, the start is only logged.
 */
public class PushAgent {

    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    /**
     * A new agent on each call; Umeng's getInstance returns one shared agent.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
        Log.i("PushAgent", "push started for " + context.getPackageName());
    }
}
