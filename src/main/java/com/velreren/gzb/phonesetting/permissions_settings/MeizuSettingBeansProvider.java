/*
 * Provider for a single manufacturer string. It returns two fixed entries, background running
 * management and notification management, each with one guide XML file. The keep-alive guide bean
 * follows when it is non-null. It reuses the generic logo and inherits the battery and app-details
 * builders without adding them to its list.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import com.velreren.gzb.R;

import java.util.ArrayList;
import java.util.List;

public class MeizuSettingBeansProvider extends DefaultSettingBeanProvider {
    @Override
    public boolean isSupported(String manufacturer) {
        // Case-insensitive exact match, so mixed-case spellings also pass.
        return "MEIZU".compareToIgnoreCase(manufacturer) == 0;
    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getString(R.string.meizu_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nor_xh);
    }

    @Override
    public List<SettingBean> getSettingBeans(Context context) {
        List<SettingBean> list = new ArrayList<>();
        // List order is background management first, then notifications.
        list.add(getBackgroundActivityBean(context));
        list.add(getNotificationMgrActivityBean(context));
        // The inherited method returns null, so nothing is added unless a subclass overrides it.
        final SettingBean keepAliveGuideBean = getKeepAliveGuideBean(context);
        if (keepAliveGuideBean != null) {
            list.add(keepAliveGuideBean);
        }
        return list;
    }

    private SettingBean getBackgroundActivityBean(Context context) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets the smart background activity directly by component.
        final ComponentName componentName = new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        final SettingBean settingBean = new SettingBean(context.getResources().getString(R.string.background_manage_bat), intent);
        settingBean.setActionPath("mz_background_manage.xml");
        settingBean.setDescription(context.getString(R.string.allow_background_running));
        return settingBean;
    }

    private SettingBean getNotificationMgrActivityBean(Context context) {
        // Opens the main Settings screen rather than a specific page.
        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final SettingBean settingBean = new SettingBean(context.getString(R.string.system_settings_notification_management), intent);
        settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));
        settingBean.setActionPath("mz_notification_manager.xml");
        return settingBean;
    }
}
