package com.velreren.gzb.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

public class ApkUtils {

    /**
     * Reads an APK file: JSON {packageName, appName, versionName, versionCode}, or "" when the
     * file is no readable APK.
     */
    public static Object getApkInfo(Context context, String path) {
        if (path == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
        if (packageInfo == null) {
            return "";
        }
        JSONObject info = new JSONObject();
        info.put("packageName", packageInfo.packageName);
        info.put("versionName", packageInfo.versionName);
        info.put("versionCode", packageInfo.versionCode);
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        if (appInfo != null) {
            // the label is read from the archive itself
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            info.put("appName", String.valueOf(pm.getApplicationLabel(appInfo)));
        }
        return info.toJSONString();
    }
}
