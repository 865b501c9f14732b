/*
 * Orders strings with a Collator for the default locale, following that language's rules rather
 * than char codes.
 */
package com.jm.gzb.utils;

import java.text.Collator;
import java.util.Locale;

public class CompareUtils {
    private static final String TAG = "CompareUtils";

    public static int compareStringByLocale(String s1, String s2) {
        Collator myCollator = Collator.getInstance(Locale.getDefault());
        return myCollator.compare(s1, s2);
    }
}
