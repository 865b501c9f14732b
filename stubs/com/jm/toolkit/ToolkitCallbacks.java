// Stand-in for the maker's server-backed messaging SDK (outside code, not served): how its managers
// answer.
package com.jm.toolkit;

import com.jm.toolkit.callbacks.IJMCallback;

public class ToolkitCallbacks {

    /**
     * Answers a call that needs the server with the "no server" error. A null callback is allowed.
     */
    public static <T> void noServer(IJMCallback<T, JMResult> callback) {
        if (callback != null) {
            callback.onError(JMResult.noServer());
        }
    }

    public static <T> void success(IJMCallback<T, JMResult> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
