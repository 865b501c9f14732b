/*
 * Persists push connection and identity data in the private "push_configs" preferences file: inner
 * and outer server address and port, per-user push tokens with versions, a user extra string, a
 * push config string, the last user id and a generated device id. Most methods are one-line reads
 * or apply-writes with empty or zero defaults; only the token pair and the device id carry logic.
 * Token reads and writes take the class lock so a version check and its update do not interleave
 * with another token call.
 */
package com.jm.pushtoolkit.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushConfigs {
    static private final String FILE = "push_configs";

    static public void saveOuterAddr(final Context context, final String OuterAddr) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("outer_addr", OuterAddr).apply();
    }

    static public String getOuterAddr(final Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("outer_addr", "");
    }

    static public void saveOuterPort(final Context context, final int OuterPort) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt("outer_port", OuterPort).apply();
    }

    static public int getOuterPort(final Context context) {
        // 0 means no port was saved; callers get no other sign that the value is missing.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt("outer_port", 0);
    }

    static public void saveInnerAddr(final Context context, final String innerAddr) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("inner_addr", innerAddr).apply();
    }

    static public String getInnerAddr(final Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("inner_addr", "");
    }

    static public void saveInnerPort(final Context context, final int innerPort) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt("inner_port", innerPort).apply();
    }

    static public int getInnerPort(final Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt("inner_port", 0);
    }


   /**
    * Keys are per user, with "@" replaced by "_", so "a@b" maps to "push_token_a_b" and
    * "push_token_version_a_b". A token is stored only if its version is not below the saved one (0
    * when none): with 5 saved, version 4 returns false and leaves the token, while 5 or 6
    * overwrite it and return true. An empty user returns false without writing.
    */
   static public boolean savePushToken(final Context context, final String user, final String token, long version) {
        if (TextUtils.isEmpty(user))
            return false;
        synchronized (PushConfigs.class) {
            String userName = user.replace("@", "_");
            SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            long version1 = preferences.getLong("push_token_version_" + userName, 0);
            // Equal versions are accepted, so sending the same version again replaces the token.
            if (version >= version1) {
                preferences.edit().putString("push_token_" + userName, token).apply();
                preferences.edit().putLong("push_token_version_" + userName, version).apply();
                return true;
            } else {
                return false;
            }
        }
    }

   /**
    * For an empty user the returned object has a null token and version 0; for a user with nothing
    * saved the token is "" and the version 0, the same default savePushToken compares against.
    */
   static public PushToken getPushToken(final Context context, final String user) {
        PushToken pushToken = new PushToken();
        if (TextUtils.isEmpty(user))
            return pushToken;
        synchronized (PushConfigs.class) {
            String userName = user.replace("@", "_");
            SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            pushToken.setToken(preferences.getString("push_token_" + userName, ""));
            pushToken.setVersion(preferences.getLong("push_token_version_" + userName, 0));
        }
        return pushToken;
    }

    static public void saveUserExtra(final Context context, final String extra) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("user_extra", extra).apply();
    }

    static public String getUserExtra(final Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("user_extra", "");
    }

    public static void savePushConfig(Context context, String content) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("push_config", content).apply();
    }

    public static String getPushConfig(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("push_config", "");
    }

    /**
     * 获取推送设备的唯一ID
     */
    public static String getUniqueDeviceId(Context context) {
        SharedPreferences shared = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String unique = shared.getString("device_id", "");
        // An empty stored value means no id exists yet; a random UUID is created once and saved,
        // so later calls return the same id until the app's data is cleared.
        if (TextUtils.isEmpty(unique)) {
            unique = UUID.randomUUID().toString();
            shared.edit().putString("device_id", unique).apply();
        }
        return unique;
    }

    public static void saveUserId(Context context, String userId) {
        SharedPreferences shared = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        shared.edit().putString("last_user_id", userId).apply();
    }

    public static String getUserId(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("last_user_id", "");
    }

    /**
     * Holder returned by getPushToken that pairs a token with the version it was saved under.
     */
    public static class PushToken {
        private String token;
        private long version;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }
    }
}
