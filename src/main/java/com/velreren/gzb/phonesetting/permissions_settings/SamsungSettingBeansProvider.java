/*
 * Builds the settings shortcuts offered on devices whose brand matches one brand string. The
 * shortcuts cover the app details page for background running, two vendor battery dashboards, a
 * vendor device-care dashboard, the system request to ignore battery optimizations, a
 * blocked-notifications list, and the inherited keep-alive guide. getSettingBeans adds the
 * non-null results in that fixed order. Every builder except the battery-optimization one names a
 * target and returns its bean only when PackageManager resolves the Intent, so the list holds only
 * screens present on the device. Several beans also carry an action path naming an XML file.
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

public class SamsungSettingBeansProvider extends DefaultSettingBeanProvider {
    @Override
    public boolean isSupported(String brand) {
        // Only a case-insensitive match of the single brand string returns true.
        return "SAMSUNG".compareToIgnoreCase(brand) == 0;
    }

    @Override
    public String getManufacturerName(Context context) {
        return context.getString(R.string.samsung_name);
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_samsung_xh);
    }

    @Override
    public List<ISettingBeanProvider.SettingBean> getSettingBeans(Context context) {
        List<ISettingBeanProvider.SettingBean> result = new ArrayList<>();

        ISettingBeanProvider.SettingBean settingBean = getAllowBackgroundRunningActivityBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        settingBean = getPowerOptimizeActivityBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        // Both dashboard beans are added when both packages resolve; they share a title and
        // description and differ only in target component and action path.
        settingBean = getPowerOptimizeActivityBean1(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        settingBean = getMemoryControlActivityBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        settingBean = getIgnoreBatteryOptimizationBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        settingBean = getNotificationMgrActivityBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        settingBean = getKeepAliveGuideBean(context);
        if (null != settingBean) {
            result.add(settingBean);
        }

        return result;
    }

    private ISettingBeanProvider.SettingBean getMemoryControlActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
        intent.putExtra("package_name",context.getPackageName());
        intent.putExtra("package_label","gzb");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getResources().getString(R.string.memory_bat), intent);

        // Resolution is checked after the bean is built. An empty match list means the component
        // is not installed, and the method then returns null.
        List resolvedIntentList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolvedIntentList.size() > 0) {
            return settingBean;
        } else {
            return null;
        }
    }

    private ISettingBeanProvider.SettingBean getAllowBackgroundRunningActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts builds the package:<this app> URI that selects this app's details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.allow_run_in_background), intent);
        // Each bean sets a distinct XML file name as its action path alongside its Intent.
        settingBean.setActionPath("ss_allow_run_in_background_8.0.xml");
        settingBean.setDescription(context.getString(R.string.allow_run_in_background_use_battery));

        List resolvedIntentList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolvedIntentList.size() > 0) {
            return settingBean;
        } else {
            return null;
        }
    }

    private ISettingBeanProvider.SettingBean getPowerOptimizeActivityBean(Context context) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
        intent.putExtra("package_name",context.getPackageName());
        intent.putExtra("package_label","gzb");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.watch_battery), intent);
        settingBean.setActionPath("ss_power_optimize_8.0.xml");
        settingBean.setDescription(context.getString(R.string.unmonitored_battery_apps));

        List resolvedIntentList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolvedIntentList.size() > 0) {
            return settingBean;
        } else {
            return null;
        }
    }

    private ISettingBeanProvider.SettingBean getPowerOptimizeActivityBean1(Context context) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
        intent.putExtra("package_name",context.getPackageName());
        intent.putExtra("package_label","gzb");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.watch_battery), intent);
        settingBean.setActionPath("ss_power_optimize_8.0_1.xml");
        settingBean.setDescription(context.getString(R.string.unmonitored_battery_apps));

        List resolvedIntentList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolvedIntentList.size() > 0) {
            return settingBean;
        } else {
            return null;
        }
    }

    @Override
    public ISettingBeanProvider.SettingBean getIgnoreBatteryOptimizationBean(Context context) {
        ISettingBeanProvider.SettingBean settingBean = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names the app the system prompt asks to exempt.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.system_settings_ignore_bat), intent);
            if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                settingBean.setDescription(context.getString(R.string.system_settings_opened));
            } else {
                settingBean.setDescription(context.getString(R.string.allow));
            }
            // Only API 26 exactly gets an action path here; other levels leave it unset.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                settingBean.setActionPath("ss_ignore_power_limit_8.0.xml");
            }
        }
        return settingBean;
    }

    private ISettingBeanProvider.SettingBean getNotificationMgrActivityBean(Context context) {
        Intent intent = new Intent();
        // unflattenFromString expands the leading dot with the package name, giving class
        // com.android.settings.Settings$BlockNotificationListActivity, where $ marks a nested
        // class.
        ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.Settings$BlockNotificationListActivity");
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ISettingBeanProvider.SettingBean settingBean = new ISettingBeanProvider.SettingBean(context.getString(R.string.system_settings_notification_management), intent);
        settingBean.setDescription(context.getString(R.string.and_baohuo_notification_tips));

        List resolvedIntentList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolvedIntentList.size() > 0) {
            return settingBean;
        } else {
            return null;
        }
    }
}
