/*
 * Lets the user pick how to call a number and then places that call. The showCallMenu overloads
 * build a bottom sheet with three choices: a network call, a carrier call and a red cancel item.
 * Each choice first dismisses the sheet. The network choice goes to sipCall, which starts
 * CallActivity unless the SIP call manager reports busy. The carrier choice goes to gsmCall, which
 * strips a leading prefix from mobile numbers and hands the number to PhoneUtils.callPhone. The
 * String overloads wrap the number in a CallNumber before showing the same menu.
 */
package com.jm.gzb.voip.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jm.gzb.R;
import com.jm.gzb.call.ui.activity.CallActivity;
import com.velreren.gzb.view.GzbRecyclerBottomSheetDialog;
import com.velreren.gzb.utils.GzbToastUtils;
import com.velreren.gzb.bean.ShowMode;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;

import java.util.ArrayList;
import java.util.List;

public class CallUtils {
    private static final String TAG = "CallUtils";

    public static void callFreeCall(Activity activity, String callNumber) {
        if (callNumber == null) {
            return;
        }
    }

    /**
     * Builds the sheet in fixed order: network call, thin separator, carrier call, wide separator,
     * cancel. The dialog is created from fragment.getContext() but the adapter from
     * fragment.getActivity(). callDialog is final so the anonymous listeners can capture it and
     * dismiss it.
     */
    public static void showCallMenu(final Fragment fragment, final CallNumber callNumber) {
        final GzbRecyclerBottomSheetDialog callDialog = new GzbRecyclerBottomSheetDialog(fragment.getContext());
        List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menuList = new ArrayList<>();
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_app_network_call,
                R.color.black_111111, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        // The isShowing check avoids dismissing a dialog that has already closed.
                        // The call starts only after the sheet is gone.
                        if (callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                        sipCall(fragment.getContext(), callNumber);
                    }
                }));
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createSeparateMenuItem());
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_mobile_gsm_call,
                R.color.black_111111, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        if (callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                        // Passes only the bare number string, so a carrier call ignores any other
                        // fields of the CallNumber.
                        gsmCall(fragment, callNumber.getCallNumber());
                    }
                }));
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createWideSeparateMenuItem());

        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cancel,
                R.color.read_e00000, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        if (callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                    }
                }));
        GzbRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new GzbRecyclerBottomSheetDialog.BottomSheetAdapter<>
                (fragment.getActivity(),
                menuList);
        callDialog.setAdapter(adapter);
        callDialog.show();
    }

    /**
     * Same menu as the Fragment overload, but it uses one Context for the dialog, the adapter and
     * both call paths. Carrier calls therefore go through the Context variant of
     * PhoneUtils.callPhone, which keeps only digits.
     */
    public static void showCallMenu(final Context context, final CallNumber callNumber) {
        final GzbRecyclerBottomSheetDialog callDialog = new GzbRecyclerBottomSheetDialog(context);

        List<GzbRecyclerBottomSheetDialog.BaseMenuItem> menuList = new ArrayList<>();
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_app_network_call,
                R.color.black_111111, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        if (callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                        sipCall(context, callNumber);
                    }
                }));
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createSeparateMenuItem());
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.video_conference_mobile_gsm_call,
                R.color.black_111111, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        if (callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                        gsmCall(context, callNumber.getCallNumber());
                    }
                }));
        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createWideSeparateMenuItem());

        menuList.add(GzbRecyclerBottomSheetDialog.MenuFactory.createTextMenuItem(R.string.cancel,
                R.color.read_e00000, new GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v) {
                        if (callDialog.isShowing()) {
                            callDialog.dismiss();
                        }
                    }
                }));
        GzbRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new GzbRecyclerBottomSheetDialog.BottomSheetAdapter<>
                (context,
                        menuList);
        callDialog.setAdapter(adapter);
        callDialog.show();
    }

    /**
     * Wraps the raw string in a new CallNumber without setting a show mode, unlike the Fragment
     * overload below.
     */
    public static void showCallMenu(Context context, String number) {
        CallNumber callNumber = new CallNumber();
        callNumber.setCallNumber(number);
        showCallMenu(context, callNumber);
    }

    public static void showCallMenu(Fragment fragment, String number) {
        CallNumber callNumber = new CallNumber();
        callNumber.setCallNumber(number);
        // Marks the number with the SHOW mode before the menu passes it on to CallActivity.
        callNumber.setShowMode(ShowMode.SHOW.getName());
        showCallMenu(fragment, callNumber);
    }

    /**
     * A busy SIP call manager blocks the call and shows a toast instead. Otherwise the whole
     * CallNumber is handed to CallActivity.
     */
    public static void sipCall(Context context, final CallNumber callNumber) {
        if (JMVoIPToolkit.instance().getSipCallManager().isBusy()) {
            GzbToastUtils.show(context, R.string.conf_running_tips, 0);
        } else {
            CallActivity.startActivityForCallControl(context, callNumber);
        }
    }


    /**
     * Returns false and shows the no-number toast when num is null or empty. Otherwise it returns
     * true once dialing has been handed off, even if a permission request is still pending.
     */
    public static boolean gsmCall(Context context, final String num) {
        if (!TextUtils.isEmpty(num)) {
            if (PhoneUtils.isMobileNumber(num)) {
                //超过11位的手机号带有前缀，先截取掉再拨打
                if (num.trim().length() > 11) {
                    // A string matching isMobileNumber has exactly 11 or 12 characters, so a
                    // length over 11 means a leading 0. For example, "013800138000" has 12
                    // characters and becomes "13800138000".
                    String intercepString = PhoneUtils.intercepPhoneNumWithPrefix(num);
                    PhoneUtils.callPhone(context, intercepString);
                } else {
                    PhoneUtils.callPhone(context, num);
                }
            } else {
                PhoneUtils.callPhone(context, num);
            }
            return true;
        } else {
            GzbToastUtils.show(context, R.string.no_phone_number, 0);
            return false;
        }
    }

    /**
     * 使用运营商拨打电话（非VoIP）
     *
     * @param num 号码
     * @return true 号码不为空并已发起拨号，false 无号码
     */
    public static boolean gsmCall(Fragment fragment, final String num) {
        // Same branching as the Context overload, but callPhone(Fragment) dials the string as
        // given, without reducing it to digits.
        if (!TextUtils.isEmpty(num)) {
            if (PhoneUtils.isMobileNumber(num)) {
                //超过11位的手机号带有前缀，先截取掉再拨打
                if (num.trim().length() > 11) {
                    String intercepString = PhoneUtils.intercepPhoneNumWithPrefix(num);
                    PhoneUtils.callPhone(fragment, intercepString);
                } else {
                    PhoneUtils.callPhone(fragment, num);
                }
            } else {
                PhoneUtils.callPhone(fragment, num);
            }
            return true;
        } else {
            GzbToastUtils.show(fragment.getContext(), R.string.no_phone_number, 0);
            return false;
        }
    }
}
