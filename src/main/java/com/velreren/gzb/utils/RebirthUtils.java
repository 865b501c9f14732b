package com.velreren.gzb.utils;

import android.app.Activity;
import android.content.Intent;

import com.jiahe.gzb.logger.Log;

public class RebirthUtils {
    private static final String TAG = "RebirthUtils";

    /**
     * Restarts the app: starts its launcher activity in a fresh task, then ends this process.
     */
    public static void triggerRebirth(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            Log.e(TAG, "triggerRebirth() no launch intent");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
