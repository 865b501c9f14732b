package com.velreren.jmrtc_flutter_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velreren.gzb.start.AppHost;
import com.velreren.jmrtc_flutter_plugin.rtc.RtcCameraCapturer;
import com.velreren.jmrtc_flutter_plugin.rtc.RtcManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;

/** The jobs of the "jmrtc_flutter_plugin" channel, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class JmrtcFlutterPluginTest {
    private static final String CH = "jmrtc_flutter_plugin";
    /** The app's engine lives in a static field, so calls of earlier tests are skipped. */
    private static int mark;

    static AppHost launch() {
        AppHost host = AppHost.launch();
        mark = host.callsToDart().size();
        return host;
    }

    @After
    public void reset() {
        // The capturer is a process-wide singleton.
        RtcCameraCapturer.instance().closeLocalCamera();
        ShadowCamera.clearCameraInfo();
        android.compat.Compatibility.clearBehaviorChangeDelegate();
    }

    /** The arguments of each call the app sent to Dart under this name, oldest first. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> sent(AppHost host, String method) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<DartMessenger.Call> calls = host.callsToDart();
        for (DartMessenger.Call call : calls.subList(mark, calls.size())) {
            if (call.method.equals(method)) {
                found.add((Map<String, Object>) call.arguments);
            }
        }
        return found;
    }

    /** A plugin answers with the bare value. */
    static Object v(DartMessenger.Reply reply) {
        assertEquals("success", reply.getKind());
        return reply.getValue();
    }

    static VideoFrame frame(int width, int height, int rotation) {
        return new VideoFrame(new VideoFrame.Buffer() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        }, rotation, 0);
    }

    @Test
    public void renderTargetReportsFramesToItsTextureChannel() {
        AppHost host = launch();
        int id = ((Number) v(host.call(CH, "createVideoRenderer", "{}"))).intValue();
        assertEquals("success", host.call("FlutterWebRTC/Texture" + id, "listen", null).getKind());
        // The engine hands frames to the sink it looks up by texture id.
        VideoSink sink = RtcManager.instance().getVideoSinkByTextureId(id);
        sink.onFrame(frame(640, 480, 90));
        sink.onFrame(frame(640, 480, 90));
        sink.onFrame(frame(320, 240, 0));
        List<Map<String, Object>> events = sent(host, "EventSink.success");
        assertEquals(5, events.size());
        assertEquals("didFirstFrameRendered", events.get(0).get("event"));
        assertEquals(id, ((Number) events.get(0).get("id")).intValue());
        assertEquals("didTextureChangeVideoSize", events.get(1).get("event"));
        assertEquals(640.0, events.get(1).get("width"));
        assertEquals(90, events.get(2).get("rotation"));
        assertEquals(240.0, events.get(3).get("height"));
        assertEquals(0, events.get(4).get("rotation"));

        host.call(CH, "resetFirstFrameRendered", "{\"textureId\":" + id + "}");
        sink.onFrame(frame(320, 240, 0));
        assertEquals("didFirstFrameRendered", sent(host, "EventSink.success").get(5).get("event"));

        assertNull(v(host.call(CH, "videoRendererDispose", "{\"textureId\":" + id + "}")));
        assertNull(RtcManager.instance().getVideoSinkByTextureId(id));
        // An unknown texture is only logged.
        assertEquals("success", host.call(CH, "videoRendererDispose", "{\"textureId\":" + id + "}").getKind());
    }

    /** The device camera the capturer holds. */
    static Camera camera() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(RtcCameraCapturer.instance(), "mVideoCapturer"), "camera");
    }

    @Test
    public void localCameraOpensSwitchesClosesAndReportsErrors() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        AppHost host = launch();

        // Robolectric's camera offers 320x240 or 640x480 at 15 or 10-30 fps: the preview runs in
        // the size nearest the asked one and the narrowest range that covers the asked rate.
        assertEquals(0, v(host.call(CH, "openLocalCamera",
                "{\"width\":352,\"height\":288,\"fps\":15,\"preferFrontCamera\":true}")));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, v(host.call(CH, "isLocalCameraOpened", "{}")));
        Camera first = camera();
        assertEquals(320, first.getParameters().getPreviewSize().width);
        int[] fps = new int[2];
        first.getParameters().getPreviewFpsRange(fps);
        assertArrayEquals(new int[]{15000, 15000}, fps);
        assertTrue(shadowOf(first).isPreviewing());
        host.call(CH, "switchLocalCamera", "{}");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shadowOf(first).isPreviewing());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(240, camera().getParameters().getPreviewSize().height);

        // A camera error of the device reaches Dart.
        Camera camera = camera();
        Camera.ErrorCallback errors = ReflectionHelpers.getField(camera, "mErrorCallback");
        errors.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        AppHost.idle();
        assertEquals("Camera server died!", sent(host, "onCameraError").get(0).get("errorDescription"));

        host.call(CH, "closeLocalCamera", "{}");
        assertEquals(0, v(host.call(CH, "isLocalCameraOpened", "{}")));
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        // No camera: 100.
        ShadowCamera.clearCameraInfo();
        assertEquals(100, v(host.call(CH, "openLocalCamera", "{}")));
    }

    @Test
    public void audioRoutesFocusAndGsmCall() {
        AppHost host = launch();
        AudioManager am = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        host.call(CH, "startAudio", "{}");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        int first = (Integer) sent(host, "onAudioDeviceChanged").get(0).get("selectedDevice");
        assertEquals(first, v(host.call(CH, "getAudioRoute", "{}")));
        // A headset plugged in is selected at once.
        shadowOf(am).addOutputDevice(AudioDeviceInfoBuilder.newBuilder()
                .setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), true);
        AppHost.idle();
        assertEquals(2, v(host.call(CH, "getAudioRoute", "{}")));
        assertEquals(true, v(host.call(CH, "setAudioRoute", "{\"route\":1}")));
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(1, sent(host, "onAudioDeviceChanged").get(2).get("selectedDevice"));

        assertEquals(true, v(host.call(CH, "requestAudioFocus", "{}")));
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(am).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, sent(host, "onAudioInterruptionBegin").get(0).get("reason"));
        assertEquals(1, sent(host, "onAudioInterruptionEnd").size());
        assertEquals(true, v(host.call(CH, "abandonAudioFocus", "{}")));

        assertEquals(false, v(host.call(CH, "isInGsmCall", "{}")));
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(true, v(host.call(CH, "isInGsmCall", "{}")));
        assertEquals(true, v(host.call(CH, "setCallType", "{}")));

        host.call(CH, "stopAudio", "{}");
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
    }

    /**
     * The screen-capture consent a user grants: its result carries the device's projection. Here
     * the projection is a stand-in whose calls do nothing.
     */
    public static Intent consent() throws Exception {
        Class<?> iface = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        Object projection = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface},
                (p, m, a) -> m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == boolean.class ? Boolean.FALSE
                        : m.getReturnType() == int.class ? 0 : null);
        binder.attachInterface((IInterface) projection, iface.getName());
        Intent data = new Intent();
        ReflectionHelpers.callInstanceMethod(data, "putExtra",
                ReflectionHelpers.ClassParameter.from(String.class, "android.media.projection.extra.EXTRA_MEDIA_PROJECTION"),
                ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, binder));
        return data;
    }

    /**
     * Robolectric turns every compat change on; on a device the app (target SDK 30) is not under
     * Android 14's rule that a projection needs a callback before its virtual display.
     */
    public static void asTargetSdk30() {
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 269849258L;
            }
        });
    }

    /** Plays the system: the user answers the consent, then Android runs the recorder service. */
    static void answerConsent(AppHost host, int resultCode, Intent data) {
        ShadowActivity activity = shadowOf(host.controller.get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        activity.receiveResult(request.intent, resultCode, data);
        Intent service = shadowOf(host.app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(com.velreren.jmrtc_flutter_plugin.recorder.ScreenRecorderService.class, service)
                    .create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void screenRecordingAfterConsent() throws Exception {
        asTargetSdk30();
        AppHost host = launch();
        File mp4 = new File(host.app.getFilesDir(), "screen.mp4");
        assertEquals(true, v(host.call(CH, "startRecordScreen", "{\"videoFilePath\":\"" + mp4 + "\"}")));
        answerConsent(host, Activity.RESULT_OK, consent());
        assertEquals(1, sent(host, "onStartRecordScreen").size());
        assertEquals(true, v(host.call(CH, "isScreenRecording", "{}")));
        // Recording runs on its own thread: give it a second to start its file before the stop.
        Thread.sleep(1000);
        assertEquals("success", host.call(CH, "setScreenRecordMute", "{\"isMute\":true}").getKind());
        assertEquals("success", host.call(CH, "stopRecordScreen", "{}").getKind());
        // The recorder's clock is Robolectric's (its package is instrumented): let it run, slowly
        // enough that its 2 s flush time is some 6 s of real time on a busy machine.
        for (int i = 0; i < 400 && sent(host, "onFinishRecordScreen").isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(false, v(host.call(CH, "isScreenRecording", "{}")));
        // No screen draws into the encoder's surface here: the file holds the microphone track.
        Map<String, Object> finish = sent(host, "onFinishRecordScreen").get(0);
        assertEquals(mp4.getPath(), finish.get("filePath"));
        assertEquals(true, finish.get("isSuccessful"));
        assertTrue(mp4.length() > 0);

        // The user refuses.
        v(host.call(CH, "startRecordScreen", "{\"videoFilePath\":\"" + mp4 + "\"}"));
        answerConsent(host, Activity.RESULT_CANCELED, null);
        assertEquals(JmrtcFlutterPlugin.REC_FAILURE_USER_CANCELLED, sent(host, "onFinishRecordScreen").get(1).get("errorCode"));
    }

    @Test
    public void screenshotAfterConsentCropsToPng() throws Exception {
        asTargetSdk30();
        AppHost host = launch();
        File png = new File(host.app.getFilesDir(), "shot.png");
        assertEquals(true, v(host.call(CH, "startRecordScreenImg",
                "{\"screenImgFilePath\":\"" + png + "\",\"top\":10,\"left\":20,\"right\":120,\"bottom\":60}")));
        answerConsent(host, Activity.RESULT_OK, consent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(1, sent(host, "onStartRecordScreenImg").size());
        // No frame came in time: the next request still takes a screenshot.
        v(host.call(CH, "startRecordScreenImg", "{\"screenImgFilePath\":\"" + png + "\",\"top\":10,\"left\":20,\"right\":120,\"bottom\":60}"));
        answerConsent(host, Activity.RESULT_OK, consent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(2, sent(host, "onStartRecordScreenImg").size());
        // The mirrored display has drawn nothing into the reader; this is the frame it would give.
        JmrtcFlutterPlugin.instance().new SaveImgTask(null, png.getPath(), 20, 10, 120, 60).doInBackground(rgbaImage(320, 470));
        assertEquals(png.getPath(), sent(host, "onFinishRecordScreenImg").get(0).get("filePath"));
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(png.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());

        // A consent whose result carries no projection can't start.
        v(host.call(CH, "startRecordScreenImg",
                "{\"screenImgFilePath\":\"" + png + "\",\"top\":-1,\"left\":-1,\"right\":-1,\"bottom\":-1}"));
        answerConsent(host, Activity.RESULT_OK, new Intent());
        assertEquals(JmrtcFlutterPlugin.REC_FAILURE_CAN_NOT_START, sent(host, "onFinishRecordScreenImg").get(1).get("errorCode"));
    }

    /** An RGBA frame as an ImageReader gives it, rows padded to 16 pixels. */
    static android.media.Image rgbaImage(int width, int height) {
        int rowStride = (width + 15) / 16 * 16 * 4;
        java.nio.ByteBuffer pixels = java.nio.ByteBuffer.allocateDirect(rowStride * height);
        android.media.Image.Plane plane = new android.media.Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public java.nio.ByteBuffer getBuffer() {
                return pixels;
            }
        };
        return new android.media.Image() {
            @Override
            public int getFormat() {
                return android.graphics.PixelFormat.RGBA_8888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return new Plane[]{plane};
            }

            @Override
            public void close() {
            }
        };
    }

    @Test
    public void pathsOfStorageAndDocuments() {
        AppHost host = launch();
        assertTrue(((String) v(host.call(CH, "getDocumentsDirectory", "{}"))).endsWith("/files"));
        assertEquals(android.os.Environment.getExternalStorageDirectory().getPath(),
                v(host.call(CH, "getExternalStorageDirectory", "{}")));
    }
}
