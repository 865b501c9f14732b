// Stand-in for the maker's VoIP SDK (outside code, not served): video of the current call.
package com.jm.voiptoolkit.listener;

public interface IVideoCallback {

    void onRemoteVideoStart();

    void onRemoteVideoStop();

    void onRemoteSlidesStart();

    void onRemoteSlidesStop();

    void onVideoSizeChanged(int width, int height);

    void onVideoSendFailed(int code, int reason);

    void onOpenCameraFailed(String message);
}
