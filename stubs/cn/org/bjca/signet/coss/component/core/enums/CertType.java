// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): certificate kinds.
package cn.org.bjca.signet.coss.component.core.enums;

public enum CertType {
    ALL_CERT, RSA_SIGN_CERT, RSA_AUTH_CERT, SM2_SIGN_CERT, SM2_AUTH_CERT
}
