package com.dallalix.webrtcsdk.nMrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dallalix.webrtc.SurfaceViewRenderer;
import com.dallalix.webrtcsdk.struct.MultiConferenceStartReq;
import com.dallalix.webrtcsdk.struct.ResponseToPlatForm;
import com.dallalix.webrtcsdk.struct.WSComDevInfo;
import com.dallalix.webrtcsdk.struct.WSDevJoinUpMagReqParam;
import com.dallalix.webrtcsdk.struct.WSVideoAuidoReqParam;
import com.dallalix.webrtcsdk.struct.WebrtcAppPTZCtrl;
import com.dallalix.webrtcsdk.struct.WebrtcAppRecOperate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The signalling builders, grouped by message family; each message is printed as it is built. */
@RunWith(RobolectricTestRunner.class)
public class nMrtcMsgTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ws_net", Context.MODE_PRIVATE).edit()
                .putString("WS_STUN_IP", "stun.local").putInt("WS_STUN_PORT", 3478).apply();
    }

    private static JSONObject msg(String json) throws Exception {
        System.out.println("nMrtcMsg: " + json);
        assertFalse(json.contains("\\/"));
        return new JSONObject(json);
    }

    @Test
    public void conferenceMessages() throws Exception {
        MultiConferenceStartReq req = new MultiConferenceStartReq();
        req.resourceId = "dev/1";
        req.szCallerID = "me";
        req.requestId = "r1";
        req.nVideoType = 111;
        req.nAudioType = 99;
        JSONObject start = msg(nMrtcMsg.startConferenceVideoCall(req, Arrays.asList("a", "b"), context));
        assertEquals("video_call", start.getString("cmd_type"));
        assertEquals("start", start.getString("request_type"));
        assertEquals("dev/1", start.getString("device_id"));
        assertEquals("H265", start.getString("video_format"));
        assertEquals("opus", start.getString("audio_format"));
        assertEquals("[\"a\",\"b\"]", start.getJSONArray("callee_id_list").toString());
        assertEquals("stun.local:3478", start.getString("stun_server"));
        assertEquals("", start.getString("account_token"));

        Map<String, SurfaceViewRenderer> callees = new LinkedHashMap<>();
        callees.put("c", null);
        req.calleeMap = callees;
        req.nAudioType = 8;
        JSONObject audio = msg(nMrtcMsg.startConferenceAudioCall(req, context));
        assertEquals("pcma", audio.getString("audio_format"));
        assertEquals("[\"c\"]", audio.getJSONArray("callee_id_list").toString());

        JSONObject add = msg(nMrtcMsg.addVideoCallMembers(callees, "r2", 5));
        assertEquals("add", add.getString("request_type"));
        assertEquals(5, add.getInt("session_id"));
        JSONObject remove = msg(nMrtcMsg.removeAudioCallMembers(null, "r3", 5));
        assertEquals("audio_call", remove.getString("cmd_type"));
        assertEquals(0, remove.getJSONArray("callee_id_list").length());
        assertEquals("stop", msg(nMrtcMsg.stopConferenceVideoCall("r4", 5)).getString("request_type"));
    }

    @Test
    public void callAndLiveMessages() throws Exception {
        WSVideoAuidoReqParam req = new WSVideoAuidoReqParam();
        req.szResourceID = "cam1";
        req.szCallerID = "me";
        req.szCalleeID = "you";
        req.szRequestID = "r1";
        req.byRequestType = 5;
        req.byVideoType = 107;
        req.nMediaUrl = Arrays.asList(3, 7, 12);
        JSONObject video = msg(nMrtcMsg.startVideoCall(req, context));
        assertEquals("you", video.getString("callee_id"));
        assertEquals(3, video.getInt("sendrecv"));
        assertEquals("SVAC", video.getString("video_format"));
        assertEquals("3/7/12", video.getString("nmedia_url"));
        assertEquals("stun.local:3478", video.getString("stun_server"));

        // third-party request; the extra STUN server is not set, so no stun_server
        req.useExtraUrl = true;
        req.mThirdReqParam.nThirdReq = 30000;
        req.mThirdReqParam.sThirdPartId = "tp";
        req.mThirdReqParam.szResolutionType = "D1";
        req.nMediaUrl = Collections.emptyList();
        JSONObject third = msg(nMrtcMsg.startVideoCall(req, context));
        assertEquals("tp", third.getString("third_party_id"));
        assertFalse(third.has("caller_id") || third.has("stun_server") || third.has("nmedia_url"));

        req.byRequestType = 4;
        assertEquals(1, msg(nMrtcMsg.startAudioCall(req, context)).getInt("sendrecv"));

        JSONObject live = msg(nMrtcMsg.startLive(req, context));
        assertEquals("live", live.getString("cmd_type"));
        assertEquals("D1", live.getString("video_resolution"));
        assertEquals(0, live.getInt("audio_only"));
        req.szViResolution = "720P";
        assertEquals("720P", msg(nMrtcMsg.startLive(req, context)).getString("video_resolution"));

        JSONObject stopLive = msg(nMrtcMsg.stopLive("s1", null, "me"));
        assertEquals("s1", stopLive.getString("request_id"));
        assertEquals("me", stopLive.getString("session_id"));
        assertFalse(stopLive.has("third_party_id"));
        assertEquals("tp", msg(nMrtcMsg.stopVideoCall("r1", "tp")).getString("third_party_id"));
        assertFalse(msg(nMrtcMsg.transcode(false, "D1", "s1")).has("video_resolution"));
    }

    @Test
    public void iceMessages() throws Exception {
        JSONObject offer = msg(nMrtcMsg.offer("v=0", 7));
        assertEquals("ice", offer.getString("cmd_type"));
        assertEquals(7, offer.getInt("session_id"));
        assertEquals("v=0", offer.getString("sdp"));
        assertFalse(msg(nMrtcMsg.candidate("cand", -1)).has("session_id"));

        assertFalse(msg(nMrtcMsg.answer("v=0", null, 7)).has("callee_id_list"));
        assertEquals("[\"a\"]", msg(nMrtcMsg.answer("v=0", Collections.singletonList("a"), 7))
                .getJSONArray("callee_id_list").toString());
        assertEquals("kdrtc_ws_heartbeat", msg(nMrtcMsg.heart()).getString("request_id"));
    }

    @Test
    public void platformMessages() throws Exception {
        JSONObject reg = msg(nMrtcMsg.register("d1", "user", "pw", 2, 30, ""));
        assertEquals("register", reg.getString("cmdType"));
        assertEquals(30, reg.getInt("keepAlivePeriod"));
        assertFalse(reg.has("sessionId") || reg.has("account_token"));
        assertEquals("s9", msg(nMrtcMsg.register("d1", "user", "pw", 2, 30, "s9")).getString("sessionId"));
        assertTrue(msg(nMrtcMsg.keepAlive("d1")).getString("requestId").startsWith("Client-"));

        WSDevJoinUpMagReqParam live = new WSDevJoinUpMagReqParam();
        live.sDevId = "d1";
        live.sSessionId = "s1";
        live.nRequestType = 30003;
        assertEquals("stop", msg(nMrtcMsg.rtcLive(live)).getString("action"));
        assertFalse(msg(nMrtcMsg.reverseAudioCall(live)).has("action"));

        ResponseToPlatForm resp = new ResponseToPlatForm();
        resp.nResponseType = 50001;
        resp.mResponse.sSessionId = "s1";
        resp.devInfoList.nSumNum = 2;
        WSComDevInfo dev = new WSComDevInfo();
        dev.sDeviceId = "cam1";
        dev.nPort = 554;
        resp.devInfoList.devInfoList = Arrays.asList(dev, null);
        JSONObject list = msg(nMrtcMsg.responseToFlatForm(resp));
        assertEquals("s1", list.getString("requestId"));
        assertEquals(1, list.getJSONArray("deviceList").length());
        assertEquals(554, list.getJSONArray("deviceList").getJSONObject(0).getInt("port"));
        assertTrue(list.getJSONArray("deviceList").getJSONObject(0).has("ptzType"));
        resp.nResponseType = 1;
        assertEquals("s1", msg(nMrtcMsg.responseToFlatForm(resp)).getString("sessionId"));
    }

    @Test
    public void recordAndPtzMessages() throws Exception {
        WebrtcAppPTZCtrl ptz = new WebrtcAppPTZCtrl();
        ptz.bStart = true;
        ptz.ePtzType = 51;
        ptz.nLength_x = 4;
        ptz.nWidth_y = 6;
        JSONObject drag = msg(nMrtcMsg.ctrlPtz(ptz));
        assertEquals(6, drag.getJSONObject("drag_zoom_param").getInt("length_y"));
        assertFalse(drag.has("param"));
        ptz.ePtzType = 1;
        ptz.nSpeed = 5;
        assertEquals(5, msg(nMrtcMsg.ctrlPtz(ptz)).getInt("param"));

        WebrtcAppRecOperate rec = new WebrtcAppRecOperate();
        rec.eRecOperateType = 1;
        rec.nResolution = 2;
        rec.strResolution = "1080P";
        rec.requestId = "r1";
        JSONObject playback = msg(nMrtcMsg.recordStartOperate(rec, context, false));
        assertEquals("playback", playback.getString("cmd_type"));
        assertEquals("D1", playback.getString("video_resolution"));
        assertEquals("stun.local:3478", playback.getString("stun_server"));
        rec.eRecOperateType = 0;
        rec.nResolution = 0;
        JSONObject find = msg(nMrtcMsg.recordStartOperate(rec, context, false));
        assertEquals("find_record", find.getString("cmd_type"));
        assertEquals("1080P", find.getString("video_resolution"));
        assertFalse(find.has("stun_server"));

        rec.eRecOperateType = 5;
        assertEquals("cancel", msg(nMrtcMsg.recordStopOperate(rec)).getString("request_type"));
        assertFalse(msg(nMrtcMsg.realTimeRecVideo(9, "r1")).has("request_type"));
    }
}
