package com.jm.sdk.jmrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jm.sdk.jmrtc.recorder.ScreenRecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;

/** The jobs of the newer plugin's "jmrtc" channel, on an engine it alone is registered on. */
@RunWith(RobolectricTestRunner.class)
public class JmrtcPluginTest {
    private FlutterEngine engine;
    private DartMessenger dart;

    @Before
    public void register() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new JmrtcPlugin());
        dart = (DartMessenger) engine.getDartExecutor().getBinaryMessenger();
    }

    @After
    public void closeCamera() {
        call("stopCameraCapturer", null);
        ShadowCamera.clearCameraInfo();
        android.compat.Compatibility.clearBehaviorChangeDelegate();
    }

    private Object call(String method, String json) {
        DartMessenger.Reply reply = dart.callFromDart("jmrtc", method, json == null ? null : JSON.parse(json));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reply.toString(), "success", reply.getKind());
        return reply.getValue();
    }

    @Test
    public void renderersAndSinks() {
        @SuppressWarnings("unchecked")
        Map<String, Object> renderer = (Map<String, Object>) call("createVideoRenderer", null);
        long id = (Long) renderer.get("textureId");
        assertTrue(dart.hasHandler("FlutterWebRTC/Texture" + id));
        // The engine's native sink: inert here.
        assertEquals(0L, renderer.get("sink"));
        assertEquals(true, call("setRendererTraceTag", "{\"textureId\":" + id + ",\"tag\":\"remote\"}"));
        // No camera stream to feed it.
        assertEquals(false, call("addVideoSink", "{\"streamId\":\"CameraVideo\",\"textureId\":" + id + "}"));
        assertEquals(true, call("videoRendererDispose", "{\"textureId\":" + id + "}"));
        assertEquals(false, call("videoRendererDispose", "{\"textureId\":" + id + "}"));
        assertEquals(false, call("setRendererTraceTag", "{\"tag\":\"remote\"}"));
    }

    @Test
    public void cameraStream() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        long id = (Long) ((Map<?, ?>) call("createVideoRenderer", null)).get("textureId");

        assertEquals("{\"deviceId\":\"Camera 0, Facing back\", \"streamId\":\"CameraVideo\"}", call("startCameraCapturer",
                "{\"width\":640,\"height\":480,\"maxFps\":15,\"isScreenCast\":false,\"deviceId\":\"Camera 0, Facing back\"}"));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(true, call("addVideoSink", "{\"streamId\":\"CameraVideo\",\"textureId\":" + id + "}"));
        assertEquals(true, call("setCameraZoom", "{\"zoomValue\":2}"));
        // Robolectric's camera has no zoom.
        assertEquals("NOT_SUPPORT", dart.callFromDart("jmrtc", "getCameraZoom", null).getErrorCode());
        call("switchCamera", "{}");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(true, call("setEnableMixedVideoDecoding", "{\"enable\":true}"));
        assertEquals(true, call("removeVideoSink", "{\"streamId\":\"CameraVideo\",\"textureId\":" + id + "}"));
        assertEquals(true, call("stopCameraCapturer", null));
        assertEquals(false, call("removeVideoSink", "{\"streamId\":\"CameraVideo\",\"textureId\":" + id + "}"));
        // Without a capturer the factor is 0.
        assertEquals("{\"factor\":0}", call("getCameraZoom", null));
    }

    @Test
    public void audioRoutesOnlyOnceStarted() {
        // The manager exists from the start, but no route is available before startAudio.
        assertEquals(true, call("setAudioRoute", "{\"route\":1}"));
        assertEquals(0, call("getAudioRoute", null));
        call("startAudio", null);
        assertEquals(true, call("setAudioRoute", "{\"route\":1}"));
        assertEquals(1, call("getAudioRoute", null));
        assertEquals(1, dart.getCallsToDart().size());
        call("stopAudio", null);
        assertEquals(0, call("getAudioRoute", null));
    }

    @Test
    public void screenRecordingAnswersEveryCall() throws Exception {
        // Without an activity there is no consent to ask.
        assertEquals(false, call("startRecordScreen", "{\"videoFilePath\":\"/x.mp4\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine.getActivityControlSurface().attachToActivity(activity);
        assertEquals(true, call("startRecordScreen", "{\"videoFilePath\":\"/x.mp4\"}"));
        assertEquals(987123654, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        engine.getActivityControlSurface().onActivityResult(987123654, Activity.RESULT_CANCELED, null);
        assertEquals("jmrtc onFinishRecordScreen {isSuccessful=false, errorCode=1}", dart.getCallsToDart().get(0).toString());
        // Consent given, but its result carries no projection.
        engine.getActivityControlSurface().onActivityResult(987123655, Activity.RESULT_OK, new android.content.Intent());
        Robolectric.buildService(ScreenRecorderService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("jmrtc onFinishRecordScreenImg {isSuccessful=false, errorCode=2}", dart.getCallsToDart().get(1).toString());
        // Both answer Dart, recording or not.
        assertEquals(null, call("setScreenRecordMute", "{\"isMute\":true}"));
        assertEquals(null, call("stopRecordScreen", null));
        assertEquals(false, call("isScreenRecording", null));
        assertTrue(((String) call("getDocumentsDirectory", null)).endsWith("/files"));
        // Consent given, but the recorder can't open its file: not left recording.
        call("startRecordScreen", "{\"videoFilePath\":\"/missing/x.mp4\"}");
        engine.getActivityControlSurface().onActivityResult(987123654, Activity.RESULT_OK,
                com.velreren.jmrtc_flutter_plugin.JmrtcFlutterPluginTest.consent());
        Robolectric.buildService(ScreenRecorderService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("jmrtc onFinishRecordScreen {isSuccessful=false, errorCode=3}", dart.getCallsToDart().get(2).toString());
        assertEquals(false, call("isScreenRecording", null));
    }

    @Test
    public void screenshotAsksConsentThenStarts() throws Exception {
        com.velreren.jmrtc_flutter_plugin.JmrtcFlutterPluginTest.asTargetSdk30();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine.getActivityControlSurface().attachToActivity(activity);
        assertEquals(true, call("startRecordScreenImg",
                "{\"screenImgFilePath\":\"/x.png\",\"top\":10,\"left\":20,\"right\":120,\"bottom\":60}"));
        assertEquals(987123655, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        engine.getActivityControlSurface().onActivityResult(987123655, Activity.RESULT_OK,
                com.velreren.jmrtc_flutter_plugin.JmrtcFlutterPluginTest.consent());
        Robolectric.buildService(ScreenRecorderService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("jmrtc onStartRecordScreenImg {}", dart.getCallsToDart().get(0).toString());
    }
}
