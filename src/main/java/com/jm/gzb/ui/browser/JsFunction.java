/*
 * Central table of string constants for a JavaScript bridge: an ordered list of function names,
 * the JSON keys used for parameters, enumerated parameter values, and one named constant per
 * function name. Everything is static and set when the class is first used, with the list filled
 * by the static block. The constants are compile-time string literals, so callers compile their
 * values in.
 */
package com.jm.gzb.ui.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance members; all use goes through the static fields.
 */
public class JsFunction {
    /**
     * The final modifier fixes only the reference; the ArrayList contents can still be changed
     * with add or remove. Entries keep the insertion order of the static block below.
     */
    static public final List<String> jsFunctionNames = new ArrayList<>();
    static {
        // The static initialiser runs once, when the class is first used, so the list is complete
        // before any other code reads it.
        jsFunctionNames.add("makeCallToNumber");
        jsFunctionNames.add("sendSmsToNumber");
        jsFunctionNames.add("openCamera");
        jsFunctionNames.add("openAlbum");
        jsFunctionNames.add("openVideo");
        jsFunctionNames.add("openFile");
        jsFunctionNames.add("exitWebApp");
        jsFunctionNames.add("showBar");
        jsFunctionNames.add("setBarColor");
        jsFunctionNames.add("setWebTitle");
        jsFunctionNames.add("mainbar");
        jsFunctionNames.add("mainbarRe");
        jsFunctionNames.add("openContact");
        jsFunctionNames.add("openContactItem");
        jsFunctionNames.add("openDate");
        jsFunctionNames.add("openUrl");
        jsFunctionNames.add("openMail");
        jsFunctionNames.add("openDialog");
        jsFunctionNames.add("setGps");
        jsFunctionNames.add("getLocation");
        // apiList stays in the list although GET_API_LIST below is deprecated; the same is true
        // for openContact, webLog and openWebApp, so deprecation never takes a name out of this
        // list.
        jsFunctionNames.add("apiList");
        jsFunctionNames.add("webLog");
        jsFunctionNames.add("setBar");
        jsFunctionNames.add("scanQRCode");
        jsFunctionNames.add("openDialog");
        jsFunctionNames.add("openWebApp");
        jsFunctionNames.add("shareTo");
        jsFunctionNames.add("chooseImg");
        jsFunctionNames.add("selectSession");
        jsFunctionNames.add("getLanguage");
        jsFunctionNames.add("setNativeMenuItem");
        jsFunctionNames.add("removeMenuItem");
        jsFunctionNames.add("addMenuItem");
        jsFunctionNames.add("previewImg");
        jsFunctionNames.add("geoNavigate");
        jsFunctionNames.add("rpc");
    }

    /**
     * Keys are matched by their string, not by constant name: PARAM_DATE_TYPE and PARAM_PICK_YTPE
     * are both "type", so they refer to the same field of a parameter object.
     */
    static public final String PARAM_URL            = "url";
    static public final String PARAM_FLAG           = "flag";
    static public final String PARAM_TITLE          = "title";
    static public final String PARAM_LOG_TEXT       = "text";
    static public final String PARAM_MAIL           = "email";
    static public final String PARAM_SMS_BODY       = "body";
    static public final String PARAM_HIDDEN         = "hidden";
    static public final String PARAM_HIDEMOREBTN    = "hideMoreBtn";
    static public final String PARAM_HIDECLOSEBTN   = "hideCloseBtn";
    static public final String PARAM_LIMIT          = "limit";
    static public final String PARAM_ONLY_SHOW_ITEMS= "onlyShowItems";
    static public final String PARAM_LEFT           = "left";
    static public final String PARAM_CENTER_TEXT    = "centerText";
    static public final String PARAM_MORETEXT       = "moreText";
    static public final String PARAM_FORMAT         = "format";
    static public final String PARAM_DATE_DEFAULT   = "default";
    static public final String PARAM_DATE_TYPE      = "type";
    static public final String PARAM_CONTACT_ID     = "id";
    static public final String PARAM_COLOR          = "color";
    static public final String PARAM_USER           = "user";
    static public final String PARAM_CALL_NUMBER    = "callNumber";
    static public final String PARAM_CALL_NAME      = "callName";
    static public final String PARAM_UNSELECT       = "unselect";
    static public final String PARAM_VERSION        = "version";
    /**
     * Same text as PARAM_DATE_TYPE, so either constant can be used for this key.
     */
    static public final String PARAM_PICK_YTPE      = "type";
    static public final String PARAM_GOBACK_URL     = "gobackUrl";
    static public final String PARAM_SEARCH_FILTER  = "searchFilter";
    static public final String PARAM_SEARCH_CONTACT_FILTER  = "searchContactFilter";
    static public final String PARAM_SELECT_USERGROUP_ONLY  = "selectUserGroupOnly";
    static public final String PARAM_RECENTCONTACTS = "recentContacts";
    static public final String PARAM_ITEMS          = "items";
    static public final String PARAM_SHOW_MODE      = "showMode";
    static public final String PARAM_SESSIONS       = "sessions";
    static public final String PARAM_SESSION_TYPE   = "sessionType";
    static public final String PARAM_SESSION_JID    = "sessionJId";
    static public final String PARAM_SESSION_ID     = "sessionId";
    static public final String PARAM_TENEMENT_IDS   = "tenementIds";
    static public final String PARAM_TENEMENT_ID    = "tenementId";
    static public final String PARAM_CONTACTS_SUPPORT = "contactsSupport";
    static public final String PARAM_SEARCH_USER_SCOPE = "searchUserScope";
    static public final String PARAM_SEARCH_SUPPORT = "searchSupport";
    static public final String PARAM_SEARCH_SCOPE = "searchScope";

    /**
     * VALUE_ constants are field contents rather than field names; VALUE_SESSION_TYPE_USER and
     * PARAM_USER share the text "user" but play these different roles.
     */
    public static final String VALUE_SINGLE                 = "single";
    public static final String VALUE_MULTIPLE               = "multiple";
    public static final String VALUE_TIME                   = "time";
    public static final String VALUE_DATE                   = "date";
    public static final String VALUE_DATE_TIME              = "dateTime";
    public static final String VALUE_SESSION_TYPE_USER      = "user";
    public static final String VALUE_SESSION_TYPE_LOCALCONTACT = "localContact";
    public static final String VALUE_SESSION_TYPE_PUBLICACCOUNT = "publicAccount";
    public static final String VALUE_SESSION_TYPE_CHATROOM  = "chatroom";
    public static final String VALUE_SESSION_TYPE_VISITOR   = "visitor";

    @Deprecated
    public static final String GET_API_LIST                 = "apiList";
    /**
     * Each name in jsFunctionNames has one of these constants. The list is filled with its own
     * literals, not with these constants, so a value changed here must also be changed there.
     */
    public static final String MAKE_CALL                    = "makeCallToNumber";
    public static final String SEND_SMS                     = "sendSmsToNumber";
    public static final String OPEN_CAMERA                  = "openCamera";
    public static final String OPEN_ALBUM                   = "openAlbum";
    public static final String OPEN_VIDEO                   = "openVideo";
    public static final String OPEN_FILE                    = "openFile";
    public static final String EXIT_WEBAPP                  = "exitWebApp";
    public static final String MAIN_BAR                     = "mainbar";
    public static final String MAIN_BAR_RE                  = "mainbarRe";
    public static final String SET_BAR_COLOR                = "setBarColor";
    public static final String SET_BAR                      = "setBar";
    public static final String OPEN_DIALOG                  = "openDialog";
    /**
     * Same value as OPEN_DIALOG, so any check against either constant matches both.
     */
    public static final String OPEN_CHAT_MESSAGE_ACTIVITY   = "openDialog";
    public static final String OPEN_CONTACT_ITEM            = "openContactItem";
    public static final String OPEN_DATE                    = "openDate";
    public static final String OPEN_URL                     = "openUrl";
    public static final String OPEN_MAIL                    = "openMail";
    public static final String SET_GPS                      = "setGps";
    public static final String GET_LOCATION                 = "getLocation";
    public static final String SCAN_QR_CODE                 = "scanQRCode";
    public static final String SET_WEB_TITLE                = "setWebTitle";
    public static final String SHOW_BAR                     = "showBar";
    public static final String SET_NATIVE_MENU              = "setNativeMenuItem";
    public static final String REMOVE_MENU_ITEM             = "removeMenuItem";
    public static final String ADD_MENU_ITEM                = "addMenuItem";
    public static final String GET_LANGUAGE                 = "getLanguage";

    @Deprecated
    public static final String OPEN_CONTACT                 = "openContact";
    @Deprecated
    public static final String WEB_LOG                      = "webLog";
    @Deprecated
    public static final String OPEN_WEB_APP                 = "openWebApp";

    public final static String CHOOSE_IMAGE                 = "chooseImg";
    public final static String PREVIEW_IMAGE                = "previewImg";
    public final static String SHARE_TO                     = "shareTo";
    public final static String SELECT_SESSION               = "selectSession";
    public final static String GEO_NAVIGATE                 = "geoNavigate";
    public final static String RPC                          = "rpc";
}
