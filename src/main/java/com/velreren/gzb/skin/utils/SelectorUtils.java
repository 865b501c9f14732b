package com.velreren.gzb.skin.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds background selectors from skin colour strings ("#RRGGBB" or "#AARRGGBB").
 */
public class SelectorUtils {

    public static Drawable newSelector(String normalColor, String pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(pressedColor)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(normalColor)));
        return drawable;
    }

    public static Drawable newSelector(String normalColor, String pressedColor, String disabledColor, String focusedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(pressedColor)));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.parseColor(disabledColor)));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(Color.parseColor(focusedColor)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(normalColor)));
        return drawable;
    }
}
