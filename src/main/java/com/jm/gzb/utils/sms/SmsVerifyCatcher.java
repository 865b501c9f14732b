package com.jm.gzb.utils.sms;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jm.gzb.receiver.sms.OnSmsCatchListener;

/**
 * Listens for incoming text messages (e.g. a verification code) and hands each body to the
 * listener. Without the permission, onStart asks for it with request code 12; the activity calls
 * onStart again once it is granted.
 */
public class SmsVerifyCatcher {

    public static final int PERMISSION_REQUEST_CODE = 12;

    private final Activity mActivity;
    private final OnSmsCatchListener<String> mListener;
    private BroadcastReceiver mReceiver;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void onStart() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE);
            return;
        }
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder body = new StringBuilder();
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    body.append(message.getMessageBody());
                }
                mListener.onSmsCatch(body.toString());
            }
        };
        mActivity.registerReceiver(mReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void onStop() {
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
