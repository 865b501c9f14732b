package com.velreren.gzb.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

public class IntentUtils {

    /**
     * True when accessibility is on and one of this app's accessibility services is enabled.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            if (splitter.next().startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the SMS app with the number and text filled in.
     */
    public static Intent sendSms(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", body);
        return intent;
    }

    /**
     * Opens the URL in the browser.
     */
    public static Intent openLink(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Opens a web page screen; the screen reads its settings (e.g. "web_url") from the
     * "web_bundle" extra.
     */
    public static Intent openWebView(Context context, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("web_bundle", bundle);
        return intent;
    }
}
