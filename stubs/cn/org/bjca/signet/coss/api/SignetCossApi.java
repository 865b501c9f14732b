// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): the API entry. It keeps the app id, server URL and privacy mode it is given; every
// call that needs the signing server answers, through its callback or return value, with a
// NO_SERVER error and no data.
package cn.org.bjca.signet.coss.api;

import android.content.Context;

import cn.org.bjca.signet.coss.bean.CossBatchSignResult;
import cn.org.bjca.signet.coss.bean.CossClearCertResult;
import cn.org.bjca.signet.coss.bean.CossGetBioStatusResult;
import cn.org.bjca.signet.coss.bean.CossGetCertResult;
import cn.org.bjca.signet.coss.bean.CossGetSignListResult;
import cn.org.bjca.signet.coss.bean.CossGetSignPicResult;
import cn.org.bjca.signet.coss.bean.CossGetUserListResult;
import cn.org.bjca.signet.coss.bean.CossGetUserStateResult;
import cn.org.bjca.signet.coss.bean.CossReqCertResult;
import cn.org.bjca.signet.coss.bean.CossResultBase;
import cn.org.bjca.signet.coss.bean.CossSignPinResult;
import cn.org.bjca.signet.coss.bean.CossSignResult;
import cn.org.bjca.signet.coss.bean.CossUploadSignatureResult;
import cn.org.bjca.signet.coss.component.core.bean.params.SignListInfo;
import cn.org.bjca.signet.coss.component.core.enums.BioType;
import cn.org.bjca.signet.coss.component.core.enums.CertType;
import cn.org.bjca.signet.coss.component.core.enums.SetSignImgType;
import cn.org.bjca.signet.coss.enums.CossSetFingerType;
import cn.org.bjca.signet.coss.interfaces.CossBatchSignCallBack;
import cn.org.bjca.signet.coss.interfaces.CossGetSignPicCallBack;
import cn.org.bjca.signet.coss.interfaces.CossGetSignatureTaskListCallBack;
import cn.org.bjca.signet.coss.interfaces.CossGetUserStateCallBack;
import cn.org.bjca.signet.coss.interfaces.CossReqCertCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSetAutoSignTimeCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSetFingerCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSignCallBack;
import cn.org.bjca.signet.coss.interfaces.CossSignPinCallBack;
import cn.org.bjca.signet.coss.interfaces.CossUploadSignatureImageCallBack;

import java.util.ArrayList;

public class SignetCossApi {

    private static final String NO_SERVER_MSG = "no signing server available";

    private final String appId;
    private final String servURL;
    private int showPrivacyMode;

    private SignetCossApi(String appId, String servURL) {
        this.appId = appId;
        this.servURL = servURL;
    }

    public static SignetCossApi getCossApiInstance(String appId, String servURL) {
        return new SignetCossApi(appId, servURL);
    }

    public void setShowPrivacyMode(Context context, int mode) {
        showPrivacyMode = mode;
    }

    private static <T extends CossResultBase> T noServer(T result) {
        result.setErrCode(CossResultBase.NO_SERVER);
        result.setErrMsg(NO_SERVER_MSG);
        return result;
    }

    public CossGetBioStatusResult cossGetBioIDStatus(Context context, String msspID, BioType bioType) {
        return noServer(new CossGetBioStatusResult());
    }

    public CossGetUserListResult cossGetUserList(Context context) {
        return noServer(new CossGetUserListResult());
    }

    public CossGetCertResult cossGetCert(Context context, String msspID, CertType certType) {
        return noServer(new CossGetCertResult());
    }

    public CossClearCertResult cossClearCert(Context context, String msspID, CertType certType) {
        return noServer(new CossClearCertResult());
    }

    public void cossReqCertWithPinCheckUserInfo(Context context, String authCode, String pin, CossReqCertCallBack callBack) {
        callBack.onCossReqCert(noServer(new CossReqCertResult()));
    }

    public void cossReqCertWithPin(Context context, String authCode, String pin, CossReqCertCallBack callBack) {
        callBack.onCossReqCert(noServer(new CossReqCertResult()));
    }

    public void cossReqCert(Context context, String authCode, CossReqCertCallBack callBack) {
        callBack.onCossReqCert(noServer(new CossReqCertResult()));
    }

    public void cossQrReqCert(Context context, CossReqCertCallBack callBack) {
        callBack.onCossReqCert(noServer(new CossReqCertResult()));
    }

    public void cossGetUserState(Context context, String msspID, CossGetUserStateCallBack callBack) {
        callBack.onGetUserState(noServer(new CossGetUserStateResult()));
    }

    public void cossGetSignList(Context context, String msspID, SignListInfo signListInfo, CossGetSignatureTaskListCallBack callBack) {
        callBack.onGetSignatureTaskList(noServer(new CossGetSignListResult()));
    }

    public void cossSign(Context context, String msspID, String signJobId, CossSignCallBack callBack) {
        callBack.onCossSign(noServer(new CossSignResult()));
    }

    public void cossSignChallengePin(Context context, String msspID, String pin, CossSignCallBack callBack) {
        callBack.onCossSign(noServer(new CossSignResult()));
    }

    public void cossQrSign(Context context, String msspID, CossSignCallBack callBack) {
        callBack.onCossSign(noServer(new CossSignResult()));
    }

    public void cossQrSignWithPin(Context context, String msspID, String pin, CossSignCallBack callBack) {
        callBack.onCossSign(noServer(new CossSignResult()));
    }

    public void cossSetFinger(Context context, String msspID, CossSetFingerType type, CossSetFingerCallBack callBack) {
        callBack.onSetFinger(noServer(new CossResultBase()));
    }

    public void cossSetFingerWithPin(Context context, String msspID, String pin, CossSetFingerCallBack callBack) {
        callBack.onSetFinger(noServer(new CossResultBase()));
    }

    public void cossSetSignatureImage(Context context, String msspID, SetSignImgType type, CossUploadSignatureImageCallBack callBack) {
        callBack.onUploadSignatureImage(noServer(new CossUploadSignatureResult()));
    }

    public void cossSetAutoSignTime(Context context, String msspID, int autoSignTime, CossSetAutoSignTimeCallBack callBack) {
        callBack.onCossSetAutoSignTimeResult(noServer(new CossResultBase()));
    }

    public void cossSignChallengePinBackPin(Context context, String msspID, String pin, CossSignPinCallBack callBack) {
        callBack.onCossSignPin(noServer(new CossSignPinResult()));
    }

    public void cossSignWithPin(Context context, String msspID, String signJobId, String pin, CossSignPinCallBack callBack) {
        callBack.onCossSignPin(noServer(new CossSignPinResult()));
    }

    public void cossSignBackPin(Context context, String msspID, String signJobId, CossSignPinCallBack callBack) {
        callBack.onCossSignPin(noServer(new CossSignPinResult()));
    }

    public void cossGetSignPic(Context context, String msspID, String signImgId, CossGetSignPicCallBack callBack) {
        callBack.onCossGetSignPicResult(noServer(new CossGetSignPicResult()));
    }

    public void cossBatchSign(Context context, String msspID, String pin, ArrayList<String> signJobList, CossBatchSignCallBack callBack) {
        callBack.onCossBatchSignResult(noServer(new CossBatchSignResult()));
    }
}
