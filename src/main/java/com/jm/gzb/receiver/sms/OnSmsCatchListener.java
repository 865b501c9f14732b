package com.jm.gzb.receiver.sms;

/**
 * Told of each text message received while an SmsVerifyCatcher listens.
 */
public interface OnSmsCatchListener<T> {

    void onSmsCatch(T message);
}
