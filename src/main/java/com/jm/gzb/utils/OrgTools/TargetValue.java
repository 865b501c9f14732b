package com.jm.gzb.utils.OrgTools;

/**
 * Which piece of a jid's info a view shows: a name goes into a TextView, an avatar URL into an
 * ImageView.
 */
public enum TargetValue {
    VCARD_NAME,
    VCARD_AVATAR_URL,
    CHATROOM_NAME,
    CHATROOM_AVATAR_URL,
    PUBLICACCOUNT_NAME,
    PUBLICACCOUNT_AVATAR_URL,
    WEBAPP_NAME,
    WEBAPP_AVATAR_URL,
    LOCAL_CONTACTS_NAME,
    CONVERSATION_GROUPING_NAME
}
