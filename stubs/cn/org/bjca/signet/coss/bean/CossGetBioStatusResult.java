// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): a result bean.
package cn.org.bjca.signet.coss.bean;

public class CossGetBioStatusResult extends CossResultBase {
}
