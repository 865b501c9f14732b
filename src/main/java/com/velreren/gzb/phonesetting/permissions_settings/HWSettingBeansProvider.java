/*
 * Provider for the two manufacturer strings it accepts. It builds setting entries, each pairing an
 * intent with one or more guide XML file names chosen by the running API level. getSettingBeans
 * always includes the notification entry, then adds the overlay entry and the keep-alive guide
 * when they are non-null. Each builder creates an intent, wraps it in a SettingBean, then calls
 * setActionPath in if-blocks ordered by API level. Each later call replaces the earlier array, so
 * the highest matching block wins.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.velreren.gzb.R;

import java.util.ArrayList;
import java.util.List;

public class HWSettingBeansProvider extends DefaultSettingBeanProvider {
    @Override
    public boolean isSupported(String manufacturer) {
        // Case-insensitive, so mixed-case spellings also match; any other value returns false.
        return "HUAWEI".compareToIgnoreCase(manufacturer) == 0 ||
                "HONOR".compareToIgnoreCase(manufacturer) == 0;
    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getResources().getString(R.string.huawei_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_huawei_xh);
    }

    @Override
    public List<SettingBean> getSettingBeans(Context context) {
        List<SettingBean> list = new ArrayList<>();
        list.add(getNotificationMgrActivityBean(context));
        SettingBean ss = getShowOverlayerBean(context);
        if (ss != null) {
            list.add(ss);
        }
        // The inherited method returns null unless overridden, and this check keeps null out of
        // the list.
        SettingBean keepAliveGuideBean = getKeepAliveGuideBean(context);
        if (keepAliveGuideBean != null) {
            list.add(keepAliveGuideBean);
        }
        return list;
    }

    private SettingBean getNotificationMgrActivityBean(Context context) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final ComponentName componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        intent.setComponent(componentName);
        final Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Built with localIntent, so tapping the entry opens this app's details page.
        SettingBean settingBean = new SettingBean(context.getString(R.string.system_settings_notification_management), localIntent);
        settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));
        // The ranges do not overlap. API 23 uses the 6.0 guide, 24–25 the 7.0, 26–27 the 8.0, 28
        // the 9.0, and 29 or higher the 10.0. Below API 23 no path is set and getActionPath
        // returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            settingBean.setActionPath("hw_notification_manager_6.0.xml");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            settingBean.setActionPath("hw_notification_manager_7.0.xml");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            settingBean.setActionPath("hw_notification_manager_8.0.xml");
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            settingBean.setActionPath("hw_notification_manager_9.0.xml");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settingBean.setActionPath("hw_notification_manager_10.0.xml");
        }
        return settingBean;
    }

    public SettingBean getShowOverlayerBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the overlay permission screen for this package. setFlags replaces any earlier
        // flags with NEW_TASK alone.
        Intent it = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SettingBean settingBean = new SettingBean(context.getString(R.string.show_overlayer), it);
        settingBean.setDescription(context.getString(R.string.and_baohuo_upper_display_tips));
        // Only API 29 and later get a guide file; older versions leave actionPath null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settingBean.setActionPath("hw_show_overlayer_10.0_1.xml");
        }
        return settingBean;
    }

    private SettingBean getStartupControlActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = null;
        // Picks the target by version. API 29 and up get the normal-app startup list, 28 the main
        // Settings screen, 26–27 the app-control startup activity, 23–25 the startup manager list,
        // and older versions the boot-start activity. unflattenFromString expands a leading dot in
        // the class with the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            intent.setComponent(componentName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Here intent is still the one created at the top with NEW_TASK; only the API 29
            // branch replaces it with a fresh intent.
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
            intent.setComponent(componentName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");
        }
        // componentName is set in every branch except API 28, where it stays null and the plain
        // Settings action remains.
        if (componentName != null) {
            intent.setComponent(componentName);
        }
        SettingBean settingBean = new SettingBean(context.getString(R.string.system_settings_startup_management), intent);
        // Each later block overwrites actionPath. On API 24 or 25 the result is two files,
        // auto_launch_7.0 and relevance_launch_7.0. On 28 it is only auto_launch_9.0, and below 23
        // there is none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingBean.setActionPath("hw_auto_launch_6.0.xml");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            settingBean.setActionPath("hw_auto_launch_7.0.xml", "hw_relevance_launch_7.0.xml");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingBean.setActionPath("hw_auto_launch_8.0.xml");
        }
        settingBean.setDescription(context.getString(R.string.system_settings_auto_launch_tips));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            settingBean.setActionPath("hw_auto_launch_9.0.xml");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settingBean.setActionPath("hw_auto_launch_10.0_1.xml");
        }
        return settingBean;
    }

    private SettingBean getBatteryMoreSettingBean(Context context) {
        Intent intent = new Intent();
        // Both checks test API 29 and up, so below that the method returns null and the empty
        // intent goes unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 跳转到设置主界面
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The title and description are fixed literals rather than string resources.
            SettingBean settingBean = new SettingBean("更多电池设置", intent);
            settingBean.setActionPath("hw_battery_more_setting_10.0.xml");
            settingBean.setDescription("开启休眠时始终保持网络连接");
            return settingBean;
        }
        return null;
    }

    private SettingBean getNoDataRestrictionsActivityBean(Context context) {
        SettingBean settingBean = null;
        // Available only from API 24; earlier versions get null. The intent opens the unrestricted
        // background data screen for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingBean = new SettingBean(context.getString(R.string.system_settings_permissions_data_flow), intent);
            settingBean.setActionPath("hw_not_limit_data.xml");
            settingBean.setDescription(context.getString(R.string.system_settings_no_data_limit_tips));
        }
        return settingBean;
    }

    private SettingBean getProtectedActivityBean(Context context) {
        SettingBean settingBean = null;
        // Applies up to API 24. Below 24 the bean gets the 6.0 guide, exactly 24 gets the 7.0
        // guide, and 25 or later returns null. Both branches share the same title, description and
        // intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                settingBean = new SettingBean(context.getString(R.string.cleanup_while_screen_off), intent);
                settingBean.setActionPath("hw_sleep_no_clear_6.0.xml");
                settingBean.setDescription(context.getString(R.string.sleep_no_clear));
            } else {
                settingBean = new SettingBean(context.getString(R.string.cleanup_while_screen_off), intent);
                settingBean.setActionPath("hw_sleep_no_clear_7.0.xml");
                settingBean.setDescription(context.getString(R.string.sleep_no_clear));
            }
        }
        return settingBean;
    }

    @Override
    public SettingBean getIgnoreBatteryOptimizationBean(Context context) {
        SettingBean settingBean = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            settingBean = new SettingBean(context.getString(R.string.system_settings_ignore_bat), intent);
            if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                settingBean.setDescription(context.getString(R.string.system_settings_opened));
            } else {
                settingBean.setDescription(context.getString(R.string.allow));
            }
            // Then refined by version: API 23 keeps 6.0, 24–25 get 7.0, and 26 and later get 8.0,
            // each later call replacing the earlier one.
            settingBean.setActionPath("hw_ignore_power_limit_6.0.xml");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                settingBean.setActionPath("hw_ignore_power_limit_7.0.xml");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                settingBean.setActionPath("hw_ignore_power_limit_8.0.xml");
            }
        }
        return settingBean;
    }
}
