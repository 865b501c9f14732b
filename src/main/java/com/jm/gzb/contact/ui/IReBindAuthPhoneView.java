package com.jm.gzb.contact.ui;

import android.content.Context;

/**
 * The re-bind phone screen as its presenter answers it. Error codes are the server's.
 */
public interface IReBindAuthPhoneView {

    Context getContext();

    /**
     * sendChannel: "text" or "voice", how the code was sent.
     */
    void onApplyAuthCodePhoneSuccess(String sendChannel);

    void onApplyAuthCodePhoneFail(int error);

    void onBindAuthKeyPhoneSuccess(String newPhoneNum);

    void onBindAuthKeyPhoneError(int errorCode);
}
