/*
 * Chooses the one ISettingBeanProvider for this device and caches it. get instantiates each
 * registered provider class by reflection in list order and keeps the first whose isSupported
 * accepts Build.BRAND, falling back to DefaultSettingBeanProvider. The chosen instance sits in a
 * static field that every later call returns.
 */
package com.velreren.gzb.phonesetting.permissions_settings;

import android.os.Build;

import java.util.LinkedList;
import java.util.List;

public class SettingBeansProviderFactory {

    /**
     * List order is match priority: the earliest provider that accepts the brand wins.
     */
    private static final List<Class<? extends ISettingBeanProvider>> PROVIDERS = new LinkedList<>();
    static {
        PROVIDERS.add(HWSettingBeansProvider.class);
        PROVIDERS.add(XiaoMiSettingBeansProvider.class);
        PROVIDERS.add(SamsungSettingBeansProvider.class);
        PROVIDERS.add(MeizuSettingBeansProvider.class);
        PROVIDERS.add(OppoSettingBeansProvider.class);
        PROVIDERS.add(VivoSettingBeansProvider.class);
    }
    private static ISettingBeanProvider sSettingBeanProvider = null;

    public static ISettingBeanProvider get(String brand) {
        // 保证单例
        if (sSettingBeanProvider != null) {
            return sSettingBeanProvider;
        }

        for (Class<? extends ISettingBeanProvider> clazz : PROVIDERS) {
            ISettingBeanProvider settingBeanProvider = null;
            try {
                // newInstance needs an accessible no-argument constructor on each provider class.
                settingBeanProvider = clazz.newInstance();
            } catch (Exception e) {
            }

            if (settingBeanProvider.isSupported(Build.BRAND)) {
                sSettingBeanProvider = settingBeanProvider;
                break;
            }
        }

        // Reached when no provider matched; the default instance is cached as well.
        if (sSettingBeanProvider == null) {
            sSettingBeanProvider = new DefaultSettingBeanProvider();
        }

        return sSettingBeanProvider;
    }
}
