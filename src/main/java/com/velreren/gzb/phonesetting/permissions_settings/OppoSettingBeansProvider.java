/*
 * Builds the settings shortcuts offered on devices whose brand matches either of two brand
 * strings. Each shortcut is a SettingBean that pairs a localized title and description with an
 * Intent opening a system screen for this app. getSettingBeans calls three builders in a fixed
 * order and skips any that return null: notification settings, the draw-over-other-apps permission
 * screen, then the keep-alive guide inherited from DefaultSettingBeanProvider. Two further private
 * builders target a vendor security-center screen and a vendor power screen; before choosing an
 * Intent, these check the SDK level or query PackageManager.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class OppoSettingBeansProvider extends DefaultSettingBeanProvider {
    @Override
    public boolean isSupported(String brand) {
        // compareToIgnoreCase returns 0 only on a case-insensitive match, so any casing of either
        // string is accepted; a null brand makes compareToIgnoreCase throw NullPointerException.
        return "OPPO".compareToIgnoreCase(brand) == 0|| "REALME".compareToIgnoreCase(brand) == 0;

    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getString(R.string.oppo_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        // Decodes a new Bitmap from the drawable on every call; nothing is cached here.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nor_xh);
    }

    @Override
    public List<ISettingBeanProvider.SettingBean> getSettingBeans(Context context) {
        // The order of the adds below is the order returned to the caller, and a null from a
        // builder means that screen is not offered on this device or SDK level.
        List<ISettingBeanProvider.SettingBean> result = new ArrayList<>();

        ISettingBeanProvider.SettingBean settingBean = getNotificationManageActivityBean(context);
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
        // Only API 27 exactly gets this bean; every other level returns null.
        if (Build.VERSION.SDK_INT==27) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The component is named explicitly and not checked against PackageManager here, so
            // the bean is built whether or not that activity is installed.
            ComponentName comp = new ComponentName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
            // These extras name this app so the target screen can open on its entry; the label
            // extra is a fixed string rather than a resource.
            intent.putExtra("package_name",context.getPackageName());
            intent.putExtra("package_label","gzb");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getResources().getString(R.string.system_settings_startup_management), intent);
            settingBean.setDescription(context.getString(R.string.system_settings_auto_launch_tips));

            return settingBean;
        }

        return null;
    }

    private ISettingBeanProvider.SettingBean getPowerUsageModelActivityBean(Context context) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
        intent.putExtra("package_name",context.getPackageName());
        intent.putExtra("package_label","gzb");
        intent.setComponent(cn);
        PackageManager packageManager = context.getPackageManager();
        // With flags 0 this lists the activities matching the explicit component; an empty list
        // means the component is not installed.
        List resolvedIntentList = packageManager.queryIntentActivities(intent, 0);

        //使用电池锁定程序没权限的设备，打开系统设置
        if (resolvedIntentList.size() == 0 || !TextUtils.isEmpty(((ResolveInfo) resolvedIntentList.get(0)).activityInfo.permission)) {
            intent = new Intent("android.settings.SETTINGS");
        }

        // The flag is added after the possible replacement, so both the vendor Intent and the
        // fallback carry it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.power_manager), intent);
        settingBean.setDescription(context.getString(R.string.allow_ignore_battery_protect));

        return settingBean;
    }

    private ISettingBeanProvider.SettingBean getNotificationManageActivityBean(Context context) {
        // The SDK level chooses the Intent. API 26+ uses the notification settings action with
        // EXTRA_APP_PACKAGE plus the app_uid and app_package extras. API 21–25 uses the same
        // action string with only those two extras. API 19 opens the app details page. API 20 and
        // anything below 19 get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            intent.putExtra("app_package",context.getPackageName());
            SettingBean settingBean = new SettingBean(context.getString(R.string.system_settings_notification_management), intent);
            settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));
            return settingBean;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid); // 传递应用的uid
            ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getResources().getString(R.string.system_settings_notification_management), intent);
            settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));
            return settingBean;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package: URI selects which app's details page opens.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getResources().getString(R.string.system_settings_notification_management), intent);
            settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));
            return settingBean;
        }
        return null;
    }

    /**
     * Always returns a bean, without checking the SDK level or whether the screen resolves; the
     * package: URI addresses this app's entry on the overlay permission screen.
     */
    public ISettingBeanProvider.SettingBean getShowOverlayerBean(Context mContext) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent localIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:"
                + mContext.getPackageName()));
        // setFlags replaces all flags with NEW_TASK alone, which lets the Intent start from a
        // non-Activity Context.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(mContext.getString(R.string.show_overlayer), localIntent);
        settingBean.setDescription(mContext.getString(R.string.and_baohuo_upper_display_tips));
        return settingBean;
    }
}
