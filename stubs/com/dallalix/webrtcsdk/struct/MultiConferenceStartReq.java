// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// a conference start request, as nMrtcMsg reads it.
package com.dallalix.webrtcsdk.struct;

import com.dallalix.webrtc.SurfaceViewRenderer;

import java.util.Map;

public class MultiConferenceStartReq {

    public String resourceId;
    public String szCallerID;
    public String requestId;
    public int nVideoType;
    public int nAudioType;
    public Map<String, SurfaceViewRenderer> calleeMap;

    public String getResourceId() { return resourceId; }
    public String getSzCallerID() { return szCallerID; }
    public String getRequestId() { return requestId; }
    public int getnVideoType() { return nVideoType; }
    public int getnAudioType() { return nAudioType; }
    public Map<String, SurfaceViewRenderer> getCalleeMap() { return calleeMap; }
}
