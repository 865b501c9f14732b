package com.jm.pushtoolkit.utils;

public class XmppStringUtils {
    private XmppStringUtils() {
    }

    /**
     * The local part of a JID: the text before '@' ("alice@host/res" gives "alice"). A JID without
     * '@' has no local part and gives "". Null stays null.
     */
    public static String parseLocalpart(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        if (at <= 0) {
            return "";
        }
        return jid.substring(0, at);
    }
}
