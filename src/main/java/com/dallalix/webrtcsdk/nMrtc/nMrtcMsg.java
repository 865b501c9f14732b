/*
 * Builds the JSON text messages this SDK sends over its signalling connection. One group uses
 * snake_case keys led by cmd_type and request_type: call, conference, live, transcode, PTZ,
 * recording, playback, heartbeat, ICE and restore requests. The other group uses camelCase keys:
 * register, keepAlive, live and audiocall messages, plus replies to the platform. Every method is
 * static and keeps no state; each creates a fresh JSONObject, fills it through jsonPut and returns
 * its text through toStr. Builders that offer a STUN server read host and port from the "ws_net"
 * shared data on each call, and add stun_server only when the port is positive. Callers supply the
 * request and session identifiers; nothing here tracks or checks the order of messages in a
 * session.
 */
package com.dallalix.webrtcsdk.nMrtc;

import android.content.Context;

import com.dallalix.webrtc.SurfaceViewRenderer;
import com.dallalix.webrtcsdk.component.ShareDataUtils;
import com.dallalix.webrtcsdk.struct.MultiConferenceStartReq;
import com.dallalix.webrtcsdk.struct.ResponseToPlatForm;
import com.dallalix.webrtcsdk.struct.WSComDevInfo;
import com.dallalix.webrtcsdk.struct.WSDevJoinUpMagReqParam;
import com.dallalix.webrtcsdk.struct.WSVideoAuidoReqParam;
import com.dallalix.webrtcsdk.struct.WebrtcAppPTZCtrl;
import com.dallalix.webrtcsdk.struct.WebrtcAppPlayCtrl;
import com.dallalix.webrtcsdk.struct.WebrtcAppRecOperate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class nMrtcMsg {
    /**
     * Builds a multi-party video call start request. Codec numbers from reqParam become names; an
     * unknown video value falls back to H264 and an unknown audio value to opus. sendrecv and
     * muiltparty_mode are fixed at 1. STUN host and port are read straight from the non-extra
     * "ws_net" keys, so the extra-URL choice used by the one-to-one builders does not apply here.
     */
    public static String startConferenceVideoCall(MultiConferenceStartReq reqParam, List<String> calleeList, Context context) {
        JSONObject reqJson = new JSONObject();
        // 部分参数要从外部配置文件里获取stun
        String strStunIp = ShareDataUtils.getSharedStringData(context, "ws_net", "WS_STUN_IP", "0.0.0.0");
        // This port decides the stun_server field further down: a stored port of 0 or below leaves
        // stun_server out entirely, even though strStunUrl is still formatted.
        int nSunntPort = ShareDataUtils.getSharedIntData(context, "ws_net", "WS_STUN_PORT", 0);
        // A stored host h with port 3478 gives "h:3478".
        String strStunUrl = String.format("%s" + ":" + "%d", strStunIp, nSunntPort);

        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "video_call");
        jsonPut(reqJson, "request_type", "start");
        // jsonPut hands values to org.json put, which removes the key when the value is null, so a
        // null resource ID or caller ID leaves that field out rather than sending null.
        jsonPut(reqJson, "device_id", reqParam.getResourceId());

        // 根据设备类型获取格式
        int type = reqParam.getnVideoType();
        switch (type) {
            case 106:   // H264
                jsonPut(reqJson, "video_format", "H264");
                break;
            case 111:   // h265
                jsonPut(reqJson, "video_format", "H265");
                break;
            case 107:   // svac
                jsonPut(reqJson, "video_format", "SVAC");
                break;
            default:
                jsonPut(reqJson, "video_format", "H264");
                break;
        }

        type = reqParam.getnAudioType();
        switch (type) {
            case 8:   // PCMA
                jsonPut(reqJson, "audio_format", "pcma");
                break;
            case 0:   // PCMU
                jsonPut(reqJson, "audio_format", "pcmu");
                break;
            case 117: // opus
                jsonPut(reqJson, "audio_format", "opus");
                break;
            default:
                jsonPut(reqJson, "audio_format", "opus");
                break;
        }
        jsonPut(reqJson, "sendrecv", 1);
        jsonPut(reqJson, "caller_id", reqParam.getSzCallerID());

        JSONArray jsonArray = new JSONArray();
        // A null or empty calleeList still produces an empty callee_id_list array, so the key is
        // always present in the start request.
        if (calleeList != null && calleeList.size() > 0) {
            for (String str : calleeList) {
                jsonArray.put(str);
            }
        }

        jsonPut(reqJson, "callee_id_list", jsonArray);
        jsonPut(reqJson, "muiltparty_mode", 1);

        jsonPut(reqJson, "protocol", "webrtc");
        if (nSunntPort > 0) {
            jsonPut(reqJson, "stun_server", strStunUrl);
        }

        jsonPut(reqJson, "request_id", reqParam.getRequestId());
        return toStr(reqJson.toString());
    }

    // 添加会议成员
    public static String addVideoCallMembers(Map<String, SurfaceViewRenderer> calleMap, String requestId, int nSessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "video_call");
        jsonPut(reqJson, "request_type", "add");
        JSONArray jsonArray = new JSONArray();
        if (calleMap != null && calleMap.size() > 0) {
            for (Map.Entry<String, SurfaceViewRenderer> entry : calleMap.entrySet()) {
                jsonArray.put(entry.getKey());
            }
        }
        jsonPut(reqJson, "callee_id_list", jsonArray);
        jsonPut(reqJson, "session_id", nSessionId);
        jsonPut(reqJson, "request_id", requestId);
        return toStr(reqJson.toString());
    }

    // 移除会议成员
    public static String removeVideoCallMembers(List<String> calleeList, String requestId, int nSessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "video_call");
        jsonPut(reqJson, "request_type", "remove");
        JSONArray jsonArray = new JSONArray();
        if (calleeList != null && calleeList.size() > 0) {
            for (String str : calleeList) {
                jsonArray.put(str);
            }
        }
        jsonPut(reqJson, "callee_id_list", jsonArray);
        jsonPut(reqJson, "session_id", nSessionId);
        jsonPut(reqJson, "request_id", requestId);
        return toStr(reqJson.toString());
    }

    // 结束会议
    public static String stopConferenceVideoCall(String requestId, int sessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "video_call");
        jsonPut(reqJson, "request_type", "stop");
        jsonPut(reqJson, "request_id", requestId);
        jsonPut(reqJson, "session_id", sessionId);
        return toStr(reqJson.toString());
    }

    // 多人音频通话开始
    public static String startConferenceAudioCall(MultiConferenceStartReq reqParam, Context context) {
        JSONObject reqJson = new JSONObject();
        // 部分参数要从外部配置文件里获取stun
        String strStunIp = ShareDataUtils.getSharedStringData(context, "ws_net", "WS_STUN_IP", "0.0.0.0");
        int nSunntPort = ShareDataUtils.getSharedIntData(context, "ws_net", "WS_STUN_PORT", 0);
        String strStunUrl = String.format("%s" + ":" + "%d", strStunIp, nSunntPort);

        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "audio_call");
        jsonPut(reqJson, "request_type", "start");
        jsonPut(reqJson, "device_id", reqParam.getResourceId());

        int type = reqParam.getnAudioType();
        switch (type) {
            case 8:   // PCMA
                jsonPut(reqJson, "audio_format", "pcma");
                break;
            case 0:   // PCMU
                jsonPut(reqJson, "audio_format", "pcmu");
                break;
            case 117: // opus
                jsonPut(reqJson, "audio_format", "opus");
                break;
            default:
                jsonPut(reqJson, "audio_format", "opus");
                break;
        }
        jsonPut(reqJson, "sendrecv", 1);
        jsonPut(reqJson, "caller_id", reqParam.getSzCallerID());

        JSONArray jsonArray = new JSONArray();
        if (reqParam.getCalleeMap() != null && reqParam.getCalleeMap().size() > 0) {
            for (Map.Entry<String, SurfaceViewRenderer> entry : reqParam.getCalleeMap().entrySet()) {
                jsonArray.put(entry.getKey());
            }
        }

        jsonPut(reqJson, "callee_id_list", jsonArray);
        jsonPut(reqJson, "muiltparty_mode", 1);

        jsonPut(reqJson, "protocol", "webrtc");
        if (nSunntPort > 0) {
            jsonPut(reqJson, "stun_server", strStunUrl);
        }

        jsonPut(reqJson, "request_id", reqParam.getRequestId());
        return toStr(reqJson.toString());
    }

    // 添加成员
    public static String addAudioCallMembers(Map<String, SurfaceViewRenderer> calleMap, String requestId, int nSessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "audio_call");
        jsonPut(reqJson, "request_type", "add");
        JSONArray jsonArray = new JSONArray();
        if (calleMap != null && calleMap.size() > 0) {
            for (Map.Entry<String, SurfaceViewRenderer> entry : calleMap.entrySet()) {
                jsonArray.put(entry.getKey());
            }
        }
        jsonPut(reqJson, "callee_id_list", jsonArray);
        jsonPut(reqJson, "session_id", nSessionId);
        jsonPut(reqJson, "request_id", requestId);
        return toStr(reqJson.toString());
    }

    // 移除成员
    public static String removeAudioCallMembers(List<String> calleeList, String requestId, int nSessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "audio_call");
        jsonPut(reqJson, "request_type", "remove");
        JSONArray jsonArray = new JSONArray();
        if (calleeList != null && calleeList.size() > 0) {
            for (String str : calleeList) {
                jsonArray.put(str);
            }
        }
        jsonPut(reqJson, "callee_id_list", jsonArray);
        jsonPut(reqJson, "session_id", nSessionId);
        jsonPut(reqJson, "request_id", requestId);
        return toStr(reqJson.toString());
    }

    // 停止
    public static String stopConferenceAudioCall(String requestId, int sessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "audio_call");
        jsonPut(reqJson, "request_type", "stop");
        jsonPut(reqJson, "request_id", requestId);
        jsonPut(reqJson, "session_id", sessionId);
        return toStr(reqJson.toString());
    }

    /**
     * Builds a one-to-one video call start request. The request's extra-URL flag chooses which
     * STUN key pair getStunIp and getStunPort read.
     */
    public static String startVideoCall(WSVideoAuidoReqParam reqParam, Context context) {
        JSONObject reqJson = new JSONObject();

        // 部分参数要从外部配置文件里获取stun
        String strStunIp = getStunIp(context, reqParam.isUseExtraUrl());
        int nSunntPort = getStunPort(context, reqParam.isUseExtraUrl());
        String strStunUrl = String.format("%s" + ":" + "%d", strStunIp, nSunntPort);
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "video_call");
        jsonPut(reqJson, "request_type", "start");
        jsonPut(reqJson, "device_id", reqParam.getSzResourceID());
        jsonPut(reqJson, "protocol", "webrtc");

        // When the third-party request value equals 30000, only third_party_id identifies the
        // parties, and caller_id, callee_id and p2p are all left out. Any other value sends those
        // three fields instead.
        if (reqParam.mThirdReqParam.getnThirdReq() == 30000) {
            jsonPut(reqJson, "third_party_id", reqParam.mThirdReqParam.getsThirdPartId());
        } else {
            jsonPut(reqJson, "caller_id", reqParam.getSzCallerID());
            jsonPut(reqJson, "callee_id", reqParam.getSzCalleeID());
            jsonPut(reqJson, "p2p", reqParam.getByP2pType());
        }

        // nemdia
        if (reqParam.getnNmediaid() > 0) {
            jsonPut(reqJson, "nmedia_id", reqParam.getnNmediaid());
        }
        // getnMediaUrl must not return null, since isEmpty is called on it directly. A list such
        // as [3, 7] is sent as "3/7".
        if (!reqParam.getnMediaUrl().isEmpty()) {
            String strUrl = getNMediaIds(reqParam.getnMediaUrl());
            jsonPut(reqJson, "nmedia_url", strUrl);
        }

        // 呼叫控制字段，收发 收 发
        switch (reqParam.getByRequestType()) {
            case 4:         // 收发
                jsonPut(reqJson, "sendrecv", 2);
                break;
            case 5:         // 只收
                jsonPut(reqJson, "sendrecv", 3);
                break;
            case 6:         // 只发
                jsonPut(reqJson, "sendrecv", 1);
                break;
            default:
                jsonPut(reqJson, "sendrecv", 0);
                break;
        }

        if (nSunntPort > 0) {
            jsonPut(reqJson, "stun_server", strStunUrl);
        }

        // 视频音频类型转换
        byte type = reqParam.getByVideoType();
        switch (type) {
            case 106:   // H264
                jsonPut(reqJson, "video_format", "H264");
                break;
            case 111:   // h265
                jsonPut(reqJson, "video_format", "H265");
                break;
            case 107:   // svac
                jsonPut(reqJson, "video_format", "SVAC");
                break;
            default:
                jsonPut(reqJson, "video_format", "H264");
                break;
        }

        type = reqParam.getByAudioType();
        switch (type) {
            case 8:   // PCMA
                jsonPut(reqJson, "audio_format", "pcma");
                break;
            case 0:   // PCMU
                jsonPut(reqJson, "audio_format", "pcmu");
                break;
            case 117: // opus
                jsonPut(reqJson, "audio_format", "opus");
                break;
            default:
                jsonPut(reqJson, "audio_format", "opus");
                break;
        }
        jsonPut(reqJson, "request_id", reqParam.getSzRequestID());          // 根据情况填
        return toStr(reqJson.toString());
    }

    /**
     * third_party_id is added only when non-null; otherwise the request ID alone names the call to
     * stop.
     */
    public static String stopVideoCall(String szResquestID, String third_party_id) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "video_call");
        jsonPut(reqJson, "request_type", "stop");
        jsonPut(reqJson, "request_id", szResquestID);          // 根据情况填
        if (third_party_id != null) {
            jsonPut(reqJson, "third_party_id", third_party_id);
        }
        return toStr(reqJson.toString());
    }

    /**
     * Audio-only one-to-one start. caller_id and callee_id are always sent, with no third-party
     * branch and no video_format; STUN follows the request's extra-URL flag.
     */
    public static String startAudioCall(WSVideoAuidoReqParam reqParam, Context context) {
        JSONObject reqJson = new JSONObject();

        // 部分参数要从外部配置文件里获取stun
        String strStunIp = getStunIp(context, reqParam.isUseExtraUrl());
        int nSunntPort = getStunPort(context, reqParam.isUseExtraUrl());
        String strStunUrl = String.format("%s" + ":" + "%d", strStunIp, nSunntPort);
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "audio_call");
        jsonPut(reqJson, "request_type", "start");
        jsonPut(reqJson, "device_id", reqParam.getSzResourceID());
        jsonPut(reqJson, "caller_id", reqParam.getSzCallerID());
        jsonPut(reqJson, "callee_id", reqParam.getSzCalleeID());
        jsonPut(reqJson, "protocol", "webrtc");

        // nemdia
        if (reqParam.getnNmediaid() > 0) {
            jsonPut(reqJson, "nmedia_id", reqParam.getnNmediaid());
        }
        if (!reqParam.getnMediaUrl().isEmpty()) {
            String strUrl = getNMediaIds(reqParam.getnMediaUrl());
            jsonPut(reqJson, "nmedia_url", strUrl);
        }

        // Only request type 4 turns sendrecv on, as 1; every other type sends 0. This is narrower
        // than the four-way mapping in startVideoCall.
        if (reqParam.getByRequestType() != 4) {
            jsonPut(reqJson, "sendrecv", 0);
        } else {
            jsonPut(reqJson, "sendrecv", 1);
        }

        if (nSunntPort > 0) {
            jsonPut(reqJson, "stun_server", strStunUrl);
        }

        // 视频音频类型转换
        byte type = reqParam.getByAudioType();
        switch (type) {
            case 8:   // PCMA
                jsonPut(reqJson, "audio_format", "pcma");
                break;
            case 0:   // PCMU
                jsonPut(reqJson, "audio_format", "pcmu");
                break;
            case 117: // opus
                jsonPut(reqJson, "audio_format", "opus");
                break;
            default:
                jsonPut(reqJson, "audio_format", "opus");
                break;
        }

        jsonPut(reqJson, "request_id", reqParam.getSzRequestID());          // 根据情况填
        return toStr(reqJson.toString());
    }

    /**
     * Stop carries only the request ID, with no session or third-party field.
     */
    public static String stopAudioCall(String requestID) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "audio_call");
        jsonPut(reqJson, "request_type", "stop");
        jsonPut(reqJson, "request_id", requestID);          // 根据情况填
        return toStr(reqJson.toString());
    }

    /**
     * Builds a live view start request; STUN settings follow the request's extra-URL flag as in
     * the call builders.
     */
    public static String startLive(WSVideoAuidoReqParam reqParam, Context context) {
        JSONObject reqJson = new JSONObject();
        String strStunIp = getStunIp(context, reqParam.isUseExtraUrl());
        int nSunntPort = getStunPort(context, reqParam.isUseExtraUrl());
        // 部分参数要从外部配置文件里获取stun
        String strStunUrl = String.format("%s" + ":" + "%d", strStunIp, nSunntPort);
        // With third-party value 30000, request type 3 sets audio_only to 1 and sends no
        // resolution. Any other request type sets audio_only to 0 and takes video_resolution from
        // the third-party parameters. Without 30000, only callee_id is added here.
        if (reqParam.mThirdReqParam.getnThirdReq() == 30000) {
            jsonPut(reqJson, "third_party_id", reqParam.mThirdReqParam.getsThirdPartId());
            if (reqParam.getByRequestType() != 3) {
                jsonPut(reqJson, "audio_only", 0);         // 0表示音视频同时传输
                jsonPut(reqJson, "video_resolution", reqParam.mThirdReqParam.getSzResolutionType());
            } else {
                jsonPut(reqJson, "audio_only", 1);  // 1表示只传输音频
            }
        } else {
            jsonPut(reqJson, "callee_id", reqParam.getSzCalleeID());
        }

        // This step runs after the third-party branch, so a non-empty getSzViResolution replaces
        // any resolution put there; a second put on the same key overwrites the first.
        if (reqParam.getSzViResolution() != null && !reqParam.getSzViResolution().isEmpty()) {
            jsonPut(reqJson, "video_resolution", reqParam.getSzViResolution());         // 多流多分辨率支持
        }
        // nemdia
        if (reqParam.getnNmediaid() > 0) {
            jsonPut(reqJson, "nmedia_id", reqParam.getnNmediaid());
        }
        if (!reqParam.getnMediaUrl().isEmpty()) {
            String strUrl = getNMediaIds(reqParam.getnMediaUrl());
            jsonPut(reqJson, "nmedia_url", strUrl);
        }

        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "live");
        jsonPut(reqJson, "device_id", reqParam.getSzResourceID());
        jsonPut(reqJson, "request_type", "start");
        jsonPut(reqJson, "protocol", "webrtc");
        if (nSunntPort > 0) {
            jsonPut(reqJson, "stun_server", strStunUrl);
        }
        jsonPut(reqJson, "request_id", reqParam.getSzRequestID());
        return toStr(reqJson.toString());
    }

    /**
     * Parameter names do not match the keys they fill: the session_id argument goes to request_id,
     * and caller_id, when non-null, goes to session_id.
     */
    public static String stopLive(String session_id, String third_party_id, String caller_id) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "live");
        jsonPut(reqJson, "request_type", "stop");
        jsonPut(reqJson, "request_id", session_id);          // 根据情况填
        if (third_party_id != null) {
            jsonPut(reqJson, "third_party_id", third_party_id);
        }
        if (caller_id != null) {
            jsonPut(reqJson, "session_id", caller_id);
        }
        return toStr(reqJson.toString());
    }

    /**
     * basisUp true sends a start with video_resolution; false sends a stop with no resolution. The
     * session_id argument fills request_id.
     */
    public static String transcode(boolean basisUp, String resolution, String session_id) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "transcode");
        if (basisUp) {
            jsonPut(reqJson, "request_type", "start");
            jsonPut(reqJson, "video_resolution", resolution);
        } else {
            jsonPut(reqJson, "request_type", "stop");
        }

        jsonPut(reqJson, "request_id", session_id);
        return toStr(reqJson.toString());
    }

    /**
     * Builds a PTZ start or stop request. ptz_cmd always carries the raw type value, and that same
     * value decides the payload shape.
     */
    public static String ctrlPtz(WebrtcAppPTZCtrl ctrlParam) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "ptz");
        if (ctrlParam.isbStart()) {
            jsonPut(reqJson, "request_type", "start");
        } else {
            jsonPut(reqJson, "request_type", "stop");
        }
        jsonPut(reqJson, "ptz_cmd", ctrlParam.getePtzType());

        // Types 51 and 52 send a nested drag_zoom_param object and no param field; every other
        // type sends only the speed as param.
        if (ctrlParam.getePtzType() == 51
                || ctrlParam.getePtzType() == 52) {
            JSONObject fullJson = new JSONObject();
            jsonPut(fullJson, "length", ctrlParam.getnnLength());           // length
            jsonPut(fullJson, "width", ctrlParam.getnWidth()); // width
            jsonPut(fullJson, "mid_point_x", ctrlParam.getnMidPoint_x());           // mid_point_x
            jsonPut(fullJson, "mid_point_y", ctrlParam.getnMidPoint_y()); // mid_point_y
            jsonPut(fullJson, "length_x", ctrlParam.getnLength_x());           // length_x
            jsonPut(fullJson, "length_y", ctrlParam.getnWidth_y()); // length_y
            jsonPut(reqJson, "drag_zoom_param", fullJson);
        } else {
            jsonPut(reqJson, "param", ctrlParam.getnSpeed());
        }

        jsonPut(reqJson, "device_id", ctrlParam.getresourceId());
        jsonPut(reqJson, "request_id", ctrlParam.getrequestId());
        return toStr(reqJson.toString());
    }

    /**
     * Recording operations 1, 2 and 3 map to start, stop and cancel. Any other value leaves
     * request_type out, so only cmd_type and request_id are sent.
     */
    public static String realTimeRecVideo(int eRecoperate, String requestid) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "record");
        if (eRecoperate == 1) {
            jsonPut(reqJson, "request_type", "start");
        } else if (eRecoperate == 2) {
            jsonPut(reqJson, "request_type", "stop");
        } else if (eRecoperate == 3) {
            jsonPut(reqJson, "request_type", "cancel");
        }
        jsonPut(reqJson, "request_id", requestid);
        return toStr(reqJson.toString());
    }

    /**
     * The operation type picks the command. Type 0 is find_record with no STUN server; 1 is
     * playback with support_reverse; 3 is download with download_speed. Only types 1 and 3 may add
     * stun_server. Other type values set no cmd_type. bUserExtra chooses the STUN key pair.
     */
    public static String recordStartOperate(WebrtcAppRecOperate recParam, Context context, boolean bUserExtra) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");

        String strStunIp = getStunIp(context, bUserExtra);
        int nSunntPort = getStunPort(context, bUserExtra);
        String strStunUrl = String.format("%s" + ":" + "%d", strStunIp, nSunntPort);
        if (recParam.geteRecOperateType() == 0) {
            jsonPut(reqJson, "cmd_type", "find_record");
        } else if (recParam.geteRecOperateType() == 1) {
            jsonPut(reqJson, "cmd_type", "playback");
            jsonPut(reqJson, "support_reverse", recParam.getnReverse());      // 是否支持倒放
            if (nSunntPort > 0) {
                jsonPut(reqJson, "stun_server", strStunUrl);
            }
        } else if (recParam.geteRecOperateType() == 3) {
            jsonPut(reqJson, "cmd_type", "download");
            jsonPut(reqJson, "download_speed", recParam.getnDownSpeed());
            if (nSunntPort > 0) {
                jsonPut(reqJson, "stun_server", strStunUrl);
            }
        }
        // request_type is start for every operation type handled here, including find_record.
        jsonPut(reqJson, "request_type", "start");
        jsonPut(reqJson, "device_id", recParam.getresourceId());

        if (recParam.getnMediaId() > 0) {
            jsonPut(reqJson, "nmedia_id", recParam.getnMediaId());
        }
        // getnMediaUrl must be non-null here as well, because isEmpty is called on it without a
        // check.
        if (!recParam.getnMediaUrl().isEmpty()) {
            String mediaIds = getNMediaIds(recParam.getnMediaUrl());
            jsonPut(reqJson, "nmedia_url", mediaIds);
        }

        // Resolution codes 1, 2 and 3 become DCIF, D1 and 720P.
        if (recParam.getnResolution() == 1) {
            jsonPut(reqJson, "video_resolution", "DCIF");
        } else if (recParam.getnResolution() == 2) {
            jsonPut(reqJson, "video_resolution", "D1");
        } else if (recParam.getnResolution() == 3) {
            jsonPut(reqJson, "video_resolution", "720P");
        }
        // The has check lets the numeric code win. The free-form string is used only when the code
        // was not 1, 2 or 3 and the string is non-null.
        if (!reqJson.has("video_resolution") && recParam.getStrResolution() != null) {
            jsonPut(reqJson, "video_resolution", recParam.getStrResolution());
        }

        // start_time and end_time are passed through as given; no format is checked here.
        jsonPut(reqJson, "start_time", recParam.getstrStartTime());
        jsonPut(reqJson, "end_time", recParam.getstrEndTime());
        jsonPut(reqJson, "request_id", recParam.getrequestId());
        return toStr(reqJson.toString());
    }

    /**
     * control_code is always the raw type. Type 8 also adds scale and type 9 also adds npt; one
     * value cannot match both, so the two never appear together.
     */
    public static String recPlayCtrl(WebrtcAppPlayCtrl playParam) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "playback");
        jsonPut(reqJson, "request_type", "play_control");

        jsonPut(reqJson, "control_code", playParam.getePlayCtrlType());
        if (playParam.getePlayCtrlType() == 8) {
            jsonPut(reqJson, "scale", playParam.getfScale());      // 根据类型判断是否要填
        }
        if (playParam.getePlayCtrlType() == 9) {
            jsonPut(reqJson, "npt", playParam.getnSeekTime());      // 根据类型判断是否要填
        }
        jsonPut(reqJson, "request_id", playParam.getrequestId());
        return toStr(reqJson.toString());
    }

    /**
     * Carries no session or position data; the request ID alone links the reverse play start to an
     * existing playback.
     */
    public static String recReverseCtrl(String requestId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "reverse_play");
        jsonPut(reqJson, "request_type", "start");
        jsonPut(reqJson, "request_id", requestId);
        return toStr(reqJson.toString());
    }

    /**
     * Operation type 2 stops playback, 4 stops a download and 5 cancels one. cmd_type and
     * request_type are set only inside these branches.
     */
    public static String recordStopOperate(WebrtcAppRecOperate recParam) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");

        if (recParam.geteRecOperateType() == 2) {
            jsonPut(reqJson, "cmd_type", "playback");
            jsonPut(reqJson, "request_type", "stop");
        } else if (recParam.geteRecOperateType() == 4) {
            jsonPut(reqJson, "cmd_type", "download");
            jsonPut(reqJson, "request_type", "stop");
        } else if (recParam.geteRecOperateType() == 5) {
            jsonPut(reqJson, "cmd_type", "download");
            jsonPut(reqJson, "request_type", "cancel");
        }
        jsonPut(reqJson, "request_id", recParam.getrequestId());
        return toStr(reqJson.toString());
    }

    /**
     * The request_id is constant rather than supplied by the caller, so every heartbeat message
     * has the same text.
     */
    public static String heart() {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "detect");
        jsonPut(reqJson, "request_type", "heartbeat");
        jsonPut(reqJson, "request_id", "kdrtc_ws_heartbeat");
        return toStr(reqJson.toString());
    }

    /**
     * A negative sessionId leaves session_id out; zero and above are sent.
     */
    public static String offer(String offer, int sessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "ice");
        jsonPut(reqJson, "request_type", "offer");
        if (sessionId >= 0) {
            jsonPut(reqJson, "session_id", sessionId);
        }
        jsonPut(reqJson, "sdp", offer);
        return toStr(reqJson.toString());
    }

    /**
     * callee_id_list is sent only when existMember is non-null. An empty but non-null list still
     * sends an empty array, which differs from omitting the key.
     */
    public static String answer(String answer, List<String> existMember, int sessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "ice");
        jsonPut(reqJson, "request_type", "answer");
        if (sessionId >= 0) {
            jsonPut(reqJson, "session_id", sessionId);
        }
        if (existMember != null) {
            JSONArray jsonArray = new JSONArray();
            if (existMember != null && existMember.size() > 0) {
                for (String str : existMember) {
                    jsonArray.put(str);
                }
            }
            jsonPut(reqJson, "callee_id_list", jsonArray);
        }

        jsonPut(reqJson, "sdp", answer);
        return toStr(reqJson.toString());
    }

    /**
     * Follows the same session_id rule as offer and answer: only values of zero or more are
     * included.
     */
    public static String candidate(String strcandidate, int sessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "account_token", "");
        jsonPut(reqJson, "cmd_type", "ice");
        jsonPut(reqJson, "request_type", "candidate");
        if (sessionId >= 0) {
            jsonPut(reqJson, "session_id", sessionId);
        }
        jsonPut(reqJson, "candidate", strcandidate);
        return toStr(reqJson.toString());
    }

    /**
     * Uses the camelCase style (cmdType, devId) with no account_token, and streamType is fixed at
     * 0.
     */
    public static String register(String devId, String userName, String password, int devType, int keepAlivePeriod, String sessionId) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "cmdType", "register");
        jsonPut(reqJson, "devId", devId);
        jsonPut(reqJson, "username", userName);
        jsonPut(reqJson, "password", password);
        jsonPut(reqJson, "devType", devType);
        jsonPut(reqJson, "keepAlivePeriod", keepAlivePeriod);
        jsonPut(reqJson, "streamType", 0);

        // 如果是一个空字符串，就不填
        if (sessionId != null && !sessionId.isEmpty()) {
            jsonPut(reqJson, "sessionId", sessionId);
        }
        return toStr(reqJson.toString());
    }

    public static String unRegister(String dev) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "cmdType", "unRegister");
        jsonPut(reqJson, "devId", dev);
        return toStr(reqJson.toString());
    }

    /**
     * requestId is "Client-" followed by the current local time in getSystemDate's format. Two
     * calls within the same millisecond therefore produce identical IDs.
     */
    public static String keepAlive(String dev) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "cmdType", "keepAlive");
        jsonPut(reqJson, "devId", dev);
        jsonPut(reqJson, "requestId", "Client-" + getSystemDate());
        return toStr(reqJson.toString());
    }

    /**
     * Request type 30003 adds action "stop"; any other value sends no action key at all.
     */
    public static String rtcLive(WSDevJoinUpMagReqParam reqParam) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "cmdType", "live");
        if (reqParam.getnRequestType() == 30003) {
            jsonPut(reqJson, "action", "stop");
        }
        jsonPut(reqJson, "devId", reqParam.getsDevId());
        jsonPut(reqJson, "sessionId", reqParam.getsSessionId());
        return toStr(reqJson.toString());
    }

    // 反向语音   开启 或者 关闭
    public static String reverseAudioCall(WSDevJoinUpMagReqParam reqParam) {
        JSONObject reqJson = new JSONObject();
        jsonPut(reqJson, "cmdType", "audiocall");
        if (reqParam.getnRequestType() == 30004) {
            jsonPut(reqJson, "action", "stop");
        }
        jsonPut(reqJson, "devId", reqParam.getsDevId());
        jsonPut(reqJson, "sessionId", reqParam.getsSessionId());
        return toStr(reqJson.toString());
    }

    /**
     * Builds a reply in the camelCase style. error and message are always present. Response type
     * 50001 adds a device list; any other type adds only sessionId.
     */
    public static String responseToFlatForm(ResponseToPlatForm responseToPlatForm) {
        JSONObject respJson = new JSONObject();
        jsonPut(respJson, "error", responseToPlatForm.mResponse.getnError());
        jsonPut(respJson, "message", responseToPlatForm.mResponse.getsMessage());
        if (responseToPlatForm.getnResponseType() == 50001) {
            // In the list case the response's session ID is sent under requestId, not sessionId.
            jsonPut(respJson, "requestId", responseToPlatForm.mResponse.getsSessionId());
            jsonPut(respJson, "sumNum", responseToPlatForm.getDevInfoList().getnSumNum());
            JSONArray jsonArray = new JSONArray();
            // The inner getDevInfoList must return a non-null list. Null entries inside it are
            // skipped, so deviceList can be shorter than sumNum, which is copied as given.
            for (WSComDevInfo dev : responseToPlatForm.getDevInfoList().getDevInfoList()) {
                if (dev != null) {
                    JSONObject jsonobj = new JSONObject();
                    jsonPut(jsonobj, "deviceId", dev.getsDeviceId());
                    jsonPut(jsonobj, "name", dev.getsName());
                    jsonPut(jsonobj, "ipAddress", dev.getsIpAddress());
                    jsonPut(jsonobj, "port", dev.getnPort());
                    jsonPut(jsonobj, "address", dev.getsAddress());
                    jsonPut(jsonobj, "model", dev.getsModel());
                    jsonPut(jsonobj, "manufacturer", dev.getsManufacturer());
                    jsonPut(jsonobj, "status", dev.getsStatus());
                    jsonPut(jsonobj, "longitude", dev.getdLongitude());
                    jsonPut(jsonobj, "latitude", dev.getdLatitude());
                    jsonPut(jsonobj, "ptzType", dev.getnPtzType());
                    jsonArray.put(jsonobj);
                }
            }
            jsonPut(respJson, "deviceList", jsonArray);
        } else {
            jsonPut(respJson, "sessionId", responseToPlatForm.mResponse.getsSessionId());
        }
        return toStr(respJson.toString());
    }

    private static String getStunIp(Context context, boolean bUserExtra) {
        String strIp = "0.0.0.0";
        if (!bUserExtra) {
            strIp = ShareDataUtils.getSharedStringData(context, "ws_net", "WS_STUN_IP", "0.0.0.0");
        } else {
            strIp = ShareDataUtils.getSharedStringData(context, "ws_net", "WS_EXTRA_STUN_IP", "0.0.0.0");
        }
        return strIp;
    }

    /**
     * Makes the same key choice for the port. A result of 0 is what makes callers leave
     * stun_server out.
     */
    private static int getStunPort(Context context, boolean bUserExtra) {
        int nPort = 0;
        if (!bUserExtra) {
            nPort = ShareDataUtils.getSharedIntData(context, "ws_net", "WS_STUN_PORT", 0);
        } else {
            nPort = ShareDataUtils.getSharedIntData(context, "ws_net", "WS_EXTRA_STUN_PORT", 0);
        }
        return nPort;
    }

    /**
     * The sessionId argument is sent as connect_id, not as session_id.
     */
    public static String restore(String sessionId, String reqid) {
        JSONObject jsonObject_out = new JSONObject();
        jsonPut(jsonObject_out, "account_token", "");
        jsonPut(jsonObject_out, "cmd_type", "restore");
        jsonPut(jsonObject_out, "connect_id", sessionId);
        jsonPut(jsonObject_out, "request_id", reqid);
        return toStr(jsonObject_out.toString());
    }

    /**
     * Puts "/" between items and none after the last: [3, 7, 12] gives "3/7/12", [5] gives "5" and
     * an empty list gives "". A null element becomes the text "null" through
     * String.valueOf(Object).
     */
    private static String getNMediaIds(List<Integer> list) {
        String mediaids = "";
        int nSize = list.size();
        for (int n = 0; n < nSize; n++) {
            if (nSize - n > 1) {
                mediaids += String.valueOf(list.get(n)) + "/";
            } else {
                mediaids += String.valueOf(list.get(n));
            }
        }
        return mediaids;
    }

    /**
     * The replace covers the whole message text, not just nmedia_url, so SDP and candidate strings
     * are unescaped as well; "3\/7" comes back as "3/7".
     */
    private static String toStr(String strJson) {
        // 去掉JSON中对 "/" 的转义 "\/"
        strJson = strJson.replace("\\/", "/");
        return strJson;
    }

    /**
     * Turns the checked JSONException into an unchecked RuntimeException. Every builder can then
     * put without its own try/catch, and a failure ends the whole build instead of returning a
     * partial message.
     */
    private static void jsonPut(JSONObject object, String param, Object value) {
        try {
            object.put(param, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //获取系统日期 yyyy-MM-dd HH:mm:ss:SSS
    private static String getSystemDate() {
        // A new SimpleDateFormat is created per call because that class is not thread-safe to
        // share. It formats in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date date = new Date(System.currentTimeMillis());
        String strDate = simpleDateFormat.format(date);
        return strDate;
    }
}
