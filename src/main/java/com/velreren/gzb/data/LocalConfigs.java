/*
 * Reads and writes non-sensitive local settings through Android SharedPreferences: display
 * language, text-size mode, skin, a saved version string and an X5 version code. Each getter opens
 * its preference file and falls back to a default when the key is absent. Each setter writes its
 * keys with apply(), which commits asynchronously. Language, text size and the remaining settings
 * live in separate files (sys_user_language, sys_user_text_size and local_configs), so a key must
 * be read from the file it was written to. The deprecated language methods use a separate file for
 * each account.
 */
package com.velreren.gzb.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * 存储不敏感的本地配置
 */
public class LocalConfigs {

    /**
     * Name of the preference file that holds the skin, the saved version and the X5 version code.
     * Language and text size use their own files.
     */
    public static final String LOCAL_CONFIGS = "local_configs";

    public static final String TAG = "LocalConfigs";

    /**
     * 新的语言设置
     */
    public static final String HK_CN = "hk_cn";
    public static final String ZH_CN = "zh_cn";
    public static final String ENGLISH = "english";

    /**
     * 一级 TAB 标识
     */
    public static final String TAB_03 = "TAB_03";

    /**
     * 皮肤管理
     */
    public static final String SKIN_LIGHT = "light";
    /**
     * getSkin returns SKIN_LIGHT when nothing is saved, so only an explicit saveSkin with
     * SKIN_DARK switches away from it.
     */
    public static final String SKIN_DARK = "dark";

    /**
     * 字号管理
     */
    public static final String TEXT_SIZE_NOMAL = "text_size_nomal";
    public static final String TEXT_SIZE_LARGE = "text_size_large";
    public static final String TEXT_SIZE_EXTRA_LARGE = "text_size_extra_large";

    private static final String SYS_USER_LANGUAGE = "sys_user_language";
    /**
     * A locale is stored as three keys for language, region and variant, and the getters rebuild a
     * Locale from them.
     */
    private static final String SYS_USER_LANGUAGE_PARAMETER_LANGUAGE = SYS_USER_LANGUAGE + ".language";
    private static final String SYS_USER_LANGUAGE_PARAMETER_REGION = SYS_USER_LANGUAGE + ".region";
    private static final String SYS_USER_LANGUAGE_PARAMETER_VARIANT = SYS_USER_LANGUAGE + ".variant";

    private static final String SYS_USER_TEXT_SIZE = "sys_user_text_size";
    /**
     * Unlike the other keys this one is not prefixed with its file name. Changing the string would
     * make text sizes saved earlier unreadable.
     */
    private static final String SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE = "SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE";


    private static final String SYS_SKIN = "sys_skin";

    private static final String CURRENT_VERSION = "current_version";
    private static final String X5_VERSION_CODE = "x5_version_code";

    /**
     * 保存当前语言环境
     *
     * @param context  app 页面
     * @param language 语言环境{@link Locale#getDefault()}
     */
    @Deprecated
    public static void saveLanguage(Context context, Locale language, String accountId) {
        // Each account gets its own preference file: account 42, for example, uses
        // sys_user_language_42. This is separate from the file the overload without an account
        // uses.
        String myTag = "sys_user_language_" + accountId;
        SharedPreferences sharedPreferences = context.getSharedPreferences(myTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // All three parts go through one editor and one apply, so a later read sees language,
        // region and variant from the same save.
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, language.getLanguage()).
                putString(SYS_USER_LANGUAGE_PARAMETER_REGION, language.getCountry()).
                putString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, language.getVariant()).
                apply();
    }

    /**
     * 获取上次保存的语言环境
     *
     * @param context app 页面
     * @return 如果未保存过则返回默认语言 中文（zh_CN）
     */
    @Deprecated
    public static Locale getLanguage(Context context, String accountId) {

        String myTag = "sys_user_language_" + accountId;

        SharedPreferences sharedPreferences = context.getSharedPreferences(myTag, Context.MODE_PRIVATE);
        // Keys that were never saved default to zh, CN and an empty variant, so an account that
        // never saved a language gets zh_CN.
        String language = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, "zh");
        String region = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_REGION, "CN");
        String variant = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, "");
        return new Locale(language, region, variant);
    }

    /**
     * Overload without an account, writing the same three keys to the shared sys_user_language
     * file.
     */
    public static void saveLanguage(Context context, Locale language) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_USER_LANGUAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, language.getLanguage()).
                putString(SYS_USER_LANGUAGE_PARAMETER_REGION, language.getCountry()).
                putString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, language.getVariant()).
                apply();
    }

    public static Locale getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_USER_LANGUAGE, Context.MODE_PRIVATE);

        // The locale of the current resource configuration supplies the defaults. With nothing
        // saved, the method returns the locale the app's resources already use.
        Locale locale = context.getResources().getConfiguration().locale;

        // Each part falls back on its own. Because saveLanguage always writes all three parts, a
        // mix only comes from a file written elsewhere.
        String language = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_LANGUAGE, locale.getLanguage());
        String region = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_REGION, locale.getCountry());
        String variant = sharedPreferences.getString(SYS_USER_LANGUAGE_PARAMETER_VARIANT, locale.getVariant());

        return new Locale(language, region, variant);
    }


    /**
     * 保存设置的字号模式
     *
     * @param context  app 页面
     * @param textSize 字号模式
     */
    public static void saveTextSize(Context context, int textSize) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_USER_TEXT_SIZE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE, textSize).apply();
    }

    /**
     * 获取 当前设置的字号模式
     *
     * @param context app 页面
     * @return 如果未保存过则返回 0
     */
    public static int getTextSize(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SYS_USER_TEXT_SIZE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SYS_USER_TEXT_SIZE_PARAMETER_MODE_TYPE, 0);
    }

    public static String getCurrentVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no version was saved, so callers can compare the
        // result directly.
        return sharedPreferences.getString(CURRENT_VERSION, "");
    }

    public static void saveCurrentVersion(Context context, String currentVersion) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(CURRENT_VERSION, currentVersion).apply();
    }

    public static void saveSkin(Context context, String skin) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE).edit();
        editor.putString(SYS_SKIN, skin).apply();
    }

    /**
     * @param context app 页面
     * @return 获取皮肤标识
     */
    public static String getSkin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SYS_SKIN, SKIN_LIGHT);
    }

    public static int getX5VersionCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE);
        // Returns 0 when no X5 version code has been stored.
        return sharedPreferences.getInt(X5_VERSION_CODE, 0);
    }

    public static void setX5VersionCode(Context context, int versionCode) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(LOCAL_CONFIGS, Context.MODE_PRIVATE).edit();
        sharedPreferences.putInt(X5_VERSION_CODE, versionCode).apply();
    }

}
