// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): the common result bean.
package cn.org.bjca.signet.coss.bean;

/**
 * errCode "0" means success; the stand-in answers every server call with NO_SERVER.
 */
public class CossResultBase {

    public static final String NO_SERVER = "-1";

    private String errCode;
    private String errMsg;

    public CossResultBase() {
    }

    public CossResultBase(String errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errCode='" + errCode + "', errMsg='" + errMsg + "'}";
    }
}
