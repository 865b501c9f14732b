package com.jm.pushtoolkit.policy;

import android.content.Intent;

/**
 * Keeps the push connection alive. PushService starts and stops it, hands it every start command
 * and tells it when the socket opens or closes.
 */
public interface IKeepAlivePolicy {
    void start();

    void stop();

    void onReceiveCommand(Intent cmdIntent);

    void onConnected();

    void onDisconnected();
}
