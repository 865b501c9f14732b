/*
 * Picks one setting-bean provider for the device the first time it is asked, then keeps it in a
 * static field for the rest of the process.
 */
package com.jm.gzb.tools.permissions_settings;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

public class SettingBeansProviderFactory {
    /**
     * Providers are checked in list order, and the first one whose isSupported accepts the device
     * brand wins.
     */
    private final static List<Class<? extends ISettingBeanProvider>> PROVIDERS = new LinkedList<Class<? extends ISettingBeanProvider>>();

    static {
        PROVIDERS.add(HWSettingBeansProvider.class);
        PROVIDERS.add(XiaoMiSettingBeansProvider.class);
        PROVIDERS.add(SamsungSettingBeansProvider.class);
        PROVIDERS.add(MeizuSettingBeansProvider.class);
        PROVIDERS.add(OppoSettingBeansProvider.class);
        PROVIDERS.add(VivoSettingBeansProvider.class);
    }

    /**
     * Once this is set, every later call returns it without checking again.
     */
    private static ISettingBeanProvider sSettingBeanProvider = null;

    @NonNull
    public static ISettingBeanProvider get(String manufacturer) {
        if(sSettingBeanProvider != null) {
            return sSettingBeanProvider;
        }

        for(final Class<? extends ISettingBeanProvider> provider : PROVIDERS) {
            ISettingBeanProvider settingBeanProvider = null;
            try {
                // Each candidate is created by reflection through its no-argument constructor.
                settingBeanProvider = provider.newInstance();
            } catch (Exception e) {
            }

            if(settingBeanProvider.isSupported(Build.BRAND)) {
                sSettingBeanProvider = settingBeanProvider;
                break;
            }
        }

        // When no provider matches, the code falls back to DefaultSettingBeanProvider, which is
        // then cached as well.
        if(sSettingBeanProvider == null) {
            sSettingBeanProvider = new DefaultSettingBeanProvider();
        }

        return sSettingBeanProvider;
    }
}
