// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// a platform device request (live or reverse audio).
package com.dallalix.webrtcsdk.struct;

public class WSDevJoinUpMagReqParam {

    public int nRequestType;
    public String sDevId;
    public String sSessionId;

    public int getnRequestType() { return nRequestType; }
    public String getsDevId() { return sDevId; }
    public String getsSessionId() { return sSessionId; }
}
