package com.jm.gzb.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jm.gzb.data.LocalConfigs;

public class ThemeModelUtils {

    public static final String THEME_PLACEHOLDER = "{theme}";

    /**
     * Fills the app's skin ("light" or "dark") into a URL that asks for it with {theme}, e.g.
     * "https://h/app?theme={theme}". Other URLs are returned as given.
     */
    public static String replaceUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.contains(THEME_PLACEHOLDER)) {
            return url;
        }
        return url.replace(THEME_PLACEHOLDER, LocalConfigs.getSkin(context));
    }
}
