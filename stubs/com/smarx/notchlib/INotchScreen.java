// Stand-in for the notchlib notch-screen library (outside code, not on Maven Central): the
// callback types the app uses.
package com.smarx.notchlib;

public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
    }
}
