// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// the third-party part of a video/audio request.
package com.dallalix.webrtcsdk.struct;

public class ThirdReqParam {

    /**
     * 30000 marks a third-party request.
     */
    public int nThirdReq;
    public String sThirdPartId;
    public String szResolutionType;

    public int getnThirdReq() { return nThirdReq; }
    public String getsThirdPartId() { return sThirdPartId; }
    public String getSzResolutionType() { return szResolutionType; }
}
