/*
 * Provides the vivo shortcuts on top of DefaultSettingBeanProvider. getSettingBeans adds a
 * notification-settings entry and then the overlay-permission entry; neither helper returns null,
 * so both always appear. Private helpers also build a startup-management entry for SDK 27 and up,
 * aimed at the vivo permission manager, and a power-management entry that can fall back to another
 * app's launch Intent.
 */
package com.jm.gzb.tools.permissions_settings;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jm.gzb.R;

import java.util.ArrayList;
import java.util.List;

public class VivoSettingBeansProvider extends DefaultSettingBeanProvider {

    @Override
    public boolean isSupported(String manufacturer) {
        return "VIVO".compareToIgnoreCase(manufacturer) == 0;
    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getString(R.string.vivo_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_nor_xh);
    }

    @Override
    public List<SettingBean> getSettingBeans(Context context) {
        List<SettingBean> settings = new ArrayList<>();
        SettingBean bean;

        if ((bean = getNotificationActivityBean(context)) != null) {
            settings.add(bean);
        }

        if ((bean = getShowOverlayerBean(context)) != null) {
            settings.add(bean);
        }

        return settings;
    }

    @SuppressLint("InlinedApi")
    private SettingBean getAutoLaunchActivityBean(Context context) {
        SettingBean settingBean = null;

        // Below SDK 27 (O_MR1), no entry is built and null is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return settingBean;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp;
        comp = new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");

        // This screen gets the keys packagename and title, not the package_name and package_label
        // pair used by the OPPO and Samsung helpers.
        intent.putExtra("packagename", context.getPackageName());
        intent.putExtra("title", context.getString(R.string.workbal));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);

        settingBean = new SettingBean(context.getString(R.string.system_settings_startup_management), intent);
        settingBean.setDescription(context.getString(R.string.system_settings_auto_launch_tips));

        return settingBean;
    }

    private SettingBean getPowerManageActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packagename", context.getPackageName());

        ComponentName comp = new ComponentName("com.vivo.abe",
                "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
        intent.setComponent(comp);

        // If the excessive-power activity does not resolve, or its first match declares a
        // permission, the launch Intent of com.iqoo.secure is used instead, which drops the
        // packagename extra.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() == 0
                || !TextUtils.isEmpty(resolveInfos.get(0).activityInfo.permission)) {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        }

        // getLaunchIntentForPackage gives null when that package has no launchable activity, and
        // in that case no entry is produced.
        if (intent == null) {
            return null;
        }

        // The title extra and NEW_TASK are added after the fallback so that either Intent gets
        // them.
        intent.putExtra("title", context.getString(R.string.workbal));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SettingBean settingBean = new SettingBean(context.getString(R.string.power_manager), intent);
        settingBean.setDescription(context.getString(R.string.allow_ignore_battery_protect));

        return settingBean;
    }


    /**
     * vivo 通知设置
     *
     * @param context
     * @return
     */
    public SettingBean getNotificationActivityBean(Context context) {
        SettingBean settingBean = null;
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            intent.putExtra("app_package", context.getPackageName());
        } else {

            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        }

        settingBean = new SettingBean(context.getString(R.string.system_settings_notification_management), intent);
        settingBean.setDescription(context.getString(R.string.system_settings_notification_tips));

        return settingBean;
    }


    /**
     * 返回在其他应用顶部显示的设置Intent
     *
     * @param context
     * @return
     */
    public SettingBean getShowOverlayerBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags overwrites all flags, leaving NEW_TASK as the only one. The package URI points
        // the overlay-permission page at this app.
        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SettingBean settingBean = new SettingBean(context.getString(R.string.show_overlayer), intent);
        settingBean.setDescription(context.getString(R.string.show_overlayer_desc));
        return settingBean;
    }
}
