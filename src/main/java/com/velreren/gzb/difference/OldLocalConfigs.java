/*
 * Static accessors that keep app settings and login state in Android SharedPreferences. Each save
 * method opens a private preferences file, writes one or a few keys through an Editor and calls
 * apply(); the matching getter reads the same key with a fixed default. Most keys share the file
 * named by LOCAL_CONFIGS, the language settings use a file of their own (optionally suffixed per
 * account), and the text-size mode uses another. The class holds no state itself, so a getter
 * returns whatever the last save to that file and key wrote. Only getNewPushTokenVersion reads and
 * writes in one call, and it does so under a lock.
 */
package com.velreren.gzb.difference;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import static android.content.Context.MODE_PRIVATE;

/**
 * 关于给SharedPreferences的命名规范：
 *      使用小写字母，下划线分隔两个单词，作用：参照文件命名规范：使人易读
 * 文件名的命名规范：
 *      1、当主要被各个层级共同使用时，采用 namespace_keyname 命名方式
 *      2、当主要被各个层级内部使用时，采用 keyname 命名方式，作用：简约
 * key的命名规范：
 *      1、当主要被各个层级共同使用时，采用命名空间式 namespace_keyname 命名方式
 *      2、当主要被各个层级内部使用时，采用 keyname 命名方式，作用：简约
 */

public class OldLocalConfigs {

    /**
     * Log tag used by getSerialNumber and setIsNeedReLogin.
     */
    public static final String TAG = "LocalConfigs";

    /**
     * Name of the private preferences file that holds every key below except the language and
     * text-size ones; callers outside the class can open the same file through this public
     * constant.
     */
    public static final String LOCAL_CONFIGS = "local_configs";

    public static final String ZH_CN = "zh_cn";

    public static final String HK_CN = "hk_cn";

    public static final String ENGLISH = "english";

    public static final String TAB_01 = "TAB_01";

    public static final String TAB_02 = "TAB_02";

    public static final String TAB_03 = "TAB_03";

    private static final String CORP_INFO = "corp_info";

    private static final String LAST_MAIN_TAB_ID = "LAST_MAIN_TAB_ID";

    private static final String USER_ACCOUNT = "user_account";

    private static final String USER_PASSWORD = "user_password";

    private static final String AUTO_LOGIN = "auto_login";

    private static final String USER_MOBILE_ACCOUNT = "user_mobile_account";

    private static final String USER_AUTH_TICKET = "user_auth_ticket";

    private static final String X5_VERSION_CODE = "x5_version_code";

    private static final String LAST_GET_AUTH_CODE_TIME = "last_get_auth_code_time";

    private static final String LAST_LOGIN_GET_AUTH_CODE_TIME = "last_login_get_auth_code_time";

    private static final String LAST_LOGIN_IN_TYPE = "last_login_type";

    private static final String IS_INITIALIZED_X5_BEFORE = "is_initialized_x5_before";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right afterwards already sees the new value, but a disk failure is not
     * reported to the caller.
     */
    public static void saveCorpInfo(Context context, String corpInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(CORP_INFO, corpInfo);
        editor.apply();
    }

    /**
     * The default is "", so a caller cannot tell a missing value from an empty string that was
     * saved.
     */
    public static String getCorpInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(CORP_INFO, "");
    }

    /**
     * Stores the string exactly as given; getLastMainTabId returns "" until the first save.
     */
    public static void saveLastMainTabId(Context context, String tabId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(LAST_MAIN_TAB_ID, tabId);
        editor.apply();
    }

    public static String getLastMainTabId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(LAST_MAIN_TAB_ID, "");
    }

    /**
     * Overwrites any earlier account under the same key; there is one slot, not one per user.
     */
    public static void saveUserAccount(Context context, String account) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(USER_ACCOUNT, account);
        editor.apply();
    }

    public static String getUserAccount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(USER_ACCOUNT, "");
    }

    /**
     * Stored as the given string under USER_PASSWORD in the same file as the account.
     */
    public static void saveUserPassword(Context context, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(USER_PASSWORD, password);
        editor.apply();
    }

    public static String getUserPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(USER_PASSWORD, "");
    }


    /**
     * The flag is false until saveAutoLogin(context, true) is called.
     */
    public static void saveAutoLogin(Context context, boolean isAutoLogin) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putBoolean(AUTO_LOGIN, isAutoLogin);
        editor.apply();
    }

    public static boolean isAutoLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(AUTO_LOGIN, false);
    }

    /**
     * Per-account variant: the file name is SYS_USER_LANGUAGE, an underscore and accountInfo, so
     * accountInfo "abc" writes to the file "sys_user_language_abc". Language, country and variant
     * are stored as three separate strings so they can be rebuilt into a Locale.
     */
    @Deprecated
    public static void saveLanguage(Context context, Locale language, String accountInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SYS_USER_LANGUAGE + '_' + accountInfo, MODE_PRIVATE).edit();
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, language.getLanguage());
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_REGION, language.getCountry());
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, language.getVariant());
        editor.apply();
    }

    @Deprecated
    public static Locale getLanguage(Context context, String accountInfo) {
        // Reads the same file name as the per-account save, so the same accountInfo must be passed
        // to both.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_USER_LANGUAGE + '_' + accountInfo, MODE_PRIVATE);
        // Fixed fallbacks rather than the device locale: with nothing stored this returns new
        // Locale("zh", "CN", "").
        String language = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, "zh");
        String region = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_REGION, "CN");
        String variant = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, "");
        return new Locale(language, region, variant);
    }

    /**
     * Writes the same three keys as the per-account variant but into the unsuffixed
     * SYS_USER_LANGUAGE file, so the two variants never see each other's values.
     */
    public static void saveLanguage(Context context, Locale language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SYS_USER_LANGUAGE, MODE_PRIVATE).edit();
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, language.getLanguage());
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_REGION, language.getCountry());
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, language.getVariant());
        editor.apply();
    }

    public static Locale getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_USER_LANGUAGE, MODE_PRIVATE);
        // The current configuration locale supplies the default for each field that was never
        // saved.
        Locale sysLocale = context.getResources().getConfiguration().locale;
        String language = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, sysLocale.getLanguage());
        String region = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_REGION, sysLocale.getCountry());
        String variant = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, sysLocale.getVariant());
        // Example: with nothing saved on a device set to Locale("en", "US"), each getString falls
        // back and the result is en_US; after saveLanguage with zh_CN, the stored strings "zh" and
        // "CN" win.
        return new Locale(language, region, variant);
    }

    /**
     * These constants are compile-time constants, so the methods above can use them even though
     * they are declared later.
     */
    private static final String SYS_USER_LANGUAGE = "sys_user_language";

    /**
     * The key comes out as "sys_user_language.language"; the region and variant keys below follow
     * the same pattern.
     */
    private static final String SYS_USER_LANGUAGE_PARAMETER_LANGUAGE = SYS_USER_LANGUAGE + '.' + "language";

    private static final String SYS_USER_LANGUAGE_PARAMETER_REGION = SYS_USER_LANGUAGE + '.' + "region";

    private static final String SYS_USER_LANGUAGE_PARAMETER_VARIANT = SYS_USER_LANGUAGE + '.' + "variant";

    /**
     * Stores the mode in its own file, SYS_USER_TEXT_SIZE. The int is expected to be one of the
     * TEXT_SIZE_VALUE_* constants but is stored without a check.
     */
    public static void saveTextSize(Context context, int textSizeModeType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SYS_USER_TEXT_SIZE, MODE_PRIVATE).edit();
        editor.putInt(SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE, textSizeModeType);
        editor.apply();
    }

    public static int getTextSize(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_USER_TEXT_SIZE, MODE_PRIVATE);
        // Returns TEXT_SIZE_VALUE_DEFAULT (0) until a mode has been saved.
        return sharedPreferences.getInt(SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE, TEXT_SIZE_VALUE_DEFAULT);
    }

    private static final String SYS_USER_TEXT_SIZE = "sys_user_text_size";

    private static final String SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE = "SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE";

    /**
     * Mode values 0, 1 and 2 are what saveTextSize stores and getTextSize returns.
     */
    public static final int TEXT_SIZE_VALUE_DEFAULT = 0;

    public static final int TEXT_SIZE_VALUE_LARGE = 1;

    public static final int TEXT_SIZE_VALUE_EXTRA_LARGE = 2;

    public static final String TEXT_SIZE_NOMAL = "text_size_nomal";

    public static final String TEXT_SIZE_LARGE = "text_size_large";

    public static final String TEXT_SIZE_EXTRA_LARGE = "text_size_extra_large";

    private static final String NEED_GUIDE = "need_guide";

    /**
     * getNeedGuideFlagFromPreference defaults to true, so the guide counts as needed until false
     * is saved here.
     */
    public static void saveNeedGuideFlagToPreference(Context context, boolean isNeed) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putBoolean(NEED_GUIDE, isNeed);
        editor.apply();
    }

    public static boolean getNeedGuideFlagFromPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(NEED_GUIDE, true);
    }

    private static final String SYS_ERROR_PASSWORD_COUNTER = "sys_error_password_counter";

    /**
     * Starts at 0. The class has no increment method, so a caller must read this value, change it
     * and pass it to saveErrorPasswordCounter itself.
     */
    public static int getErrorPasswordCounter(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getInt(SYS_ERROR_PASSWORD_COUNTER, 0);
    }

    /**
     * Stores whatever count the caller passes, including 0 to reset it.
     */
    public static void saveErrorPasswordCounter(Context context, int counter) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putInt(SYS_ERROR_PASSWORD_COUNTER, counter);
        editor.apply();
    }

    private static final String SYS_ERROR_PASSWORD_TIME = "sys_error_password_time";

    /**
     * Takes no time argument and stamps the current wall-clock time in milliseconds.
     */
    public static void saveErrorPasswordTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putLong(SYS_ERROR_PASSWORD_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 0 means no time was ever saved; otherwise this is the millisecond value written by
     * saveErrorPasswordTime.
     */
    public static long getErrorPasswordTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getLong(SYS_ERROR_PASSWORD_TIME, 0);
    }

    private static final String CURRENT_VERSION = "current_version";

    /**
     * Returns "" before the first saveCurrentVersion, which callers can use to tell a first run of
     * version tracking.
     */
    public static String getCurrentVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_VERSION, "");
    }

    public static void saveCurrentVersion(Context context, String currentVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(CURRENT_VERSION, currentVersion);
        editor.apply();
    }

    private static final String LAST_UPDATE_VERSION = "last_update_version";

    /**
     * Like getCurrentVersion, this defaults to "" and is kept under its own key.
     */
    public static String getLastUpdateVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(LAST_UPDATE_VERSION, "");
    }

    public static void saveLastUpdateVersion(Context context, String lastUpdateVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(LAST_UPDATE_VERSION, lastUpdateVersion);
        editor.apply();
    }

    private static final String AUTO_SETTING = "auto_setting";

    /**
     * getAutoSettingFlagFromPreference returns false until true is saved here.
     */
    public static void saveAutoSettingFlagToPreference(Context context, boolean isAuto) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putBoolean(AUTO_SETTING, isAuto);
        editor.apply();
    }

    public static boolean getAutoSettingFlagFromPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(AUTO_SETTING, false);
    }

    private static final String FIRST_INSTALLATION = "first_installation";

    /**
     * Defaults to true; it turns false only after saveIsFirstInstallation has run.
     */
    public static boolean isFirstInstallation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(FIRST_INSTALLATION, true);
    }

    /**
     * Always writes false and takes no argument, so once called the install is no longer reported
     * as first until the preferences are cleared.
     */
    public static void saveIsFirstInstallation(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putBoolean(FIRST_INSTALLATION, false);
        editor.apply();
    }

    /**
     * Returns the ANDROID_ID string when it is non-empty. It returns "" when the value is null or
     * empty, or when the lookup throws; in that last case the exception is logged first.
     */
    private static String getSerialNumber(Context context) {
        try {
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT GET ANDROID ID:", e);
        }
        return "";
    }

    private static final String MAC_ADDRESS = "mac_address2";

    /**
     * Reads the key MAC_ADDRESS and returns "" when nothing is stored.
     */
    public static String getMacAddress(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        return sharedPreference.getString(MAC_ADDRESS, "");
    }

    /**
     * Same write as the other savers, chained into one expression on the editor.
     */
    public static void saveMacAddress(Context context, String macAddress) {
        SharedPreferences sharedPreference = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        sharedPreference.edit().putString(MAC_ADDRESS, macAddress).apply();
    }

    private static final String MAIN_PUSH_TOKEN_VERSION = "main_push_token_version";

    /**
     * Returns the current counter and stores counter + 1, so each call hands out a new number.
     * With nothing stored the first call returns 1 and leaves 2, the next returns 2 and leaves 3,
     * and so on.
     */
    public static long getNewPushTokenVersion(Context context) {
        // The read and the write must happen as one step; locking on OldUserConfigs.class keeps
        // two calls in this process from reading the same value, and it also serializes with any
        // other code that locks that class object.
        synchronized (OldUserConfigs.class) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            long version = sharedPreferences.getLong(MAIN_PUSH_TOKEN_VERSION, 1);
            editor.putLong(MAIN_PUSH_TOKEN_VERSION, version + 1);
            // apply() has already updated the in-memory map here, so the next caller that gets the
            // lock reads the incremented value even if the disk write is still pending.
            editor.apply();
            return version;
        }
    }

    public static final String SKIN_LIGHT = "light";

    public static final String SKIN_DARK = "dark";

    private static final String SYS_SKIN = "sys_skin";

    public static void saveSkin(Context context, String skin) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(SYS_SKIN, skin);
        editor.apply();
    }

    /**
     * Any string saved earlier is returned as is; SKIN_LIGHT is used only when no skin was saved.
     */
    public static String getSkin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(SYS_SKIN, SKIN_LIGHT);
    }

    private static final String INNER_HOST = "INNER_HOST";

    private static final String INNER_PORT = "INNER_PORT";

    private static final String OUTER_HOST = "OUTER_HOST";

    private static final String OUTER_PORT = "OUTER_PORT";

    /**
     * All four values go through one Editor and one apply(), so they are updated together rather
     * than one key at a time.
     */
    public static void saveServerAddress(Context context, String innerHost, int innerPort, String outerHost, int outerPort) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(INNER_HOST, innerHost);
        editor.putInt(INNER_PORT, innerPort);
        editor.putString(OUTER_HOST, outerHost);
        editor.putInt(OUTER_PORT, outerPort);
        editor.apply();
    }

    /**
     * Returns "" when no address was saved.
     */
    public static String getServerAddressInnerHost(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(INNER_HOST, "");
    }

    /**
     * Returns 0 when no port was saved; the outer port getter below behaves the same way.
     */
    public static int getServerAddressInnerPort(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getInt(INNER_PORT, 0);
    }

    public static String getServerAddressOuterHost(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(OUTER_HOST, "");
    }

    public static int getServerAddressOuterPort(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getInt(OUTER_PORT, 0);
    }

    public static final String SHOW_PRIVACY_AGREEMENT = "show_privacy_agreement";

    /**
     * Defaults to true, so the privacy agreement counts as due until false is saved with
     * setShowPrivacyAgreement.
     */
    public static boolean getShowPrivacyAgreement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OldLocalConfigs.LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(SHOW_PRIVACY_AGREEMENT, true);
    }

    public static void setShowPrivacyAgreement(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(OldLocalConfigs.LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putBoolean(SHOW_PRIVACY_AGREEMENT, show);
        editor.apply();
    }

    public static final String FILE_TOKEN = "FILE_TOKEN";

    /**
     * Overwrites the single stored token; getFileToken returns "" until one is set.
     */
    public static void setFileToken(Context context, String fileToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences(OldLocalConfigs.LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(FILE_TOKEN, fileToken);
        editor.apply();
    }

    public static String getFileToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OldLocalConfigs.LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(FILE_TOKEN, "");
    }

    public static final String PRESENT_LOCAL_CONTACTS = "PRESENT_LOCAL_CONTACTS";

    /**
     * Stores the contacts version string under PRESENT_LOCAL_CONTACTS.
     */
    public static void setLocalContactsVersion(Context context, String contactVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(PRESENT_LOCAL_CONTACTS, contactVersion);
        editor.apply();
    }

    /**
     * The one-argument overload reads rather than writes: it returns the value stored by the
     * two-argument overload, or "" if none.
     */
    public static String setLocalContactsVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(PRESENT_LOCAL_CONTACTS, "");
    }

    public static final String IS_NEED_RE_LOGIN = "IS_NEED_RE_LOGIN";

    /**
     * Writes the flag that getIsNeedReLogin reads; the default there is false.
     */
    public static void setIsNeedReLogin(Context context, boolean isNeedReLogin) {
        SharedPreferences.Editor editor = context.getSharedPreferences(OldLocalConfigs.LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putBoolean(IS_NEED_RE_LOGIN, isNeedReLogin);
        editor.apply();
        // The exception is never thrown; passing it to Log.i prints the current call stack, which
        // shows which code path changed the flag.
        Exception e = new Exception();
        Log.i(TAG, "setIsNeedReLogin-->" + isNeedReLogin + "  ", e);
    }

    public static boolean getIsNeedReLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(OldLocalConfigs.LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_NEED_RE_LOGIN, false);
    }

    private static final String LAUNCH_IMAGE_PATH = "LAUNCH_IMAGE_PATH";

    /**
     * Stores only the path string; nothing here checks that a file exists there.
     */
    public static void saveLaunchImagePath(Context context, String path) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(LAUNCH_IMAGE_PATH, path);
        editor.apply();
    }

    /**
     * Returns "" when no path was saved.
     */
    public static String getLaunchImagePath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(LAUNCH_IMAGE_PATH, "");
    }

    private static final String OPPO_PUSH_KEY = "OPPO_PUSH";

    /**
     * Stores the token under OPPO_PUSH_KEY, apart from the key used by savePlatformPushToken.
     */
    public static void saveOppo(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(OPPO_PUSH_KEY, token);
        editor.apply();
    }

    /**
     * Returns "" when no token was saved.
     */
    public static String getOppo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(OPPO_PUSH_KEY, "");
    }

    private static final String PLATFORM_PUSH_TOKEN = "PLATFORM_PUSH_TOKEN";

    /**
     * Overwrites any earlier token under PLATFORM_PUSH_TOKEN.
     */
    public static void savePlatformPushToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(PLATFORM_PUSH_TOKEN, token);
        editor.apply();
    }

    public static String getPlatformPushToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(PLATFORM_PUSH_TOKEN, "");
    }

    private static final String PLATFORM_PUSH_CONFIG = "PLATFORM_PUSH_CONFIG";

    /**
     * The parameter is named token, but the value goes under PLATFORM_PUSH_CONFIG, not
     * PLATFORM_PUSH_TOKEN.
     */
    public static void savePlatformPushConfig(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(PLATFORM_PUSH_CONFIG, token);
        editor.apply();
    }

    public static String getPlatformPushConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(PLATFORM_PUSH_CONFIG, "");
    }

    /**
     * Kept apart from USER_ACCOUNT, so the mobile account and the plain account can hold different
     * values at once.
     */
    public static void saveUserMobileAccount(Context context, String mobile) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(USER_MOBILE_ACCOUNT, mobile);
        editor.apply();
    }

    public static String getUserMobileAccount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(USER_MOBILE_ACCOUNT, "");
    }

    /**
     * Stores the caller's time unchanged; this key is separate from the one used by the login
     * auth-code pair below.
     */
    public static void saveLastAuthCodeTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putLong(LAST_GET_AUTH_CODE_TIME, time);
        editor.apply();
    }

    /**
     * 0 means no time was saved.
     */
    public static long getLastAuthCodeTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getLong(LAST_GET_AUTH_CODE_TIME, 0);
    }

    /**
     * Reads LAST_LOGIN_GET_AUTH_CODE_TIME, so this is tracked apart from getLastAuthCodeTime; it
     * returns 0 when never saved.
     */
    public static long getLastLoginAuthCodeTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getLong(LAST_LOGIN_GET_AUTH_CODE_TIME, 0);
    }

    public static void saveLastLoginAuthCodeTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putLong(LAST_LOGIN_GET_AUTH_CODE_TIME, time);
        editor.apply();
    }


    /**
     * Stores the ticket under USER_AUTH_TICKET; getAuthCodeTicket returns "" until one is saved.
     */
    public static void saveAuthCodeTicket(Context context, String ticket) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putString(USER_AUTH_TICKET, ticket);
        editor.apply();
    }

    public static String getAuthCodeTicket(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getString(USER_AUTH_TICKET, "");
    }

    /**
     * Any int is stored, but isLoginByPasswordLastTime treats only 0 as a password login.
     */
    public static void saveLoginType(Context context, int type) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putInt(LAST_LOGIN_IN_TYPE, type);
        editor.apply();
    }

    /**
     * Login type 0 means a password login.
     */
    public static void saveLoginByPassword(Context context) {
        saveLoginType(context, 0);
    }

    /**
     * Login type 1 means an auth-code login.
     */
    public static void saveLoginByAuthCode(Context context) {
        saveLoginType(context, 1);
    }

    /**
     * Missing or stored 0 gives true; 1, or any other int saved through saveLoginType, gives
     * false.
     */
    public static boolean isLoginByPasswordLastTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getInt(LAST_LOGIN_IN_TYPE, 0) == 0;
    }

    /**
     * Returns false until setX5Initialized has run.
     */
    public static boolean isInitializedX5Before(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_INITIALIZED_X5_BEFORE, false);
    }

    /**
     * Always stores true; no method in this class sets the flag back to false.
     */
    public static void setX5Initialized(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putBoolean(IS_INITIALIZED_X5_BEFORE, true);
        editor.apply();
    }

    /**
     * Returns 0 when no version code was saved.
     */
    public static int getX5VersionCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE);
        return sharedPreferences.getInt(X5_VERSION_CODE, 0);
    }

    /**
     * Overwrites the stored code with the caller's value.
     */
    public static void setX5VersionCode(Context context, int versionCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, MODE_PRIVATE).edit();
        editor.putInt(X5_VERSION_CODE, versionCode);
        editor.apply();
    }
}
