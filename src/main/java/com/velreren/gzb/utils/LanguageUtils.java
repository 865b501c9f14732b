package com.velreren.gzb.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velreren.gzb.difference.OldLocalConfigs;

import java.util.Locale;

/**
 * @Description: 名片 国际化工具类(本地化)
 */

public class LanguageUtils {

    /**
     * The app's language as one of those it has texts for: Simplified Chinese, Traditional Chinese
     * (zh with TW, HK or MO, or the Hant script) or English. Any other language gives English.
     */
    public static Locale getSuitableLocale(Context context) {
        Locale locale = OldLocalConfigs.getLanguage(context);
        if (!Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            return Locale.US;
        }
        String country = locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(locale.getScript())) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return Locale.SIMPLIFIED_CHINESE;
    }
    /**
     * <获取指定应用资源下的字符串资源>
     *
     * @param context  上下文
     * @param resId    源应用资源ID
     * @param language 语言   (zh-CN zh-TW en)
     * @param country  国家
     * @return String
     */
    public static String getStringByLocale(Context context, final int resId, String language, String country) {
        // language and country build the Locale, for example "zh" and "CN". Returns "" when the
        // resources or the string cannot be found.
        Resources resources = getApplicationResource(context.getApplicationContext().getPackageManager(), context.getPackageName(), new Locale(language, country));
        if (resources == null) {
            return "";
        }
        try {
            return resources.getString(resId);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 得到应用的资源.
     */
    private static Resources getApplicationResource(PackageManager pm, String packageName, Locale locale) {
        Resources resource = null;
        try {
            resource = pm.getResourcesForApplication(packageName);
            updateResource(resource, locale);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return resource;
    }


    /*改变本地语言*/
    private static void updateResource(Resources resource, Locale locale) {
        // This changes the configuration of the Resources returned by PackageManager. Null metrics
        // leave the display metrics unchanged.
        Configuration config 	= resource.getConfiguration();
        config.locale = locale;
        resource.updateConfiguration(config, null);
    }
}
