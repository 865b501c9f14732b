package com.jm.gzb.utils.linkify;

import android.text.util.Linkify;
import android.widget.TextView;

public class JeLinkify {

    /**
     * Turns the text's web addresses, phone numbers, ... (a Linkify mask) into tappable links,
     * keeping the other spans the text already has (emoji pictures, mentions).
     */
    public static boolean addLinks(TextView textView, int mask) {
        return Linkify.addLinks(textView, mask);
    }
}
