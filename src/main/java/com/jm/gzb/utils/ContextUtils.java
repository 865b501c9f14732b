package com.jm.gzb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextUtils {

    /**
     * True for a null activity or one that is finishing or destroyed.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Starts the activity; from a context that is not an activity it starts in a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
