/*
 * Checks and requests the permission to draw overlay windows. canDrawOverlays treats Android below
 * 6.0 as granted. Devices whose brand is "VIVO" in any case get a vendor content-provider query,
 * getFloatPermissionStatus, which falls back to getFloatPermissionStatus2; all others use
 * Settings.canDrawOverlays. applyPermission opens the system overlay-permission screen for this
 * package. intentList, canQueryIntent and applyIntent together pick the first vendor permission
 * screen that resolves on the device.
 */
package com.velreren.gzb.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OverlaysUtils {
    private static String TAG = "OverlaysUtils";

    /**
     * 获取vivo系统悬浮窗权限状态   0 有权限
     */
    public static int getFloatPermissionStatus(Context context) {
        // A null context fails fast with IllegalArgumentException instead of returning a status.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        String pkgName = context.getPackageName();
        Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkgName};
        // The rows are filtered to this app's package name, and only the first matching row is
        // read.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // By this method's contract 0 means permitted, and any other stored value is
                // returned unchanged to the caller.
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                cursor.close();
                return currentmode;
            }
            cursor.close();
            // An empty result and a null cursor both fall back to the second provider; the cursor
            // is closed first so it is not leaked.
            return getFloatPermissionStatus2(context);
        } else {
            return getFloatPermissionStatus2(context);
        }
    }

    /**
     * 获取vivo系统悬浮窗权限状态   0 有权限, 查询不到时返回 1
     */
    private static int getFloatPermissionStatus2(Context context) {
        String pkgName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkgName};
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                cursor.close();
                return currentmode;
            }
            cursor.close();
        }
        // 1 is returned when neither provider has a row, which canDrawOverlays reads as not
        // granted because only 0 counts.
        return 1;
    }


    /**
     * 列出申请请求框
     *
     * @param context
     */
    private static List<Intent> intentList(Context context) {
        // Order matters: applyIntent returns the first intent that resolves, so earlier entries
        // take priority. Only the first two carry the package name in the "packagename" extra.
        List<Intent> list = new ArrayList<>();
        Intent intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        list.add(intent);

        Intent intent1 = new Intent();
        intent1.putExtra("packagename", context.getPackageName());
        intent1.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"));
        list.add(intent1);

        Intent intent2 = new Intent();
        intent2.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity"));
        list.add(intent2);

        Intent intent4 = new Intent();
        intent4.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity"));
        list.add(intent4);

        Intent intent5 = new Intent();
        intent5.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity"));
        list.add(intent5);


        return list;
    }


    private static boolean canQueryIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        int flags = PackageManager.GET_PERMISSIONS;
        List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(intent, flags);
        // Every intent here names an explicit component, so a non-empty list means that activity
        // exists on this device.
        return resolveInfoList.size() > 0;
    }


    private static Intent applyIntent(Context context) {
        List<Intent> list = intentList(context);
        if (list.isEmpty()) {
            return null;
        }
        for (Intent intent : list) {
            if (canQueryIntent(context, intent)) {
                return intent;
            }
        }
        // Null means none of the vendor screens resolved.
        return null;
    }

    /**
     * 适用于 SDK 23及以上
     * 判断手机启动悬浮窗口权限
     *
     * @return true：有权限   false: 无权限
     */
    public static boolean canDrawOverlays(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        //Android 6.0以下 默认都有权限
        if (sdkInt < Build.VERSION_CODES.M) {
            return true;
        }
        // compareToIgnoreCase returning 0 means an exact case-insensitive match: "vivo" or "Vivo"
        // qualify, but a brand like "vivoX" does not.
        if ("VIVO".compareToIgnoreCase(Build.BRAND) == 0) {
            return getFloatPermissionStatus(context) == 0;
        } else {
            // Settings.canDrawOverlays exists from API 23, which the earlier version check
            // guarantees.
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * 设置权限
     * 适用于6.0以上手机
     *
     * @param context 上下文对象
     */
    public static void applyPermission(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        //Android 6.0以下 默认都有权限
        if (sdkInt < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Any failure,
            // such as no activity handling the action, is logged instead of thrown.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "can not start activity, error:" + e);
        }
    }
}
