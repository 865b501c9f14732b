/*
 * Supplies the Samsung set of system-settings shortcuts, extending DefaultSettingBeanProvider.
 * getSettingBeans calls six helpers in a fixed order and keeps each non-null result, so the list
 * follows that call order. Five helpers build an Intent aimed at a Smart Manager, device-care or
 * Settings component, then ask the PackageManager whether any activity resolves it. They return
 * null when none does, so screens missing on a given device never appear. The battery-optimization
 * helper instead gates on SDK level and reads the live exemption state to pick its description.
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
import android.os.PowerManager;
import android.provider.Settings;

import com.jm.gzb.R;

import java.util.ArrayList;
import java.util.List;

public class SamsungSettingBeansProvider extends DefaultSettingBeanProvider {

    @Override
    public boolean isSupported(String manufacturer) {
        // The match ignores case, so "samsung" and "Samsung" qualify as well.
        return "SAMSUNG".compareToIgnoreCase(manufacturer) == 0;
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
    public List<SettingBean> getSettingBeans(Context context) {
        List<SettingBean> settings = new ArrayList<>();
        SettingBean bean;

        if ((bean = getAllowBackgroundRunningActivityBean(context)) != null) {
            settings.add(bean);
        }

        // Both power-optimize helpers are tried because they target two different package names.
        // On a device where both resolve, two entries with the same title appear.
        if ((bean = getPowerOptimizeActivityBean(context)) != null) {
            settings.add(bean);
        }
        if ((bean = getPowerOptimizeActivityBean1(context)) != null) {
            settings.add(bean);
        }

        if ((bean = getMemoryControlActivityBean(context)) != null) {
            settings.add(bean);
        }

        // 这里要覆盖DefaultSetting里面的
        if ((bean = getIgnoreBatteryOptimizationBean(context)) != null) {
            settings.add(bean);
        }

        if ((bean = getNotificationMgrActivityBean(context)) != null) {
            settings.add(bean);
        }

        return settings;
    }

    /**
     * 内存控制
     *
     * @param ctx
     * @return
     */
    private SettingBean getMemoryControlActivityBean(Context ctx) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.samsung.android.sm",
                "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");

        intent.putExtra("package_name", ctx.getPackageName());
        intent.putExtra("package_label", "gzb");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);

        SettingBean settingBean = new SettingBean(ctx.getResources().getString(R.string.memory_bat), intent);

        List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            return settingBean;
        }

        return null;
    }

    @SuppressLint("InlinedApi")
    private SettingBean getAllowBackgroundRunningActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);

        SettingBean settingBean = new SettingBean(context.getString(R.string.allow_run_in_background), intent);
        settingBean.setActionPath("ss_allow_run_in_background_8.0.xml");
        settingBean.setDescription(context.getString(R.string.allow_run_in_background_use_battery));

        // The entry is kept only if some activity handles the details action on this device.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            return settingBean;
        }

        return null;
    }

    /**
     * 电量优化选项
     *
     * @param ctx
     * @return
     */
    private SettingBean getPowerOptimizeActivityBean(Context ctx) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.samsung.android.lool",
                "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");

        intent.putExtra("package_name", ctx.getPackageName());
        intent.putExtra("package_label", "gzb");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);

        SettingBean settingBean = new SettingBean(ctx.getString(R.string.watch_battery), intent);
        settingBean.setActionPath("ss_power_optimize_8.0.xml");
        settingBean.setDescription(ctx.getString(R.string.unmonitored_battery_apps));

        List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            return settingBean;
        }

        return null;
    }

    /**
     * 电量优化选项
     *
     * @param ctx
     * @return
     */
    private SettingBean getPowerOptimizeActivityBean1(Context ctx) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.samsung.android.sm_cn",
                "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
        intent.putExtra("package_name", ctx.getPackageName());
        intent.putExtra("package_label", "gzb");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);

        SettingBean settingBean = new SettingBean(ctx.getString(R.string.watch_battery), intent);
        settingBean.setActionPath("ss_power_optimize_8.0_1.xml");
        settingBean.setDescription(ctx.getString(R.string.unmonitored_battery_apps));

        List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            return settingBean;
        }

        return null;
    }

    /**
     * 电池优化选项
     *
     * @param ctx
     * @return
     */
    @Override
    public SettingBean getIgnoreBatteryOptimizationBean(Context ctx) {
        SettingBean settingBean = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return settingBean;
        }
        final PowerManager powerManager = (PowerManager) ctx.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + ctx.getPackageName()));

        settingBean = new SettingBean(ctx.getString(R.string.system_settings_ignore_bat), intent);

        // The description reflects the exemption state at call time, so a list built earlier shows
        // the old status until getSettingBeans runs again.
        final boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(ctx.getPackageName());

        if (hasIgnored) {
            settingBean.setDescription(ctx.getString(R.string.system_settings_opened));
        } else {
            settingBean.setDescription(ctx.getString(R.string.allow));
        }

        // The action path is set on SDK 26 only; other levels leave it unset.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            settingBean.setActionPath("ss_ignore_power_limit_8.0.xml");
        }

        return settingBean;
    }

    private SettingBean getNotificationMgrActivityBean(Context context) {
        Intent intent = new Intent();
        ComponentName comp = ComponentName
                .unflattenFromString("com.android.settings/.Settings$BlockNotificationListActivity");
        intent.setComponent(comp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SettingBean settingBean = new SettingBean(context.getString(R.string.system_settings_notification_management), intent);
        settingBean.setDescription(context.getString(R.string.system_settings_notification_tips));

        // The bean is returned only when this Settings activity resolves on the device.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            return settingBean;
        }

        return null;
    }
}
