/*
 * Picks the one PhoneSettingBean from the bundled PhoneSettings.txt asset that best fits this
 * device's Build.BRAND and SDK level. The asset is parsed into PhoneSettings, then one pass keeps
 * a running best. The first "other" entry serves as the fallback. A same-brand entry with no
 * version replaces a held entry of another brand. A same-brand entry whose version is at or below
 * the SDK level replaces the holder when its version is at least the holder's. Returns null when
 * the asset is empty, parsing yields null, or no entry qualifies.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.utils.Utils;

public class PhoneSettingsUtils {

    private static String TAG = "PhoneSettingsUtils";

    /**
     * Example for brand "xyz" at SDK 28, with entries other, xyz (no version), xyz 26 and xyz 29
     * in that order. "other" is held first. xyz (no version) replaces it because the brands
     * differ. xyz 26 replaces that because 26 >= 0. xyz 29 is skipped as above 28. The result is
     * xyz 26.
     */
    public static PhoneSettingBean getPhoneSettingBeanFromJSON(Context context){
        String jsonKey1 = Build.BRAND;
        int jsonKey2 =Build.VERSION.SDK_INT;

        Log.d(TAG,"Build.BRAND-->"+Build.BRAND);
        Log.d(TAG,"Build.VERSION-->"+Build.VERSION.SDK_INT);

        String jsonStr = Utils.assetFile2Str(context, "PhoneSettings.txt");
        if(TextUtils.isEmpty(jsonStr)){
            return null;
        }

        // The asset is read and parsed again on every call; no result is kept between calls.
        PhoneSettings phoneSettings = JSON.parseObject(jsonStr,PhoneSettings.class);
        if(phoneSettings == null){
            return null;
        }

        PhoneSettingBean phoneSettingBean = null;//先存 brand 为other的值, 之后存最终匹配的设置项
        for(PhoneSettingBean settingBean : phoneSettings.getBeans()){

            // Only the first "other" entry is taken, and only while nothing is held yet;
            // lowercasing makes any casing match. An "other" entry that comes after a same-brand
            // match is therefore ignored.
            if(phoneSettingBean==null && TextUtils.equals("other", settingBean.getBrand().toLowerCase())){
                phoneSettingBean = settingBean;
            }

            //选取 brand 相同、JSON配置中 version 小于等于当前 version 且最接近当前version的设置项
            String systemVersion = settingBean.getSystemVersion();
            if(TextUtils.equals(jsonKey1.toLowerCase(), settingBean.getBrand().toLowerCase())){

                // Integer.valueOf throws NumberFormatException on a non-numeric version, and
                // nothing here catches it. A same-brand entry whose version exceeds the SDK level
                // fails this test and also the empty-version test below, so it is never chosen.
                if (!TextUtils.isEmpty(systemVersion) && Integer.valueOf(systemVersion) <= jsonKey2) {
                    //配置了 version 则匹配度为1(即大于等于其值)
                    //下面判断兼容性,获取兼容性最高的那个
                    if (null == phoneSettingBean){
                        Log.d(TAG,"settingBean == null");
                        phoneSettingBean = settingBean;
                    }else {
                        String lastBeanVersion = phoneSettingBean.getSystemVersion();
                        if (TextUtils.isEmpty(lastBeanVersion)
                                || !TextUtils.equals(phoneSettingBean.getBrand().toLowerCase(), jsonKey1.toLowerCase())) {
                            lastBeanVersion = "0";
                        }
                        // With >=, a later entry of equal version wins. A held "other" entry's
                        // version counts as 0, and so does an empty one.
                        if (Integer.valueOf(systemVersion) >= Integer.valueOf(lastBeanVersion)) {
                            Log.d(TAG,"systemVersion-->"+systemVersion+"--lastBeanVersion-->"+lastBeanVersion);
                            phoneSettingBean = settingBean;
                        }

                    }
                }else if (TextUtils.isEmpty(systemVersion)){
                    //没有配置 version 则 匹配度为0.2(即配了该brand其值)
                    //当前 phoneSettingBean 为 null 或其 brand 不是当前 brand 时,更新
                    if(null == phoneSettingBean){
                        Log.d(TAG,"settingBean == null 1");
                        phoneSettingBean = settingBean;
                    }else {
                        // An unversioned entry never displaces a held entry of the same brand,
                        // whether that entry is versioned or an earlier unversioned one; it
                        // replaces only a held entry of another brand, which can only be the
                        // "other" fallback.
                        if(TextUtils.equals(phoneSettingBean.getBrand().toLowerCase(), jsonKey1.toLowerCase())){
                        }else {
                            Log.d(TAG,"!TextUtils.equals(settingBean.getBrand().toLowerCase(), brand.toLowerCase())" );
                            phoneSettingBean = settingBean;
                        }
                    }
                }
            }
        }
        return phoneSettingBean;
    }
}
