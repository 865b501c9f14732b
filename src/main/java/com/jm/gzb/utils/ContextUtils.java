package com.jm.gzb.utils;

import android.app.Activity;

public class ContextUtils {

    /**
     * True for a null activity or one that is finishing or destroyed.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
