package com.jm.gzb.watermark;

import com.velreren.gzb.watermark.WaterMarkUtils;

public class WaterMarkUtil {

    /**
     * True when the platform has an enabled watermark with text.
     */
    public static boolean isWaterMark() {
        return WaterMarkUtils.getWaterMarkConfig(null) != null;
    }

    /**
     * The mobile watermark uses the same platform setting.
     */
    public static boolean isMobileWaterMark() {
        return isWaterMark();
    }
}
