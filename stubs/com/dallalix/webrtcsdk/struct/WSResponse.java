// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// a signalling response.
package com.dallalix.webrtcsdk.struct;

public class WSResponse {

    public int nError;
    public String sMessage;
    public String sSessionId;

    public int getnError() { return nError; }
    public String getsMessage() { return sMessage; }
    public String getsSessionId() { return sSessionId; }
}
