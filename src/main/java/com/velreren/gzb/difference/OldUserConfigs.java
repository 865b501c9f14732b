/*
 * Stores per-user settings in an Android SharedPreferences file named from the user id, and reads
 * them back. setUserId must run before any other call so that every save and get goes to that
 * user's file. Each save/get pair shares one key. Every method opens the file anew in
 * MODE_PRIVATE, writes through an editor finished with apply (memory is updated at once, disk in
 * the background), and reads with a fixed fallback for keys never stored. A null context makes a
 * save do nothing and a get return a fixed value, which for some flags differs from the fallback
 * for an absent key.
 */
package com.velreren.gzb.difference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 项目总的数据配置SharedPreferences，具体到哪个用户，需要设置用户的id
 */
public class OldUserConfigs {
    /**
     * Shared by every method and thread. A later setUserId sends all following calls to another
     * file, while values saved before stay in the file they were written to.
     */
    private static String mFileName = "";

    /**
     * Replaces each '@' with '_', so the id "12@abc" gives the file name "user_config_12_abc". A
     * null id throws NullPointerException.
     */
    public static void setUserId(String userId) {
        mFileName = "user_config_" + userId.replace("@", "_");
    }

    private final static String SIP_CONFIG = "privacy_sip_config";

    /**
     * A null config is handed to putString, which on Android removes the key, so a later
     * getSipConfig returns the empty fallback.
     */
    public static void saveSipConfig(Context context, String config) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SIP_CONFIG, config);
        editor.apply();
    }

    /**
     * Returns the empty string both for a null context and when nothing was saved, so callers
     * cannot tell these cases apart.
     */
    public static String getSipConfig(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getString(SIP_CONFIG, "");
    }

    private final static String SYS_MSG_SOUND = "msg_sound";
    private final static String SYS_MSG_VIBRATE = "msg_vibrate";

    public static void saveNewMsgHasSound(Context context, boolean has) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SYS_MSG_SOUND, has);
        editor.apply();
    }

    /**
     * A null context gives false, but an unsaved key reads as true, so sound counts as on by
     * default once a context is given.
     */
    public static Boolean getNewMsgHasSound(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        Boolean state = sp.getBoolean(SYS_MSG_SOUND, true);
        return state;
    }

    public static void saveNewMsgHasVibrate(Context context, boolean has) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SYS_MSG_VIBRATE, has);
        editor.apply();
    }

    /**
     * Vibration reads as on both for a null context and when nothing was saved.
     */
    public static boolean getNewMsgHasVibrate(Context context) {
        if (context == null) {
            return true;
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        Boolean state = sp.getBoolean(SYS_MSG_VIBRATE, true);
        return state;
    }

    private final static String SYS_MSG_SHOW_DIGEST = "msg_show_digest";

    public static void saveShowMsgDigest(Context context, boolean has) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SYS_MSG_SHOW_DIGEST, has);
        editor.apply();
    }

    /**
     * Digest display reads as on both for a null context and when nothing was saved.
     */
    public static boolean getShowMsgDigest(Context context) {
        if (context == null) {
            return true;
        }

        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        Boolean state = sp.getBoolean(SYS_MSG_SHOW_DIGEST, true);
        return state;
    }

    private final static String SYS_KB_DIAL_SOUND = "kb_dial_sound";

    public static void saveDialToneEnable(Context context, boolean has) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SYS_KB_DIAL_SOUND, has);
        editor.apply();
    }

    /**
     * The dial tone reads as enabled unless false was saved.
     */
    public static boolean getDialToneEnable(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(SYS_KB_DIAL_SOUND, true);
    }

    private static final String SYS_SYNC_LOCAL_CONTACTS = "sys_sync_local_contacts";

    public static void saveSyncLocalContactsEnable(Context context, boolean has) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SYS_SYNC_LOCAL_CONTACTS, has);
        editor.apply();
    }

    /**
     * Contact sync reads as enabled unless false was saved.
     */
    public static boolean getSyncLocalContactsEnable(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(SYS_SYNC_LOCAL_CONTACTS, true);
    }

    /**
     * Key for the call-log sync flag used by the two methods below. It differs from
     * SYS_SYNC_LOCAL_CONTACTS, so the two flags change independently.
     */
    private static final String SYS_SYNC_LOCAL_CONTACTS_LOG = "sys_sync_local_contacts_log";

    public static void saveSyncLocalCallLogsEnable(Context context, boolean has) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SYS_SYNC_LOCAL_CONTACTS_LOG, has);
        editor.apply();
    }

    /**
     * Unlike contact sync, call-log sync stays off unless true was saved.
     */
    public static boolean getSyncLocalCallLogsEnable(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(SYS_SYNC_LOCAL_CONTACTS_LOG, false);
    }

    /**
     * The key string is written inline here and in getUpdatePushTokenTimestamp; both copies must
     * stay identical or the read falls back to 0.
     */
    public static void saveUpdatePushTokenTimestamp(Context context, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("update_push_token_timestamp", value);
        editor.apply();
    }

    /**
     * 0 is returned both when no context is given and when no timestamp was ever saved.
     */
    public static long getUpdatePushTokenTimestamp(Context context) {
        if (context == null) {
            return 0L;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getLong("update_push_token_timestamp", 0L);
    }

    /**
     * Uses the same inline-key pattern: "last_call_id" must match the string in getLastCallId.
     */
    public static void saveLastCallId(Context context, String callId) {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_call_id", callId);
        editor.apply();
    }

    public static String getLastCallId(Context context) {
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getString("last_call_id", "");
    }

    private final static String VIDEO_PARAM = "video_param";

    public static void saveVideoParam(Context context, boolean has) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VIDEO_PARAM, has);
        editor.apply();
    }

    /**
     * The video flag reads as false unless true was saved.
     */
    public static boolean getVideoParam(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(VIDEO_PARAM, false);
    }


    private final static String IS_ENABLE_SIP_PROBE = "is_enable_sip_probe";

    public static void saveEnableSipProbe(Context context, boolean has) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_ENABLE_SIP_PROBE, has);
        editor.apply();
    }

    /**
     * SIP probing reads as enabled both for a null context and when nothing was saved.
     */
    public static boolean isEnableSipProbe(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_ENABLE_SIP_PROBE, true);
    }

    /**
     * The inline key "enable_beauty" must match the one in isBeautyEnabled, which reads false when
     * nothing was saved.
     */
    public static void saveEnableBeauty(Context context, boolean has) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("enable_beauty", has);
        editor.apply();
    }

    public static boolean isBeautyEnabled(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        return sp.getBoolean("enable_beauty", false);
    }
}
