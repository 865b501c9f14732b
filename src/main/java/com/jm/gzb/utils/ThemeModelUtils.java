package com.jm.gzb.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jm.gzb.data.LocalConfigs;

public class ThemeModelUtils {

    /**
     * Adds the template parameter, the app's skin ("light" or "dark"), to the URL's query, e.g.
     * "file:///android_asset/dist/home.html?theme=dark".
     */
    public static String replaceUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "theme=" + LocalConfigs.getSkin(context);
    }
}
