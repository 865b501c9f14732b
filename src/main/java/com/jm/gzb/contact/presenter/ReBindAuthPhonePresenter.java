package com.jm.gzb.contact.presenter;

import com.jm.gzb.contact.ui.IReBindAuthPhoneView;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;

/**
 * Asks the server for a verification code for the new number, then binds the number with the
 * code. Answers that arrive after detach() are dropped.
 */
public class ReBindAuthPhonePresenter {

    private IReBindAuthPhoneView mView;

    public ReBindAuthPhonePresenter(IReBindAuthPhoneView view) {
        mView = view;
    }

    public void applyAuthCode(String phoneNum) {
        JMToolkit.instance().getJSONRPCManager().applyAuthCode(phoneNum, new IJMCallback<String, JMResult>() {
            @Override
            public void onSuccess(String sendChannel) {
                if (mView != null) {
                    mView.onApplyAuthCodePhoneSuccess(sendChannel);
                }
            }

            @Override
            public void onError(JMResult result) {
                if (mView != null) {
                    mView.onApplyAuthCodePhoneFail(result.getCode().getValue());
                }
            }
        });
    }

    public void bindAuthKeyPhone(final String phoneNum, String authCode) {
        JMToolkit.instance().getJSONRPCManager().bindAuthKeyPhone(phoneNum, authCode, new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {
                if (mView != null) {
                    mView.onBindAuthKeyPhoneSuccess(phoneNum);
                }
            }

            @Override
            public void onError(JMResult result) {
                if (mView != null) {
                    mView.onBindAuthKeyPhoneError(result.getCode().getValue());
                }
            }
        });
    }

    public void detach() {
        mView = null;
    }
}
