// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// the app's reply to a platform request, with the device list for type 50001.
package com.dallalix.webrtcsdk.struct;

import java.util.ArrayList;
import java.util.List;

public class ResponseToPlatForm {

    public WSResponse mResponse = new WSResponse();
    public int nResponseType;
    public DevInfoList devInfoList = new DevInfoList();

    public int getnResponseType() { return nResponseType; }
    public DevInfoList getDevInfoList() { return devInfoList; }

    public static class DevInfoList {
        public int nSumNum;
        public List<WSComDevInfo> devInfoList = new ArrayList<>();

        public int getnSumNum() { return nSumNum; }
        public List<WSComDevInfo> getDevInfoList() { return devInfoList; }
    }
}
