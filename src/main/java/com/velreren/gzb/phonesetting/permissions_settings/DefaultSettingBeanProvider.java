/*
 * Fallback provider that accepts any manufacturer. It offers a request to ignore battery
 * optimization from API 23 on, plus an entry that opens this app's system details page.
 * getSettingBeans builds its list from these two builders, which subclasses reuse or override. It
 * returns an empty manufacturer name and the generic logo.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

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

public class DefaultSettingBeanProvider implements ISettingBeanProvider {
    @Override
    public boolean isSupported(String manufacturer) {
        // Accepts every manufacturer string, unlike the subclasses, which compare names.
        return true;
    }

    @Override
    public String getManufacturerName(Context context) {
        return "";
    }

    @Override
    public Bitmap getManufacturerLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_nor_xh);
    }

    @Override
    public List<SettingBean> getSettingBeans(Context context) {
        List<SettingBean> list = new ArrayList<>();
        // The builder runs twice and creates two separate beans. Below API 23 it returns null, so
        // the list holds only the app details entry.
        if (getIgnoreBatteryOptimizationBean(context) != null) {
            list.add(getIgnoreBatteryOptimizationBean(context));
        }
        list.add(getAppSettingDetailActivityBean(context));
        return list;
    }

    public SettingBean getAppSettingDetailActivityBean(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with this app's package name makes the details screen show this app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return new SettingBean(context.getString(R.string.other_settings), intent);
    }

    public SettingBean getIgnoreBatteryOptimizationBean(Context context) {
        SettingBean settingBean = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            settingBean = new SettingBean(context.getString(R.string.system_settings_ignore_bat), intent);
            // The description reflects the current state: if the app is already exempt it shows
            // the opened text, otherwise the allow prompt.
            if (powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                settingBean.setDescription(context.getString(R.string.system_settings_opened));
            } else {
                settingBean.setDescription(context.getString(R.string.allow));
            }
        }
        return settingBean;
    }

    /**
     * Returns null here, and the subclass list builders skip a null bean.
     */
    public SettingBean getKeepAliveGuideBean(Context context) {
        return null;
    }
}
