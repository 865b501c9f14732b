/*
 * Builds the settings shortcuts offered on devices whose brand matches one brand string.
 * getSettingBeans adds, in order, notification settings, the draw-over-other-apps permission
 * screen and the inherited keep-alive guide, skipping nulls. Two private builders target vendor
 * permission and power screens. The power builder falls back to a vendor security app's launch
 * Intent when its explicit activity does not resolve or is permission-guarded. It returns null
 * when that app cannot be launched either.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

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

import com.velreren.gzb.R;

import java.util.ArrayList;
import java.util.List;

public class VivoSettingBeansProvider extends DefaultSettingBeanProvider {
    @Override
    public boolean isSupported(String brand) {
        // Only a case-insensitive match of the single brand string returns true.
        return "VIVO".compareToIgnoreCase(brand) == 0;

    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getString(R.string.vivo_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nor_xh);
    }

    @Override
    public List<ISettingBeanProvider.SettingBean> getSettingBeans(Context context) {
        List<ISettingBeanProvider.SettingBean> result = new ArrayList<>();

        ISettingBeanProvider.SettingBean settingBean = getNotificationActivityBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        settingBean = getShowOverlayerBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        settingBean = getKeepAliveGuideBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        return result;
    }

    private ISettingBeanProvider.SettingBean getAutoLaunchActivityBean(Context context) {
        // Any level from API 27 upward gets this bean; lower levels return null.
        if (Build.VERSION.SDK_INT >= 27) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            // The target screen receives this app's package under "packagename" and a localized
            // title under "title".
            intent.putExtra("packagename", context.getPackageName());
            intent.putExtra("title", context.getString(R.string.workbal));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.system_settings_startup_management), intent);
            settingBean.setDescription(context.getString(R.string.system_settings_auto_launch_tips));
            return settingBean;
        }

        return null;

    }

    private ISettingBeanProvider.SettingBean getPowerManageActivityBean(Context context) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packagename", context.getPackageName());
        ComponentName comp = new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
        intent.setComponent(comp);
        List resolvedIntentList = context.getPackageManager().queryIntentActivities(intent, 0);
        // Either case switches to the fallback: no activity matches, or the first match declares a
        // permission that a launcher would need to hold.
        if (resolvedIntentList.size() == 0 || !TextUtils.isEmpty(((ResolveInfo) resolvedIntentList.get(0)).activityInfo.permission)) {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity; the check below then returns no bean.
            intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        }

        if (null == intent) {
            return null;
        }
        // The title and flag are added after any fallback, so whichever Intent was chosen carries
        // them; on the fallback path the earlier packagename extra is not carried over.
        intent.putExtra("title", context.getString(R.string.workbal));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.power_manager), intent);
        settingBean.setDescription(context.getString(R.string.allow_ignore_battery_protect));

        return settingBean;
    }

    public ISettingBeanProvider.SettingBean getNotificationActivityBean(Context context) {
        Intent intent;
        // API 26+ uses the notification settings action with EXTRA_APP_PACKAGE plus the app_uid
        // and app_package extras. Every lower level opens the app details page instead, so this
        // method never returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            intent.putExtra("app_package",context.getPackageName());
        } else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        }
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.system_settings_notification_management), intent);
        settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));

        return settingBean;
    }

    public ISettingBeanProvider.SettingBean getShowOverlayerBean(Context mContext) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent localIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:"
                + mContext.getPackageName()));
        // setFlags leaves NEW_TASK as the only flag, so the overlay screen can be started from a
        // non-Activity Context; a bean is returned without checking that the screen resolves.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(mContext.getString(R.string.show_overlayer), localIntent);
        settingBean.setDescription(mContext.getString(R.string.and_baohuo_upper_display_tips));

        return settingBean;
    }
}
