/*
 * Builds the list of system-settings shortcuts shown on OPPO devices, on top of
 * DefaultSettingBeanProvider. getSettingBeans asks the notification helper and then the overlay
 * helper, and keeps each non-null SettingBean, so the list holds one or two entries depending on
 * SDK level. Each helper pairs a localized title and description with an Intent that is ready to
 * launch. Other private helpers build a startup-management entry and a power-usage entry aimed at
 * ColorOS components, each with its own SDK or resolve check.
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

public class OppoSettingBeansProvider extends DefaultSettingBeanProvider {

    @Override
    public boolean isSupported(String manufacturer) {
        // The match ignores case, so "oppo" and "Oppo" qualify as well.
        return "OPPO".compareToIgnoreCase(manufacturer) == 0;
    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getString(R.string.oppo_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nor_xh);
    }

    @Override
    public List<SettingBean> getSettingBeans(Context context) {
        List<SettingBean> settings = new ArrayList<>();
        SettingBean bean;
        // The assignment inside the condition reuses one variable. A helper that returns null
        // leaves that entry out, as the notification helper does on SDK 20 and below 19.
        if ((bean = getNotificationManageActivityBean(context)) != null) {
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

        // Only SDK 27 gets this entry; every other level returns null before any Intent is built.
        if (Build.VERSION.SDK_INT != 27) {
            return settingBean;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.coloros.safecenter",
                "com.coloros.privacypermissionsentry.PermissionTopActivity");
        // The extras pass this app's package name and a fixed label to the target safecenter
        // activity.
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", "gzb");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);

        settingBean = new SettingBean(context.getResources().getString(R.string.system_settings_startup_management), intent);
        settingBean.setDescription(context.getString(R.string.system_settings_auto_launch_tips));

        return settingBean;
    }

    private SettingBean getPowerUsageModelActivityBean(Context context) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", "gzb");
        intent.setComponent(comp);

        // Resolving first allows a fallback when the ColorOS activity is absent. No match, or a
        // first match that declares a required permission, switches to the generic Settings
        // screen, and the extras set above are dropped with it.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() == 0 || !TextUtils.isEmpty(resolveInfos.get(0).activityInfo.permission)) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        // NEW_TASK is added after the fallback so that whichever Intent survives carries it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SettingBean settingBean = new SettingBean(context.getString(R.string.power_manager), intent);
        settingBean.setDescription(context.getString(R.string.allow_ignore_battery_protect));

        return settingBean;
    }

    @SuppressLint("InlinedApi")
    private SettingBean getNotificationManageActivityBean(Context context) {
        SettingBean settingBean = null;
        // Three bands by SDK: 26 and up use the public notification-settings action, 21 to 25 use
        // the same action string with extras only, and 19 uses the app-details screen. SDK 20 and
        // anything below 19 yield null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both the standard EXTRA_APP_PACKAGE and the app_package/app_uid pair are sent, so
            // both key styles are present on the Intent.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            intent.putExtra("app_package", context.getPackageName());

            settingBean = new SettingBean(context.getString(R.string.system_settings_notification_management), intent);
            settingBean.setDescription(context.getString(R.string.system_settings_notification_tips));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            settingBean = new SettingBean(context.getResources().getString(R.string.system_settings_notification_management), intent);
            settingBean
                    .setDescription(context.getString(R.string.system_settings_notification_tips));
        } else if (Build.VERSION.SDK_INT == 19) {// Android 4.4
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package: scheme URI selects this app's details page.
            intent.setData(Uri.parse("package:" + context.getPackageName()));

            settingBean = new SettingBean(context.getResources().getString(R.string.system_settings_notification_management), intent);
            settingBean
                    .setDescription(context.getString(R.string.system_settings_notification_tips));
        }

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
        // setFlags overwrites all flags, leaving NEW_TASK as the only one on this Intent. The data
        // URI points the overlay-permission screen at this app.
        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SettingBean settingBean = new SettingBean(context.getString(R.string.show_overlayer), intent);
        settingBean.setDescription(context.getString(R.string.show_overlayer_desc));
        return settingBean;
    }
}
