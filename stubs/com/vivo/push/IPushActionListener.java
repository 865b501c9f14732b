// Stand-in for the vivo push SDK (outside code, not served): the answer to a PushClient action.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
