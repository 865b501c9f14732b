// Stand-in for the maker's server-backed messaging SDK (outside code, not served): ids of the signed-in
// user and of sessions, and the server's general configuration.
package com.jm.toolkit.manager.system;

import android.text.TextUtils;

import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.utils.event.UpdateConfigItemsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A full jid is the bare id, '@' and the name of its session type, e.g. "42@chatroom" for type 1.
 */
public class SystemManager {

    private static final String[] TYPE_NAMES = {"user", "chatroom", "publicaccount", "webapp", "4",
            "visitor", "6", "localcontact", "usergroup", "9", "vcard", "grouping"};

    private String mMyJid = "";
    private final Map<String, Object> mGeneralConfigs = new HashMap<>();

    public String getMyJid() {
        return mMyJid;
    }

    public void setMyJid(String myJid) {
        mMyJid = myJid == null ? "" : myJid;
    }

    public String makeFullJid(String id, int type) {
        if (id == null || type < 0 || type >= TYPE_NAMES.length) {
            return id;
        }
        return getBareId(id) + "@" + TYPE_NAMES[type];
    }

    public String getBareId(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /**
     * Returns -1 for a jid with no known type.
     */
    public int getJidType(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return -1;
        }
        int at = jid.indexOf('@');
        if (at < 0) {
            return -1;
        }
        String name = jid.substring(at + 1);
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * What the SDK does when the server sends general configuration items: they are kept and an
     * UpdateConfigItemsEvent is posted.
     */
    public void updateGeneralConfigs(Map<String, Object> items) {
        mGeneralConfigs.putAll(items);
        JMToolkit.instance().postEvent(new UpdateConfigItemsEvent());
    }

    public String getGeneralConfig(String key, String defaultValue) {
        Object value = mGeneralConfigs.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /**
     * Without a server the device clock stands for the server's, in milliseconds.
     */
    public long getServerTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The configuration comes from the server after login; without one the default is returned.
     */
    public boolean getGeneralConfig(String key, boolean defaultValue) {
        Object value = mGeneralConfigs.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
