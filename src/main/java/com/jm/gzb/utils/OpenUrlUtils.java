package com.jm.gzb.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jm.gzb.tools.ui.activity.AppWebViewActivity;

public class OpenUrlUtils {

    /**
     * Opens the URL in the app's web page when inner is true, else in the system's browser. An empty
     * URL opens nothing.
     */
    public static void openUrl(Context context, String url, boolean inner) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        if (inner) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", url);
            intent = new Intent(context, AppWebViewActivity.class);
            intent.putExtra(AppWebViewActivity.EXTRA_WEB_BUNDLE, bundle);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        ContextUtils.startActivity(context, intent);
    }
}
