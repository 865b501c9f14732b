package com.jm.pushtoolkit;

import android.content.Context;

/**
 * What the keep-alive policy and the push handlers may ask of the push connection. PushService
 * implements it.
 */
public interface IPushCore {
    void sendPing();

    void onConnectionUnavailable();

    boolean isConnected();

    String getUserExtra();

    Context getContext();
}
