// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): biometric kinds.
package cn.org.bjca.signet.coss.component.core.enums;

public enum BioType {
    FINGER, FACEID
}
