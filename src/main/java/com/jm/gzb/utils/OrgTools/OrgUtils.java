/*
 * Picks the avatar drawing style and the default placeholder for a target value.
 */
package com.jm.gzb.utils.OrgTools;

import com.jm.gzb.R;

public class OrgUtils {

    /**
     * Only CHATROOM_AVATAR_URL is not circular; every other target, WEBAPP_AVATAR_URL included,
     * gets true.
     */
    public static boolean isCircle(TargetValue targetValue){
        switch (targetValue){
            case CHATROOM_AVATAR_URL:
                return false;
            default:
                return true;
        }
    }

    /**
     * Chat rooms and web apps have their own placeholders; every other target falls back to the
     * default circle user icon.
     */
    public static int getDefaultIconResource(TargetValue targetValue){
        switch (targetValue){
            case CHATROOM_AVATAR_URL:
                return R.drawable.gzb_icon_default_circle_chatroom;
            case WEBAPP_AVATAR_URL:
                return R.drawable.gzb_icon_default_web_app;
            default:
                return R.drawable.gzb_icon_default_circle_user;
        }
    }

}
