package com.jm.gzb.watermark;

import com.velreren.gzb.watermark.WaterMarkCfg;
import com.velreren.gzb.watermark.WaterMarkUtils;

/**
 * Whether the current screen shows the watermark, and its text, taken from the watermark settings
 * the app keeps in WaterMarkUtils.
 */
public class WaterMarkConfig {

    private static boolean sSwitcher;

    public static boolean getSwitcher() {
        return sSwitcher;
    }

    public static void setSwitcher(boolean switcher) {
        sSwitcher = switcher;
    }

    /**
     * "" when no watermark is set.
     */
    public static CharSequence getContent() {
        WaterMarkCfg cfg = WaterMarkUtils.getWaterMarkConfig(null);
        return cfg == null ? "" : cfg.getContent();
    }
}
