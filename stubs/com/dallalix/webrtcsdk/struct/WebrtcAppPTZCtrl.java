// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// a camera PTZ control request.
package com.dallalix.webrtcsdk.struct;

public class WebrtcAppPTZCtrl {

    public boolean bStart;
    public int ePtzType;
    public int nnLength;
    public int nWidth;
    public int nMidPoint_x;
    public int nMidPoint_y;
    public int nLength_x;
    public int nWidth_y;
    public int nSpeed;
    public String resourceId;
    public String requestId;

    public boolean isbStart() { return bStart; }
    public int getePtzType() { return ePtzType; }
    public int getnnLength() { return nnLength; }
    public int getnWidth() { return nWidth; }
    public int getnMidPoint_x() { return nMidPoint_x; }
    public int getnMidPoint_y() { return nMidPoint_y; }
    public int getnLength_x() { return nLength_x; }
    public int getnWidth_y() { return nWidth_y; }
    public int getnSpeed() { return nSpeed; }
    public String getresourceId() { return resourceId; }
    public String getrequestId() { return requestId; }
}
