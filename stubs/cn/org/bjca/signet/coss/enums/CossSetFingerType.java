// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): fingerprint switch.
package cn.org.bjca.signet.coss.enums;

public enum CossSetFingerType {
    ENABLE_FINGER, DISABLE_FINGER
}
