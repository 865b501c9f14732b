/*
 * Stores push-related values in the private "local_configs" preferences file: a rising token
 * version counter, a refresh-needed flag, a platform push config string and a saved push token.
 * Writes use apply, so they are queued to disk asynchronously while readers in the same process
 * see the new value at once.
 */
package com.jm.pushtoolkit.entity;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalConfigs {
    public static final String NEED_REFRESH_TOKEN = "need_refresh_push_token";
    public static final String LOCAL_CONFIGS = "local_configs";
    public static final String TAG = "LocalConfigs";

    /**
     * Returns the stored counter and saves the counter plus one, so the first call yields 1, the
     * next 2 and so on; the class lock keeps two concurrent callers of this method from getting
     * the same number.
     */
    public static long getNewPushTokenVersion(Context context) {
        synchronized (LocalConfigs.class) {
            SharedPreferences shared = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            long version = shared.getLong("main_push_token_version", 1);
            editor.putLong("main_push_token_version", version + 1);
            editor.apply();
            return version;
        }
    }

    public static void setNeedRefreshToken(Context context, boolean need) {
        SharedPreferences shared = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(NEED_REFRESH_TOKEN, need);
        editor.apply();
    }

    public static boolean isNeedRefreshToken(Context context) {
        // Defaults to true, so a refresh is requested until setNeedRefreshToken(false) has been
        // stored.
        return context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE).getBoolean(NEED_REFRESH_TOKEN, true);
    }

    private static final String PLATFORM_PUSH_CONFIG = "PLATFORM_PUSH_CONFIG";

    public static void savePlatformPushConfig(Context context, String config) {
        SharedPreferences shared = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(PLATFORM_PUSH_CONFIG, config);
        editor.apply();
    }

    public static String getPlatformPushConfig(Context context) {
        // Empty string, not null, when nothing was saved.
        return context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE).getString(PLATFORM_PUSH_CONFIG, "");
    }

    private static final String HUAWEI_PUSH_TOKEN = "HUAWEI_PUSH_TOKEN";

    public static void saveHuaweiPushToken(Context context, String token) {
        SharedPreferences shared = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(HUAWEI_PUSH_TOKEN, token);
        editor.apply();
    }

    public static String getHuaweiPushToken(Context context) {
        return context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE).getString(HUAWEI_PUSH_TOKEN, "");
    }

}
