/*
 * Routes named requests from a channel bridge to one signing SDK instance held in signetCossApi.
 * It turns a string-keyed parameter map into SDK arguments and each SDK result into a JSON string.
 * getCossApiInstance must run first: it creates or reuses the SDK instance based on the last appId
 * and servURL it saw, and every other request reads that shared field. Requests answer through
 * ResultCallBack.onResult with a single "result" entry, which holds the fastjson form of the SDK
 * result or of a ChannelError with code -1 when no instance exists. Some SDK calls return
 * directly, so the callback fires before handlerBJCA returns; others take an SDK listener, so the
 * callback fires when that listener does. setShowPrivacyMode is the only request that answers
 * through its return value instead.
 */
package com.velreren.gzb.channel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.org.bjca.signet.coss.api.SignetCossApi;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.channel.bean.ChannelError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is tied to one Context and keeps the SDK instance plus the last appId and servURL
 * between calls. Every request sent through the same handler therefore works against the same SDK
 * instance.
 */
public class BJCACallHandler {

    /**
     * Log tag used by every Log.d call in this class.
     */
    private static String TAG = "BJCACallHandler";

    /**
     * Last appId and servURL passed to getCossApiInstance. Both start empty, so the first such
     * request always asks the SDK for an instance; later requests compare against these values to
     * decide whether to ask again.
     */
    String lastAppId = "";
    String lastServURL = "";

    /**
     * SDK instance shared by every request. It stays null until getCossApiInstance gets a non-null
     * instance, and while it is null each guarded request answers with a ChannelError instead of
     * calling the SDK.
     */
    SignetCossApi signetCossApi;

    /**
     * Context passed as the first argument to every SDK call; the constructor also uses it to find
     * the main looper.
     */
    Context mContext;

    /**
     * Handler bound to the main looper of mContext, created once in the constructor.
     */
    Handler handler;

    /**
     * Needs a non-null context, because its main looper is looked up at once to build the handler.
     */
    public BJCACallHandler(Context context){
        mContext = context;
        handler = new Handler(mContext.getMainLooper());
    }

    // Results are delivered through callBack; "GZB_ASYN_TAG" marks an asynchronous reply.
    public Object handlerBJCA(String request, Map<String ,Object> param, ResultCallBack callBack) {
            // Dispatches on the request name, matching exactly and case-sensitively. A null
            // request throws NullPointerException from the string switch. A name with no case
            // falls through to the final return without calling callBack.
            switch (request) {
                case "getCossApiInstance":{

                    // getOrDefault substitutes "" only when the key is absent. The cast needs the
                    // stored value to be a String; any other type makes a ClassCastException
                    // escape to the caller.
                    String appId = (String) param.getOrDefault("appId","");
                    String servURL = (String) param.getOrDefault("servURL","");

                    Log.d(TAG, "getCossApiInstance():appId:" + appId);
                    Log.d(TAG, "getCossApiInstance():servURL:" + servURL);

                    // A new instance is requested when no earlier appId or servURL was recorded,
                    // or when either differs from the last one; otherwise the current instance is
                    // kept. Example: a first call with ("a","u") fetches, a repeat of ("a","u")
                    // reuses it, and then ("a","v") fetches again. An empty appId is recorded as
                    // empty, so the call after it fetches again.
                    if (TextUtils.isEmpty(lastAppId) || TextUtils.isEmpty(lastServURL)) {
                        signetCossApi = SignetCossApi.getCossApiInstance(appId, servURL);
                    } else if (!lastAppId.equals(appId) || !lastServURL.equals(servURL)) {
                        signetCossApi = SignetCossApi.getCossApiInstance(appId, servURL);
                    }

                    // Recorded after the comparison, so the next call compares against this
                    // request's values even when the instance was reused.
                    lastAppId = appId;
                    lastServURL = servURL;

                    // Success is reported as the plain string "true" or "false", not as a JSON
                    // object as the other requests do.
                    if (signetCossApi != null) {
                        Log.d(TAG, "signetCossApi != null");
                        // Each reply gets a fresh map, so no two replies share one map object.
                        Map<String, Object> resultParam = new HashMap<>();
                        resultParam.put("result", "true");
                        callBack.onResult(resultParam);
                    } else {
                        Log.d(TAG, "signetCossApi != null");
                        Map<String, Object> resultParam = new HashMap<>();
                        resultParam.put("result", "false");
                        callBack.onResult(resultParam);
                    }
                    // The tag is returned although onResult has already run above, so for this
                    // request the reply comes before the return.
                    return "GZB_ASYN_TAG";
                }

                // Changes a display setting on the SDK and answers synchronously instead of
                // through callBack.
                case "setShowPrivacyMode":{

                    // The cast unboxes through Integer, so the map must hold an Integer; a Long or
                    // Double value throws ClassCastException. An absent key gives mode 0.
                    int mode = (int) param.getOrDefault("mode",0);

                    Log.d(TAG, "setShowPrivacyMode():");
                    // Depends on getCossApiInstance having stored an instance first, because
                    // signetCossApi is dereferenced directly here.
                    signetCossApi.setShowPrivacyMode(mContext,mode);

                    // Answers through the return value only; callBack is not invoked for this
                    // request.
                    return true;
                }


                // Asks the SDK for a biometric status by user ID and biometric kind, both taken
                // from the map as strings.
                case "cossGetBioIDStatus":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String bioTypeStr = (String) param.getOrDefault("bioType","");

                    Log.d(TAG, "cossGetBioIDStatus():msspID:" + msspID+",bioType:"+bioTypeStr);

                    // FINGER is the default, so any string other than exactly "FACEID" maps to
                    // FINGER. For example, "faceid", "" and an absent key all give FINGER.
                    BioType bioType = BioType.FINGER;

                    if("FINGER".equals(bioTypeStr)){
                        bioType = BioType.FINGER;
                    }else if("FACEID".equals(bioTypeStr)){
                        bioType = BioType.FACEID;
                    }

                    // The instance check comes before the SDK call, so a missing instance gives a
                    // structured error reply instead of an exception.
                    if(signetCossApi!=null){
                        // The SDK returns this result synchronously, so onResult runs on the
                        // calling thread before handlerBJCA returns.
                        CossGetBioStatusResult cossGetBioStatusResult = signetCossApi.cossGetBioIDStatus(mContext,msspID,bioType);
                        Log.d(TAG, "cossGetBioIDStatus result:" + cossGetBioStatusResult);
                        // fastjson turns the SDK bean into a JSON string, and callers get that
                        // string under "result", not the bean itself.
                        String result = JSONObject.toJSONString(cossGetBioStatusResult);
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",result);
                        callBack.onResult(resultParam);
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        // The failure reply uses the same "result" key as a success and holds a
                        // serialized ChannelError with code -1, so a caller must parse the JSON to
                        // tell the two apart.
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    // Even the synchronous branches return the async tag, so the return value
                    // alone does not show whether onResult has run.
                    return "GZB_ASYN_TAG";
                }


                // Looks up the state of one user ID; unlike cossGetBioIDStatus, the answer comes
                // through an SDK listener.
                case "cossGetUserState" :{

                    String msspID = (String) param.getOrDefault("msspID","");

                    Log.d(TAG, "cossGetUserState():msspID:" + msspID);
                    if(signetCossApi!=null){
                        // The SDK reports through the listener, so onResult fires whenever the SDK
                        // calls onGetUserState, possibly after this method has returned.
                        signetCossApi.cossGetUserState(mContext,msspID, new CossGetUserStateCallBack() {
                            @Override
                            public void onGetUserState(CossGetUserStateResult cossGetUserStateResult) {
                                String cossGetUserStateResultStr = JSONObject.toJSONString(cossGetUserStateResult);
                                Log.d(TAG, "cossGetUserState cossGetUserStateResult:" + cossGetUserStateResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossGetUserStateResultStr);
                                callBack.onResult(resultParam);
                            }
                        });

                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }
                    return "GZB_ASYN_TAG";
                }
                // Lists users known to the SDK on this device and reads nothing from the parameter
                // map.
                case "cossGetUserList" :{

                    Log.d(TAG, "cossGetUserList():");
                    if(signetCossApi!=null){
                        // The SDK call returns the list directly, so the reply goes out before the
                        // method returns.
                        CossGetUserListResult cossGetUserListResult =
                            signetCossApi.cossGetUserList(mContext);
                        Log.d(TAG, "cossClearCert result:" + cossGetUserListResult);
                        String result = JSONObject.toJSONString(cossGetUserListResult);
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",result);
                        callBack.onResult(resultParam);
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }
                    return "GZB_ASYN_TAG";
                }

                // Fetches certificates for a user ID, filtered by a certificate kind given as a
                // string.
                case "cossGetCert":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String certType = (String) param.getOrDefault("certType","");

                    Log.d(TAG, "cossGetCert():msspID:" + msspID+",certType:"+certType);

                    // Maps the certType string onto CertType by exact name, falling back to
                    // ALL_CERT for unmatched or absent values. Example: "SM2_SIGN_CERT" gives
                    // SM2_SIGN_CERT, while "sm2_sign_cert" or "RSA" give ALL_CERT.
                    CertType certType1 = CertType.ALL_CERT;

                    if("ALL_CERT".equals(certType)){
                        certType1 = CertType.ALL_CERT;
                    }else if("RSA_SIGN_CERT".equals(certType)){
                        certType1 = CertType.RSA_SIGN_CERT;
                    }else if("RSA_AUTH_CERT".equals(certType)){
                        certType1 = CertType.RSA_AUTH_CERT;
                    }else if("SM2_SIGN_CERT".equals(certType)){
                        certType1 = CertType.SM2_SIGN_CERT;
                    }else if("SM2_AUTH_CERT".equals(certType)){
                        certType1 = CertType.SM2_AUTH_CERT;
                    }

                    if(signetCossApi!=null){
                        // Synchronous SDK call, so the serialized certificate result is delivered
                        // before handlerBJCA returns.
                        CossGetCertResult cossGetCertResult = signetCossApi.cossGetCert(mContext,msspID, certType1);
                        Log.d(TAG, "cossGetCert cossGetUserStateResult:" + cossGetCertResult);
                        String result = JSONObject.toJSONString(cossGetCertResult);
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",result);
                        callBack.onResult(resultParam);
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }
                // Clears certificates for a user ID, using the same parameter keys as cossGetCert.
                case "cossClearCert":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String certType = (String) param.getOrDefault("certType","");

                    Log.d(TAG, "cossClearCert():msspID:" + msspID+",certType:"+certType);

                    // Uses the same string-to-CertType mapping as cossGetCert with ALL_CERT as the
                    // fallback, so an unrecognised certType passes ALL_CERT to cossClearCert.
                    CertType certType1 = CertType.ALL_CERT;

                    if("ALL_CERT".equals(certType)){
                        certType1 = CertType.ALL_CERT;
                    }else if("RSA_SIGN_CERT".equals(certType)){
                        certType1 = CertType.RSA_SIGN_CERT;
                    }else if("RSA_AUTH_CERT".equals(certType)){
                        certType1 = CertType.RSA_AUTH_CERT;
                    }else if("SM2_SIGN_CERT".equals(certType)){
                        certType1 = CertType.SM2_SIGN_CERT;
                    }else if("SM2_AUTH_CERT".equals(certType)){
                        certType1 = CertType.SM2_AUTH_CERT;
                    }

                    if(signetCossApi!=null){
                        // Returns its result directly, so this reply is also sent before the
                        // method returns.
                        CossClearCertResult cossClearCertResult =
                                signetCossApi.cossClearCert(mContext,msspID, certType1);
                        Log.d(TAG, "cossGetCert cossGetUserStateResult:" + cossClearCertResult);
                        String result = JSONObject.toJSONString(cossClearCertResult);
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",result);
                        callBack.onResult(resultParam);
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Requests a certificate using an authorization code plus a PIN, through the SDK
                // variant whose name adds CheckUserInfo.
                case "cossReqCertWithPinCheckUserInfo" :{

                    // authCode and pin both default to "" when absent and are passed to the SDK
                    // with no further checks here.
                    String authCode = (String) param.getOrDefault("authCode","");
                    String pin = (String) param.getOrDefault("pin","");

                    // The PIN never reaches the log: a non-empty pin is written as six asterisks
                    // whatever its length, and an empty one as nothing. Example: pin "1234" logs
                    // as ",pin******".
                    Log.d(TAG, "cossReqCertWithPin():authCode:" + authCode+",pin"+(TextUtils.isEmpty(pin) ? "" : "******"));
                    if(signetCossApi != null){
                        // Delivers a CossReqCertResult through a CossReqCertCallBack, serialized
                        // the same way as for cossReqCertWithPin.
                        signetCossApi.cossReqCertWithPinCheckUserInfo(mContext,
                            authCode,pin, new CossReqCertCallBack() {
                                @Override
                                public void onCossReqCert(CossReqCertResult cossReqCertResult) {
                                    String cossReqCertResultStr = JSONObject.toJSONString(cossReqCertResult);
                                    Log.d(TAG, "cossReqCertWithPinCheckUserInfo cossReqCertResult:" + cossReqCertResultStr);
                                    Map<String ,Object> resultParam = new HashMap<>();
                                    resultParam.put("result",cossReqCertResultStr);
                                    callBack.onResult(resultParam);
                                }
                            });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Uses the same keys and reply format as cossReqCertWithPinCheckUserInfo but calls
                // cossReqCertWithPin.
                case "cossReqCertWithPin" :{

                    String authCode = (String) param.getOrDefault("authCode","");
                    String pin = (String) param.getOrDefault("pin","");

                    Log.d(TAG, "cossReqCertWithPin():authCode:" + authCode+",pin"+(TextUtils.isEmpty(pin) ? "" : "******"));
                    if(signetCossApi != null){
                        signetCossApi.cossReqCertWithPin(mContext, authCode,
                            pin, new CossReqCertCallBack() {
                                @Override
                                public void onCossReqCert(CossReqCertResult cossReqCertResult) {
                                    String cossReqCertResultStr = JSONObject.toJSONString(cossReqCertResult);
                                    Log.d(TAG, "cossReqCertWithPin cossReqCertResult:" + cossReqCertResultStr);
                                    Map<String ,Object> resultParam = new HashMap<>();
                                    resultParam.put("result",cossReqCertResultStr);
                                    callBack.onResult(resultParam);
                                }
                            });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Requests a certificate with an authorization code only; no PIN is read or sent
                // on this path.
                case "cossReqCert" :{

                    String authCode = (String) param.getOrDefault("authCode","");

                    Log.d(TAG, "cossReqCert():authCode:" + authCode);
                    if(signetCossApi != null){
                        // The reply comes from onCossReqCert, so it may arrive after handlerBJCA
                        // has returned the tag.
                        signetCossApi.cossReqCert(mContext, authCode,new CossReqCertCallBack() {
                            @Override
                            public void onCossReqCert(CossReqCertResult cossReqCertResult) {
                                String cossReqCertResultStr = JSONObject.toJSONString(cossReqCertResult);
                                Log.d(TAG, "cossReqCert onCossReqCert:" + cossReqCertResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossReqCertResultStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Fetches a user's list of sign jobs, filtered by a SignListInfo given as a JSON
                // string.
                case "cossGetSignList":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    // signListInfo arrives as a JSON string, not a map; fastjson fills
                    // SignListInfo's properties by matching JSON field names.
                    String signListInfoStr = (String) param.getOrDefault("signListInfo","");

                    Log.d(TAG, "cossGetSignList():msspID:" + msspID+",signListInfo:"+signListInfoStr);

                    // Parsing happens before the signetCossApi check, so malformed JSON makes
                    // fastjson throw even when no instance exists.
                    SignListInfo signListInfo = JSONObject.parseObject(signListInfoStr,SignListInfo.class);

                    if(signetCossApi!=null){
                        // The task list arrives through onGetSignatureTaskList and is serialized
                        // whole into the reply.
                        signetCossApi.cossGetSignList(mContext,msspID, signListInfo,
                            new CossGetSignatureTaskListCallBack() {
                                @Override
                                public void onGetSignatureTaskList(CossGetSignListResult cossGetSignListResult) {

                                    String cossGetSignListResultStr =
                                        JSONObject.toJSONString(cossGetSignListResult);
                                    Log.d(TAG, "cossGetSignList cossGetSignListResult:" +
                                        cossGetSignListResultStr);
                                    Map<String ,Object> resultParam = new HashMap<>();
                                    resultParam.put("result",cossGetSignListResultStr);
                                    callBack.onResult(resultParam);
                                }
                            });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Signs a challenge for a user ID with a PIN, and the result comes back as a
                // CossSignResult.
                case "cossSignChallengePin" :{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String pin = (String) param.getOrDefault("pin","");

                    Log.d(TAG, "cossSign():msspID:" + msspID+",pin"+(TextUtils.isEmpty(pin) ? "" : "******"));
                    if (signetCossApi!=null){
                        // Passes msspID and pin to cossSignChallengePin and relays the
                        // CossSignResult from onCossSign as JSON.
                        signetCossApi.cossSignChallengePin(mContext, msspID, pin, new CossSignCallBack() {
                            @Override
                            public void onCossSign(CossSignResult cossSignResult) {
                                String cossSignResultStr = JSONObject.toJSONString(cossSignResult);
                                Log.d(TAG, "cossSignChallengePin cossSignResult:" + cossSignResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossSignResultStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Signs one job chosen by signJobId for a user ID, without a PIN.
                case "cossSign":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    // signJobId is logged in plain text; only PIN values are masked in these log
                    // lines.
                    String signJobId = (String) param.getOrDefault("signJobId","");

                    Log.d(TAG, "cossSign():msspID:" + msspID+",signJobId"+signJobId);

                    if(signetCossApi!=null){
                        // The same CossSignCallBack listener type serves cossSignChallengePin,
                        // cossQrSign and cossQrSignWithPin, and each result is serialized the same
                        // way.
                        signetCossApi.cossSign(mContext, msspID, signJobId, new CossSignCallBack() {
                            @Override
                            public void onCossSign(CossSignResult cossSignResult) {
                                String cossSignResultStr = JSONObject.toJSONString(cossSignResult);
                                Log.d(TAG, "cossSign cossSignResult:" + cossSignResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossSignResultStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // QR-code signing for a user ID; only msspID is passed, with no job ID or PIN.
                case "cossQrSign":{

                    String msspID = (String) param.getOrDefault("msspID","");

                    Log.d(TAG, "cossQrSign():msspID:" + msspID);

                    if(signetCossApi!=null){
                        signetCossApi.cossQrSign(mContext, msspID, new CossSignCallBack() {
                            @Override
                            public void onCossSign(CossSignResult cossSignResult) {
                                String cossSignResultStr = JSONObject.toJSONString(cossSignResult);
                                Log.d(TAG, "cossQrSign cossSignResult:" + cossSignResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossSignResultStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Adds a PIN to the cossQrSign arguments, masked in the log like the other PIN
                // requests.
                case "cossQrSignWithPin":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String pin = (String) param.getOrDefault("pin","");

                    Log.d(TAG, "cossQrSignWithPin():msspID:" + msspID+",pin"+(TextUtils.isEmpty(pin) ? "" : "******"));

                    if(signetCossApi!=null){
                        signetCossApi.cossQrSignWithPin(mContext, msspID, pin, new CossSignCallBack() {
                            @Override
                            public void onCossSign(CossSignResult cossSignResult) {
                                String cossSignResultStr = JSONObject.toJSONString(cossSignResult);
                                Log.d(TAG, "cossQrSignWithPin cossSignResult:" + cossSignResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossSignResultStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Requests a certificate through the QR path; nothing is read from the parameter
                // map, so only the context and the listener reach cossQrReqCert.
                case "cossQrReqCert":{

                    Log.d(TAG, "cossQrReqCert():");

                    if(signetCossApi!=null){
                        signetCossApi.cossQrReqCert(mContext, new CossReqCertCallBack() {
                            @Override
                            public void onCossReqCert(CossReqCertResult cossReqCertResult) {
                                String cossReqCertResultStr = JSONObject.toJSONString(cossReqCertResult);
                                Log.d(TAG, "cossQrReqCert cossReqCertResult:" + cossReqCertResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossReqCertResultStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Turns fingerprint use on or off for a user ID based on a type string.
                case "cossSetFinger":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String type = (String) param.getOrDefault("type","");

                    Log.d(TAG, "cossSetFinger():msspID:" + msspID+",type"+type);

                    // DISABLE_FINGER is the default, and only the exact string "ENABLE_FINGER"
                    // switches it on; "enable_finger", "" and an absent key all disable it.
                    // type.equals needs a non-null value, which the "" default gives only when the
                    // key is absent.
                    CossSetFingerType cossSetFingerType = CossSetFingerType.DISABLE_FINGER;

                    if(type.equals("ENABLE_FINGER")){
                        cossSetFingerType = CossSetFingerType.ENABLE_FINGER;
                    }

                    if(signetCossApi!=null){
                        // CossSetFingerCallBack reports a CossResultBase, which is serialized like
                        // the other results.
                        signetCossApi.cossSetFinger(mContext, msspID, cossSetFingerType, new CossSetFingerCallBack() {
                            @Override
                            public void onSetFinger(CossResultBase cossResultBase) {
                                String cossResultBaseStr = JSONObject.toJSONString(cossResultBase);
                                Log.d(TAG, "cossSetFinger cossResultBase:" + cossResultBaseStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossResultBaseStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Takes a PIN instead of an enable or disable type and answers through the same
                // CossResultBase listener as cossSetFinger.
                case "cossSetFingerWithPin":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String pin = (String) param.getOrDefault("pin","");

                    Log.d(TAG, "cossSetFingerWithPin():msspID:" + msspID+",pin"+(TextUtils.isEmpty(pin) ? "" : "******"));

                    if(signetCossApi!=null){
                        signetCossApi.cossSetFingerWithPin(mContext, msspID, pin, new CossSetFingerCallBack() {
                            @Override
                            public void onSetFinger(CossResultBase cossResultBase) {
                                String cossResultBaseStr = JSONObject.toJSONString(cossResultBase);
                                Log.d(TAG, "cossSetFingerWithPin cossResultBase:" + cossResultBaseStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossResultBaseStr);
                                callBack.onResult(resultParam);
                            }
                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }


                // Uploads a signature image for a user ID; the reply arrives through
                // onUploadSignatureImage as a CossUploadSignatureResult.
                case "cossSetSignatureImage" :{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String setSignImgTypeStr = (String) param.getOrDefault("setSignImgType","");

                    Log.d(TAG, "cossSetSignatureImage():msspID:" + msspID+",setSignImgType:"+setSignImgTypeStr);
                    SetSignImgType setSignImgType = SetSignImgType.SET_HANDWRITING;

                    if(SetSignImgType.SET_HANDWRITING.equals(setSignImgType)){
                        setSignImgType = SetSignImgType.SET_HANDWRITING;
                    }

                    if(signetCossApi!=null){
                        signetCossApi.cossSetSignatureImage(mContext, msspID,setSignImgType,
                            new CossUploadSignatureImageCallBack() {
                                @Override
                                public void onUploadSignatureImage(CossUploadSignatureResult cossUploadSignatureResult) {
                                    Log.d(TAG, "cossSetSignatureImage result:" + cossUploadSignatureResult);
                                    String result = JSONObject.toJSONString(cossUploadSignatureResult);
                                    Map<String ,Object> resultParam = new HashMap<>();
                                    resultParam.put("result",result);
                                    callBack.onResult(resultParam);
                                }
                            });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Sets an auto-sign time value for a user ID and relays the SDK's CossResultBase.
                case "cossSetAutoSignTime":{

                    String msspID = (String) param.getOrDefault("msspID","");
                    // autoSignTime must be stored as an Integer for the unboxing cast to work; an
                    // absent key sends 0 to the SDK.
                    int autoSignTime = (int) param.getOrDefault("autoSignTime",0);

                    Log.d(TAG, "cossSetAutoSignTime():msspID:" + msspID+",signListInfo:"+autoSignTime);

                    if(signetCossApi!=null){
                        signetCossApi.cossSetAutoSignTime(mContext, msspID, autoSignTime,
                            new CossSetAutoSignTimeCallBack() {
                                @Override
                                public void onCossSetAutoSignTimeResult(CossResultBase cossResultBase) {
                                    String cossResultBaseStr = JSONObject.toJSONString(cossResultBase);
                                    Log.d(TAG, "cossSetAutoSignTime cossResultBase:" + cossResultBaseStr);
                                    Map<String ,Object> resultParam = new HashMap<>();
                                    resultParam.put("result",cossResultBaseStr);
                                    callBack.onResult(resultParam);
                                }
                            });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Like cossSignChallengePin, but it answers through CossSignPinCallBack with a
                // CossSignPinResult instead of a CossSignResult.
                case "cossSignChallengePinBackPin" :{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String pin = (String) param.getOrDefault("pin","");

                    Log.d(TAG, "cossSignChallengePinBackPin():msspID:" + msspID+",pin:"+(TextUtils.isEmpty(pin) ? "" : "******"));


                    if (signetCossApi!=null){
                        // The CossSignPinResult from onCossSignPin is serialized in place of a
                        // CossSignResult; callers parse a different JSON shape than on the plain
                        // challenge path.
                        signetCossApi.cossSignChallengePinBackPin(mContext, msspID, pin,
                            new CossSignPinCallBack() {

                                @Override
                                public void onCossSignPin(CossSignPinResult cossSignPinResult) {
                                    String cossSignPinResultStr =
                                            JSONObject.toJSONString(cossSignPinResult);
                                    Log.d(TAG, "cossSignChallengePinBackPin cossSignPinResult:" + cossSignPinResultStr);
                                    Map<String ,Object> resultParam = new HashMap<>();
                                    resultParam.put("result",cossSignPinResultStr);
                                    callBack.onResult(resultParam);
                                }

                            });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Signs one job with a PIN: msspID, signJobId and pin all go to cossSignWithPin,
                // and only the pin is masked in the log.
                case "cossSignWithPin" :{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String signJobId = (String) param.getOrDefault("signJobId","");
                    String pin = (String) param.getOrDefault("pin","");

                    Log.d(TAG, "cossSignWithPin():msspID:" + msspID+",signJobId"+signJobId+",pin"+(TextUtils.isEmpty(pin) ? "" : "******"));


                    if (signetCossApi!=null){
                        // Answers through onCossSignPin with a CossSignPinResult, like the other
                        // PIN-returning sign requests.
                        signetCossApi.cossSignWithPin(mContext, msspID, signJobId,pin,
                            new CossSignPinCallBack() {

                                @Override
                                public void onCossSignPin(CossSignPinResult cossSignPinResult) {
                                    String cossSignPinResultStr =
                                            JSONObject.toJSONString(cossSignPinResult);
                                    Log.d(TAG, "cossSignWithPin cossSignPinResult:" + cossSignPinResultStr);
                                    Map<String ,Object> resultParam = new HashMap<>();
                                    resultParam.put("result",cossSignPinResultStr);
                                    callBack.onResult(resultParam);
                                }

                            });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Takes msspID and signJobId without a PIN, like cossSign, but reports through
                // CossSignPinCallBack.
                case "cossSignBackPin" :{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String signJobId = (String) param.getOrDefault("signJobId","");

                    Log.d(TAG, "cossSignBackPin():msspID:" + msspID+",signJobId"+signJobId);


                    if (signetCossApi!=null){
                        signetCossApi.cossSignBackPin(mContext, msspID, signJobId,new CossSignPinCallBack() {

                            @Override
                            public void onCossSignPin(CossSignPinResult cossSignPinResult) {
                                String cossSignPinResultStr =
                                        JSONObject.toJSONString(cossSignPinResult);
                                Log.d(TAG, "cossSignBackPin cossSignPinResult:" + cossSignPinResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossSignPinResultStr);
                                callBack.onResult(resultParam);
                            }

                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }

                // Fetches a signature picture chosen by signImgId for a user ID.
                case "cossGetSignPic" :{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String signImgId = (String) param.getOrDefault("signImgId","");

                    Log.d(TAG, "cossGetSignPic():msspID:" + msspID+",signImgId:"+signImgId);


                    if (signetCossApi!=null){
                        // The CossGetSignPicResult from onCossGetSignPicResult is serialized into
                        // the reply like the other results.
                        signetCossApi.cossGetSignPic(mContext, msspID, signImgId,new CossGetSignPicCallBack() {

                            @Override
                            public void onCossGetSignPicResult(CossGetSignPicResult cossGetSignPicResult) {
                                String cossGetSignPicResultStr =
                                        JSONObject.toJSONString(cossGetSignPicResult);
                                Log.d(TAG, "cossGetSignPic onCossGetSignPicResult:" + cossGetSignPicResultStr);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossGetSignPicResultStr);
                                callBack.onResult(resultParam);
                            }

                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }
                // Signs several jobs in one SDK call using a single PIN for the whole batch.
                case "cossBatchSign" :{

                    String msspID = (String) param.getOrDefault("msspID","");
                    String pin = (String) param.getOrDefault("pin","");

                    // signJobList arrives as a JSON array string such as ["j1","j2"], not as a
                    // list object.
                    String s = (String) param.getOrDefault("signJobList","");

                    // The pin read above is left out of this log line entirely, and the raw job
                    // list string is written under a signJobId label.
                    Log.d(TAG, "cossBatchSign():msspID:" + msspID+",signJobId"+s);

                    // fastjson parses each element as a String, so ["j1","j2"] becomes a
                    // two-element list in the same order.
                    List<String> signJobList = JSONArray.parseArray(s,String.class);

                    // The elements are copied in order into a new ArrayList, and that copy is the
                    // list passed to cossBatchSign.
                    ArrayList<String> signJobList2 = new ArrayList<String>();

                    for(String s2:signJobList){
                        signJobList2.add(s2);
                    }


                    if (signetCossApi!=null){
                        // msspID, pin and the copied job list go to cossBatchSign. The
                        // CossBatchSignResult is serialized once for the reply, while the log line
                        // prints the bean itself.
                        signetCossApi.cossBatchSign(mContext, msspID,pin,signJobList2,new CossBatchSignCallBack() {

                            @Override
                            public void onCossBatchSignResult(CossBatchSignResult cossBatchSignResult) {
                                String cossSignPinResultStr =
                                    JSONObject.toJSONString(cossBatchSignResult);
                                Log.d(TAG, "cossBatchSign cossBatchSignResult:" + cossBatchSignResult);
                                Map<String ,Object> resultParam = new HashMap<>();
                                resultParam.put("result",cossSignPinResultStr);
                                callBack.onResult(resultParam);
                            }

                        });
                    }else{
                        Log.d(TAG, "signetCossApi != null");
                        String errorResultStr = JSONObject.toJSONString(new ChannelError(-1,"signetCossApi is null"));
                        Map<String ,Object> resultParam = new HashMap<>();
                        resultParam.put("result",errorResultStr);
                        callBack.onResult(resultParam);
                    }

                    return "GZB_ASYN_TAG";
                }
            }

            // Reached only when no case matched, since every case returns on its own. callBack is
            // never invoked on this path, so an unknown request gets no reply.
            return "GZB_ASYN_TAG";
        }
}
