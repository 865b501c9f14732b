package com.jm.gzb.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * The colour with its alpha set to the given fraction (0..1) of opaque.
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }
}
