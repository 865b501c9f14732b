package com.jm.gzb.utils;

import android.content.Context;

import com.jm.toolkit.Log;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebStorage;

public class HtmlTools {

    private static final String TAG = "HtmlTools";

    /**
     * Drops what web pages stored for the signed-in user: the web view's cookies and web storage.
     */
    public static void cleanAll(Context context) {
        try {
            CookieManager.getInstance().removeAllCookie();
            WebStorage.getInstance().deleteAllData();
        } catch (Throwable e) {
            Log.e(TAG, "cleanAll failed:" + e);
        }
    }
}
