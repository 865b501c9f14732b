// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// a playback control request.
package com.dallalix.webrtcsdk.struct;

public class WebrtcAppPlayCtrl {

    public int ePlayCtrlType;
    public float fScale;
    public int nSeekTime;
    public String requestId;

    public int getePlayCtrlType() { return ePlayCtrlType; }
    public float getfScale() { return fScale; }
    public int getnSeekTime() { return nSeekTime; }
    public String getrequestId() { return requestId; }
}
