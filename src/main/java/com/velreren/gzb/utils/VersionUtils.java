/*
 * Reads the installed package's version name and code and compares version strings in two ways.
 * getLocalAppVersionCode parses the version name into a four-slot int array that compareAppVersion
 * walks slot by slot. needUpgrade instead passes the raw name to compareVersion, which compares
 * any number of dot-separated parts. Both paths strip letters before parsing and log parse errors
 * instead of throwing.
 */
package com.velreren.gzb.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.StringTokenizer;

public class VersionUtils {
    /**
     * 获取APP version name
     */
    public static String getAppVersionName(Context context) {
        // Stays null if the lookup of the own package throws.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取APP version code
     */
    public static int getAppVersionCode(Context context) {
        // Returned as is when the lookup throws.
        int versionCode = 7312;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /** 获取APP version code */
    public static int[] getLocalAppVersionCode(Context context) {
        int[] versionData = null;
        try {
            String localVersion = getAppVersionName(context);
            // A null name makes the parse throw, and the broad catch then yields a null array.
            versionData = getAppVersionCode(localVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionData;
    }

    /** 根据格式(8.0.0)获取APP version code */
    public static int[] getAppVersionCode(String versionName) {
        // All four slots start at 0, which is also the result when fewer than three tokens remain.
        int[] versionData = new int[4];
        // 有些版本会带有a1 啊啊啊啊~~~~~
        versionName = versionName.replaceAll(" a[0-9]", "");
        // Together with the line above, drops a space plus a or b plus one digit, so "8.0.0 a1"
        // becomes "8.0.0".
        versionName = versionName.replaceAll(" b[0-9]", "");
        // Other letters vanish in place, so "8.0.0-rc" becomes "8.0.0-", whose last token then
        // fails to parse and gives 0.
        versionName = versionName.replaceAll("[a-zA-Z]", "");
        // 一般就是0.0.0.0这样的格式
        String[] data = new String[4];
        // StringTokenizer skips empty tokens, so "8..0.1" still gives three tokens and the result
        // [8,0,1,0].
        StringTokenizer st = new StringTokenizer(versionName, ".");
        if (st.countTokens() >= 3) {
            int index = 0;
            // Tokens past the fourth are ignored, so "1.2.3.4.5" gives [1,2,3,4].
            while ((index < 4) && st.hasMoreTokens()) {
                data[index++] = st.nextToken();
            }

            for (int num = 0; num < 4; num++) {
                if (data[num] == null) {
                    versionData[num] = 0;
                } else {
                    try {
                        versionData[num] = Integer.parseInt(data[num]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        versionData[num] = 0;
                    }
                }
            }
        }
        return versionData;
    }

    /** 比较app verison */
    public static Boolean compareAppVersion(int[] localVersion, int[] onlineVersion) {
        Boolean isBigger = false;
        // 线上版本为1.6.0时不提示升级
        if (onlineVersion[0] == 1 && onlineVersion[1] == 6 && onlineVersion[2] == 0) {
            return isBigger;
        }
        // The first differing slot decides. Online [8,1,0,0] against local [8,0,9,0] stops at slot
        // 1 and returns true, and equal arrays return false.
        for (int i = 0; i < 4; i++) {
            if (onlineVersion[i] == localVersion[i]) {
                continue;
            }

            if (onlineVersion[i] > localVersion[i]) {
                isBigger = true;
            }

            break;
        }
        return isBigger;
    }

    public static Boolean needUpgrade(Context context, String targetVersion) {
        // Empty or unparseable versions compare as 0, so they never ask for an upgrade.
        return compareVersion(getAppVersionName(context), targetVersion) < 0;
    }

    public static int compareVersion(String version1, String version2) {

        // Splitting into major, minor and patch
        if (!TextUtils.isEmpty(version1) && !TextUtils.isEmpty(version2)) {
            version1 = version1.replaceAll("[a-zA-Z]", "");
            version2 = version2.replaceAll("[a-zA-Z]", "");
            String[] V1 = version1.split("\\.");
            String[] V2 = version2.split("\\.");

            int lengthV1 = V1.length;
            int lengthV2 = V2.length;

            // A missing part counts as -1, so "1.2" against "1.2.0" returns -1. Parts compare
            // numerically, so "1.10" beats "1.9".
            for (int i = 0; i < lengthV1 || i < lengthV2; i++) {
                long v1 = -1;
                try {
                    v1 = i < lengthV1 ? Long.parseLong(V1[i]) : -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reaching an unparseable part, such as the empty one that "1..2" splits into,
                    // ends the comparison as equal.
                    return 0;
                }
                long v2 = -1;
                try {
                    v2 = i < lengthV2 ? Long.parseLong(V2[i]) : -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }

                if (v1 > v2) {
                    return 1;
                }

                if (v1 < v2) {
                    return -1;
                }
            }
            return 0;
        } else {
            // Null or empty input on either side also counts as equal.
            return 0;
        }
    }
}
