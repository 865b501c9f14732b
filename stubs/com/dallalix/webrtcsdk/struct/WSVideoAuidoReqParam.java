// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// a 1:1 video, audio or live request, as nMrtcMsg reads it.
package com.dallalix.webrtcsdk.struct;

import java.util.ArrayList;
import java.util.List;

public class WSVideoAuidoReqParam {

    public ThirdReqParam mThirdReqParam = new ThirdReqParam();
    public boolean useExtraUrl;
    public String szResourceID;
    public String szCallerID;
    public String szCalleeID;
    public String szRequestID;
    public String szViResolution;
    public byte byP2pType;
    public byte byRequestType;
    public byte byVideoType;
    public byte byAudioType;
    public int nNmediaid;
    public List<Integer> nMediaUrl = new ArrayList<>();

    public boolean isUseExtraUrl() { return useExtraUrl; }
    public String getSzResourceID() { return szResourceID; }
    public String getSzCallerID() { return szCallerID; }
    public String getSzCalleeID() { return szCalleeID; }
    public String getSzRequestID() { return szRequestID; }
    public String getSzViResolution() { return szViResolution; }
    public byte getByP2pType() { return byP2pType; }
    public byte getByRequestType() { return byRequestType; }
    public byte getByVideoType() { return byVideoType; }
    public byte getByAudioType() { return byAudioType; }
    public int getnNmediaid() { return nNmediaid; }
    public List<Integer> getnMediaUrl() { return nMediaUrl; }
}
