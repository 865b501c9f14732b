package com.jm.gzb.select.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jm.gzb.select.bean.SelectResult;
import com.jm.gzb.select.bean.SelectViewParameter;
import com.jm.gzb.select.ui.SelectActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the session selector for a result. The selector leaves what was picked here, where the
 * caller reads it in onActivityResult and clears it.
 */
public class SelectUtils {

    /** Request code of the selector opened to forward a message. */
    public static final int REQUEST_TRANSMIT = 5;
    /** Request code of the selector opened to create a meeting. */
    public static final int REQUEST_CREATE_MEETING = 6;

    public static final int REQUEST_CREATE_CHAT_ROOM = 7;

    private static final CopyOnWriteArrayList<SelectResult> sSelectResult = new CopyOnWriteArrayList<>();
    private static SelectViewParameter sParameter;

    public static void showSelectorWithActiviy(Activity activity, SelectViewParameter parameter, int requestCode) {
        sParameter = parameter;
        activity.startActivityForResult(new Intent(activity, SelectActivity.class), requestCode);
    }

    public static void showSelectorWithFragment(Fragment fragment, SelectViewParameter parameter, int requestCode) {
        sParameter = parameter;
        fragment.startActivityForResult(new Intent(fragment.getContext(), SelectActivity.class), requestCode);
    }

    /**
     * Picks the sessions to forward to, several at a time.
     */
    public static void showForTransmit(Activity activity) {
        showSelectorWithActiviy(activity, SelectViewParameter.Builder.with(activity).withSelectType(1).build(), REQUEST_TRANSMIT);
    }

    /**
     * Picks the members of a new meeting, starting from the given jids (may be null).
     */
    public static void showCreateMeeting(Activity activity, List<String> selectedJids) {
        showSelectorWithActiviy(activity, SelectViewParameter.Builder.with(activity).withSelectType(1)
                .withSelectedJidList(selectedJids, true).build(), REQUEST_CREATE_MEETING);
    }

    /**
     * Picks the members of a new chat room, starting from the given jids, within the given
     * company (both may be null).
     */
    public static void showForCreateChatRoom(Activity activity, List<String> selectedJids, String tenementId) {
        showSelectorWithActiviy(activity, SelectViewParameter.Builder.with(activity).withSelectType(1)
                .withSelectedJidList(selectedJids, true).withTenementId(tenementId).build(), REQUEST_CREATE_CHAT_ROOM);
    }

    public static SelectViewParameter getParameter() {
        return sParameter;
    }

    public static CopyOnWriteArrayList<SelectResult> getSelectResult() {
        return sSelectResult;
    }

    public static void setSelectResult(List<SelectResult> results) {
        sSelectResult.clear();
        sSelectResult.addAll(results);
    }

    public static void clearSelectResult() {
        sSelectResult.clear();
    }
}
