/*
 * Chooses the phone-settings entry that fits the current device. It reads the PhoneSettings.txt
 * asset, parses it with fastjson into PhoneSettings, and scans its beans against Build.BRAND and
 * Build.VERSION.SDK_INT. The first entry with brand "other" serves as a fallback, and entries
 * matching the brand replace it according to their systemVersion.
 */
package com.jm.gzb.tools.permissions_settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dsbridge.Utils;
import com.jm.toolkit.Log;

/**
 * 手机权限设置内容获取实体
 */
public class PhoneSettingsUtils {

    private static String TAG = "PhoneSettingsUtils";

    public static PhoneSettingBean getPhoneSettingBeanFromJSON(Context ctx) {
        String brand = Build.BRAND;
        int version_sdk = Build.VERSION.SDK_INT;

        Log.d(TAG, "Build.BRAND-->" + brand);
        Log.d(TAG, "Build.VERSION-->" + version_sdk);
        String jsonStr = Utils.assetFile2Str(ctx, "PhoneSettings.txt");
        // An empty or missing asset yields null, as does JSON that parses to null.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        PhoneSettings phoneSettings = JSON.parseObject(jsonStr, PhoneSettings.class);
        if (phoneSettings == null) {
            return null;
        }
        PhoneSettingBean currentBeanSuit = null;
        String defaultSystemKey = "other";
        String systemVersion;
        for (PhoneSettingBean bean : phoneSettings.getBeans()) {
            // Only the first "other" entry is taken, and only while nothing is held yet; brand
            // names are compared in lower case.
            if (currentBeanSuit == null && TextUtils.equals(defaultSystemKey, bean.getBrand().toLowerCase())) {
                currentBeanSuit = bean;
            }
            systemVersion = bean.getSystemVersion();
            if (TextUtils.equals(brand.toLowerCase(), bean.getBrand().toLowerCase())) {
                // Entries of this brand with a version above the device SDK are skipped. For
                // example, with SDK 28 and the entries "other" and this brand at "30", the result
                // stays "other".
                if (TextUtils.isEmpty(systemVersion) || Integer.valueOf(systemVersion) > version_sdk) {
                    if (TextUtils.isEmpty(systemVersion)) {
                        if (currentBeanSuit != null) {
                            // A versionless brand entry displaces a held entry only when the held
                            // one belongs to another brand, so it never overrides a brand entry
                            // chosen earlier.
                            if (!TextUtils.equals(currentBeanSuit.getBrand().toLowerCase(), brand.toLowerCase())) {
                                currentBeanSuit = bean;
                                Log.d(TAG, "!TextUtils.equals(settingBean.getBrand().toLowerCase(), brand.toLowerCase())");
                            }
                        } else {
                            Log.d(TAG, "settingBean == null 1");
                            currentBeanSuit = bean;
                        }
                    }
                    continue;
                }
                if (currentBeanSuit != null) {
                    String lastBeanVersion = currentBeanSuit.getSystemVersion();
                    if (TextUtils.isEmpty(lastBeanVersion)
                            || !TextUtils.equals(currentBeanSuit.getBrand().toLowerCase(), brand.toLowerCase())) {
                        lastBeanVersion = "0";
                    }
                    // Among matching entries with version <= SDK, the highest version wins, and an
                    // empty version, or that of a held "other" entry, counts as 0. Example: SDK 28
                    // with entries "", "26" and "29" selects "26".
                    if (Integer.valueOf(systemVersion) >= Integer.valueOf(lastBeanVersion)) {
                        currentBeanSuit = bean;
                        Log.d(TAG, "systemVersion-->" + systemVersion + "--lastBeanVersion-->" + lastBeanVersion);
                    }
                } else {
                    Log.d(TAG, "settingBean == null");
                    currentBeanSuit = bean;
                }
            }
        }
        // The result is null when no entry matches the brand and there is no "other" entry.
        return currentBeanSuit;
    }
}
