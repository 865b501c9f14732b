package com.gzb.utils;

import android.net.Uri;

public class UrlUtils {

    /**
     * Adds the user's identify as a query parameter, keeping any fragment such as
     * "#chat_redirect" at the end.
     */
    public static String getIdentifyUrl(String url, String identify) {
        return Uri.parse(url).buildUpon().appendQueryParameter("identify", identify).build().toString();
    }
}
