// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// a record find/playback/download request.
package com.dallalix.webrtcsdk.struct;

import java.util.ArrayList;
import java.util.List;

public class WebrtcAppRecOperate {

    public int eRecOperateType;
    public int nReverse;
    public int nDownSpeed;
    public int nMediaId;
    public List<Integer> nMediaUrl = new ArrayList<>();
    public int nResolution;
    public String strResolution;
    public String strStartTime;
    public String strEndTime;
    public String resourceId;
    public String requestId;

    public int geteRecOperateType() { return eRecOperateType; }
    public int getnReverse() { return nReverse; }
    public int getnDownSpeed() { return nDownSpeed; }
    public int getnMediaId() { return nMediaId; }
    public List<Integer> getnMediaUrl() { return nMediaUrl; }
    public int getnResolution() { return nResolution; }
    public String getStrResolution() { return strResolution; }
    public String getstrStartTime() { return strStartTime; }
    public String getstrEndTime() { return strEndTime; }
    public String getresourceId() { return resourceId; }
    public String getrequestId() { return requestId; }
}
