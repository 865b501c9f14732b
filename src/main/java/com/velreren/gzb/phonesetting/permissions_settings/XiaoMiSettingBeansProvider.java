package com.velreren.gzb.phonesetting.permissions_settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.velreren.gzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings entries for Xiaomi and Redmi (MIUI): notification management, auto start, the MIUI
 * battery saver and the overlay permission.
 */
public class XiaoMiSettingBeansProvider implements ISettingBeanProvider {
    @Override
    public boolean isSupported(String brand) {
        return "XIAOMI".compareToIgnoreCase(brand) == 0 || "REDMI".compareToIgnoreCase(brand) == 0;
    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getString(R.string.xiaomi_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nor_xh);
    }

    @Override
    public List<SettingBean> getSettingBeans(Context context) {
        List<SettingBean> result = new ArrayList<>();
        result.add(getNotificationManageActivityBean(context));
        result.add(getAutoStartActivityBean(context));
        result.add(getBatterySaverActivityBean(context));
        result.add(getShowOverlayerBean(context));
        return result;
    }

    private SettingBean getNotificationManageActivityBean(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SettingBean settingBean = new SettingBean(context.getString(R.string.system_settings_notification_management), intent);
        settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));
        return settingBean;
    }

    private SettingBean getAutoStartActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        SettingBean settingBean = new SettingBean(context.getString(R.string.system_settings_startup_management), intent);
        settingBean.setDescription(context.getString(R.string.system_settings_auto_launch_tips));
        return settingBean;
    }

    private SettingBean getBatterySaverActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", context.getString(R.string.workbal));
        SettingBean settingBean = new SettingBean(context.getString(R.string.power_manager), intent);
        settingBean.setDescription(context.getString(R.string.allow_run_in_background_use_battery));
        return settingBean;
    }

    private SettingBean getShowOverlayerBean(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_pkgname", context.getPackageName());
        SettingBean settingBean = new SettingBean(context.getString(R.string.show_overlayer), intent);
        settingBean.setDescription(context.getString(R.string.and_baohuo_upper_display_tips));
        return settingBean;
    }
}
