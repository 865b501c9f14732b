// Stand-in for the Heytap (OPPO) push SDK (outside code, not served): the answer to register and
// the other push calls. The app overrides two generations of it (onRegister(int, String) and
// onRegister(int, String, String, String), ...), so every method is a default method; the newer
// forms hand on to the older ones where one exists.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    default void onRegister(int responseCode, String registerID) {
    }

    default void onRegister(int responseCode, String registerID, String packageName,
                            String miniPackageName) {
        onRegister(responseCode, registerID);
    }

    default void onUnRegister(int responseCode) {
    }

    default void onUnRegister(int responseCode, String packageName, String miniPackageName) {
        onUnRegister(responseCode);
    }

    default void onError(int errorCode, String message, String packageName,
                         String miniPackageName) {
    }

    default void onSetPushTime(int responseCode, String pushTime) {
    }

    default void onGetPushStatus(int responseCode, int status) {
    }

    default void onGetNotificationStatus(int responseCode, int status) {
    }
}
