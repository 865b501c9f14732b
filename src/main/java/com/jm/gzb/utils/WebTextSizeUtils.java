/*
 * Maps the stored text-size setting to the size keyword used for web content.
 */
package com.jm.gzb.utils;

import android.content.Context;

import com.jm.gzb.data.LocalConfigs;

public class WebTextSizeUtils {

    public static final String TEXT_DEFAULT = "default";
    public static final String TEXT_SMALL = "small";
    public static final String TEXT_LARGE = "large";
    public static final String TEXT_XLARGE = "xlarge";

    /**
     * 0 and any unknown value give "default", 1 gives "large" and 2 gives "xlarge". No setting
     * maps to TEXT_SMALL.
     */
    public static String getFtsize(Context context) {
        int textSize = LocalConfigs.getTextSize(context);
        switch (textSize) {
            case 0:
                return TEXT_DEFAULT;
            case 1:
                return TEXT_LARGE;
            case 2:
                return TEXT_XLARGE;
            default:
                return TEXT_DEFAULT;
        }
    }
}
