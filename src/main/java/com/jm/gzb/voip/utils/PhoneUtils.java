/*
 * Parses, normalises, validates and masks phone-number strings, and places carrier calls.
 * callPhone first checks the CALL_PHONE permission. If it is already granted, an ACTION_CALL
 * intent goes out at once. Otherwise the permission is requested through PermissionX and the
 * intent is sent from the request callback, so the call happens later. sendCallIntent turns any
 * failure to start the call into a toast. The regex helpers compile their patterns on each call
 * and keep no state.
 */
package com.jm.gzb.voip.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jm.gzb.R;
import com.jm.toolkit.Log;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
    private static final String TAG = "PhoneUtils";

    /**
     * Splits on every ':' or '@' and returns the second piece. For example, "sip:1001@host" gives
     * ["sip", "1001", "host"] and returns "1001". Input with neither separator, including "",
     * comes back unchanged.
     */
    public static String getCallNum(String str) {
        //根据冒号或@拆分出getCallNum
        String[] strArray = str.split(":|@");
        if (strArray.length > 1) {
            return strArray[1];
        } else {
            Log.d(TAG, "getCallNum, str: " + str);
            return str;
        }
    }

    /**
     * 去除指定的特殊字符，主要是减少号码带所属地后显示多了些空格
     */
    public static String replaceSpecialNum(String num) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(num)) {
            return "";
        }
        // The "+86" test must run before stripping, because the replace chain removes it. When the
        // stripped number is not a mobile number, a leading "0" stands in for the removed country
        // code. For example, "+86 10 1234 5678" becomes "1012345678" and then "01012345678", while
        // "+86 138-0013-8000" stays "13800138000".
        boolean isContains = num.contains("+86");
        num = num.replaceAll(" ", "")
                .replaceAll("-", "")
                .replaceAll("\\(", "")
                .replaceAll("\\)", "")
                .replaceAll("\\+86", "")
        ;
        if (!isMobileNumber(num)) {
            num = isContains ?"0" + num : num;
        }
        return num;
    }

    /**
     *  手机号验证
     *
     * @param str 手机号码
     * @return 正确的手机号码返回true，否则返回false
     */
    public static boolean isMobileNumber(String str) {
        // Accepts an optional leading 0, then 13x, 14x, 15x, 17x or 18x, then exactly 8 digits. A
        // match is therefore 11 or 12 characters long. Spaces or separators make it fail.
        Pattern p = Pattern.compile("^(0?)((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }
    /**
     * 判断是否为纯数字
     *
     * @return true if and only if it is a Number . false otherwise.
     */
    public static boolean isNumeric(String str) {
        // "*" also matches the empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dashes are removed only when no '+' is present. For example, "010-12345678" becomes
     * "01012345678" and is numeric. A number with a '+' is tested as-is, so the '+' makes it fail.
     */
    public static boolean isPhoneNumeric(@NonNull String number) {
        //区号在前
        if (number.contains("-") && !number.contains("+")) {
            number = number.replace("-", "");
            number = number.replace("+", "");
            return isNumeric(number);
        } else {
            return isNumeric(number);
        }
    }

    /**
     * 判断号码是否能被会议接受
     */
    public static boolean isConfAcceptPhoneNum(@NonNull String number) {
        return  isPhoneNumeric(number);
    }

    /**
     * 判断用户是否可以使用网络电话
     */
    public static boolean isAllowUseSoftphone(Context context) {
        return true;
    }

    /**
     * 尝试使用***来代替电话号码，注意脱敏
     */
    public static String getMaskText(String number) {
        // Returns one '*' per character, capped at 11. For example, "12345" gives "*****" and a
        // 13-character number gives 11 stars. Empty or null input gives "".
        String maskText = "****************"; //默认为*
        if (TextUtils.isEmpty(number)) {
            return "";
        } else {
            String substring = maskText.substring(0, number.length() < 11 ? number.length() : 11);
            return substring;
        }
    }


    /**
     * 号码为12或13位且去掉前1或2位后是手机号时，截取掉这些前缀
     */
    public static String intercepPhoneNumWithPrefix(String currentNum) {
        // Tries a 1-character prefix for length 12 and a 2-character prefix for length 13. Any
        // other length, or a remainder that is not a mobile number, returns the input unchanged.
        String originalNum = currentNum;
        if (currentNum.length() == 12 && isMobileNumber(currentNum.substring(1))) {
            originalNum = currentNum.substring(1);
        } else if (currentNum.length() == 13 && isMobileNumber(currentNum.substring(2))) {
            originalNum = currentNum.substring(2);
        }
        return originalNum;
    }
    /**
     * Returns true only when CALL_PHONE is already granted, and the caller then dials. Otherwise
     * it returns false and, if the context is a FragmentActivity, starts a PermissionX request
     * whose callback dials. For any other context nothing is requested and no call is made.
     */
    private static boolean requestCallPhonePermission(final Context activity, final String number) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        try {
            if(activity instanceof FragmentActivity){
                PermissionX.init((FragmentActivity)activity).permissions(Manifest.permission.CALL_PHONE)
                        .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                            @Override
                            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
                            }
                        }).onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {

                    }
                }).request(new RequestCallback() {
                    // Runs once the request finishes, whatever the outcome. A start that fails is
                    // caught in sendCallIntent.
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        //拨打电话
                        sendCallIntent(activity, number);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same contract as the Context version, but the request is tied to the fragment. The callback
     * dials only if the fragment still has a context by then.
     */
    private static boolean requestCallPhonePermission(final Fragment fragment, final String number) {
        if (ActivityCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionX.init(fragment).permissions(Manifest.permission.CALL_PHONE)
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {

            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                //拨打电话
                if (fragment.getContext() != null) {
                    sendCallIntent(fragment.getContext(), number);
                }
            }
        });

        return false;
    }

    /**
     * Starts ACTION_CALL with a "tel:" URI built from the number. A SecurityException, or any
     * other exception from startActivity, ends in the cannot_makecall toast instead of reaching
     * the caller.
     */
    private static void sendCallIntent(Context context, String number) {
        try {
            final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (SecurityException se) {
            se.printStackTrace();
            Toast.makeText(context, R.string.cannot_makecall, Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.cannot_makecall, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Dials immediately only when the permission is already held. Otherwise dialing waits for the
     * PermissionX callback.
     */
    @UiThread
    public static void callPhone(final Fragment fragment, final String number) {
        if (requestCallPhonePermission(fragment, number)) {
            try {
                sendCallIntent(fragment.getContext(), number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only digits before the permission check, so the same filtered number reaches either
     * dialing path. For example, "010-1234 5678" is dialed as "01012345678".
     */
    @UiThread
    public static void callPhone(final Context context, final String number) {
        //number只保留数字
        String filteredNumber = number.replaceAll("\\D", "");

        if (requestCallPhonePermission(context, filteredNumber)) {
            try {
                sendCallIntent(context, filteredNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /***
     * 去掉特殊字符  汉字，数字，字母
     */
    public static String filtration(String str) throws Exception {

        // Removes every character in the class, such as '(', ')', '+' and their full-width forms,
        // then trims the ends. Letters, digits and Chinese characters pass through. For example,
        // "(010)+123" gives "010123".
        String regEx = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

        Pattern p = Pattern.compile(regEx);

        Matcher m = p.matcher(str);

        String temp = m.replaceAll("").trim();

        return temp;

    }

    /***
     * 过滤每个联系人号码中的特殊字符
     */
    public static List<LocalContact> filtration(List<LocalContact> list) {
        // Null or empty input gives a new empty list. Each contact's numbers are replaced in place
        // with filtered copies, and a number whose filtering throws is dropped. The returned list
        // holds the same contact objects.
        List<LocalContact> contactList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (LocalContact bean : list) {
                List<String> numbers = bean.getNumbers();
                List<String> phoneList = new ArrayList<>();
                for (String number : numbers) {
                    try {
                        number = PhoneUtils.filtration(number);
                        phoneList.add(number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bean.setNumbers(phoneList);
                contactList.add(bean);
            }
        }

        return contactList;
    }


}
