// Stand-in for the Honor push SDK (outside code, not served): the answer to an HonorPushClient call.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
