/*
 * Reads the installed app's version from PackageManager and compares dotted version strings.
 * getAppVersionCode(String) turns a name into a four-slot int array, which compareAppVersion
 * orders slot by slot. compareVersion parses any number of segments as longs, and needUpgrade uses
 * it to decide whether a server version is newer than the installed one.
 */
package com.jm.gzb.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.StringTokenizer;

public class VersionUtils {

    /**
     * Returns null when the package lookup fails.
     */
    public static String getAppVersionName(Context ctx) {
        String versionName = null;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode(Context ctx) {
        // Fallback value returned when the package lookup fails.
        int versionCode = 7312;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Parses the installed version name. Any exception, such as one from a null name, is printed,
     * and null is returned instead of an array.
     */
    public static int[] getLocalAppVersionCode(Context ctx) {
        int[] verCode = null;
        try {
            String versionName = getAppVersionName(ctx);
            verCode = getAppVersionCode(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verCode;
    }

    /**
     * Strips " a<digit>" and " b<digit>" suffixes and then every letter, and splits the rest on
     * dots into four ints. Fewer than three segments gives all zeros, and missing or non-numeric
     * segments become 0, so "2.3.1 b2" yields [2,3,1,0].
     */
    public static int[] getAppVersionCode(String version) {
        int[] versionCode = new int[4];

        String cleaned = version.replaceAll(" a[0-9]", "");
        cleaned = cleaned.replaceAll(" b[0-9]", "");
        cleaned = cleaned.replaceAll("[a-zA-Z]", "");

        String[] parts = new String[4];
        StringTokenizer token = new StringTokenizer(cleaned, ".");
        if (token.countTokens() >= 3) {
            int index = 0;
            while (index < parts.length) {
                if (token.hasMoreTokens()) {
                    parts[index] = token.nextToken();
                } else {
                    break;
                }

                index++;
            }
            for (int i = 0; i < 4; i++) {
                if (null == parts[i]) {
                    versionCode[i] = 0;
                } else {
                    try {
                        String value = parts[i];
                        versionCode[i] = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        versionCode[i] = 0;
                    }
                }
            }
        }

        return versionCode;
    }

    /**
     * Both arrays need at least four entries. A server version starting 1.6.0 is never reported as
     * newer. Otherwise the first differing slot decides, and equal arrays give false.
     */
    public static Boolean compareAppVersion(int[] localVersionCode, int[] serverVersionCode) {
        // return true if localVersionCode < serverVersionCode;
        if (serverVersionCode[0] == 1 && serverVersionCode[1] == 6
                && serverVersionCode[2] == 0) {
            return false;
        } else {
            for (int i = 0; i < 4; i++) {
                if (serverVersionCode[i] != localVersionCode[i]) {
                    if (serverVersionCode[i] > localVersionCode[i]) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when compareVersion finds the installed version lower, so an empty or
     * unparsable string gives false.
     */
    public static Boolean needUpgrade(Context ctx, String srvVer) {
        String appVer = getAppVersionName(ctx);
        if (compareVersion(appVer, srvVer) < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1, -1 or 0 like a comparator, and returns 0 when either string is empty.
     */
    public static int compareVersion(String version1, String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return 0;
        }

        // 去掉版本号中的字母
        version1 = version1.replaceAll("[a-zA-Z]", "");
        version2 = version2.replaceAll("[a-zA-Z]", "");

        // split takes a regex, so the dot is escaped.
        String[] versionArray1 = version1.split("\\.");
        String[] versionArray2 = version2.split("\\.");

        // 缺少的段按 -1 比较
        for (int idx = 0; idx < versionArray1.length || idx < versionArray2.length; idx++) {
            long num1;
            long num2;
            try {
                // A missing segment counts as -1, so "1.2" is below "1.2.0". A segment that still
                // isn't a number once letters are removed, such as "2 " with a trailing space,
                // makes the whole result 0.
                num1 =
                        idx < versionArray1.length ? Long.parseLong(versionArray1[idx]) : -1;
                num2 =
                        idx < versionArray2.length ? Long.parseLong(versionArray2[idx]) : -1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

            // Segments compare as numbers, so "2.10" is above "2.9".
            if (num1 > num2) {
                return 1;
            } else if (num1 < num2) {
                return -1;
            }
        }

        return 0;
    }

}
