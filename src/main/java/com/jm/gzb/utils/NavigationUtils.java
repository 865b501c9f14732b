package com.jm.gzb.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class NavigationUtils {

    /**
     * Lets the user pick a map app that navigates to the destination. The start point is where the
     * map app locates the user.
     */
    public static void showNavigationSelectorMenu(Activity activity, double srcLongitude, double srcLatitude, String srcAddress,
                                                  double destLongitude, double destLatitude, String destAddress) {
        String label = TextUtils.isEmpty(destAddress) ? "" : "(" + Uri.encode(destAddress) + ")";
        Uri uri = Uri.parse("geo:" + destLatitude + "," + destLongitude + "?q=" + destLatitude + "," + destLongitude + label);
        try {
            activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
