// Stand-in for the vendor media SDK (com.dallalix.webrtcsdk, outside code, not served):
// one device in a reply to the platform.
package com.dallalix.webrtcsdk.struct;

public class WSComDevInfo {

    public String sDeviceId;
    public String sName;
    public String sIpAddress;
    public int nPort;
    public String sAddress;
    public String sModel;
    public String sManufacturer;
    public String sStatus;
    public double dLongitude;
    public double dLatitude;
    public int nPtzType;

    public String getsDeviceId() { return sDeviceId; }
    public String getsName() { return sName; }
    public String getsIpAddress() { return sIpAddress; }
    public int getnPort() { return nPort; }
    public String getsAddress() { return sAddress; }
    public String getsModel() { return sModel; }
    public String getsManufacturer() { return sManufacturer; }
    public String getsStatus() { return sStatus; }
    public double getdLongitude() { return dLongitude; }
    public double getdLatitude() { return dLatitude; }
    public int getnPtzType() { return nPtzType; }
}
