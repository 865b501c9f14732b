/*
 * Bridges the Flutter method channel "jmrtc" to native camera capture, video renderers, audio
 * routing and focus, and MediaProjection screen recording and screenshots. Dart calls arrive in
 * onMethodCall, which hands camera and renderer work to RtcManager and audio work to
 * JMRTCAudioManager. For screen capture, it launches the system capture dialog from the attached
 * activity, and onActivityResult passes the grant to ScreenRecorderService. startScreenRecording
 * or startScreenImg, reached through the static instance(), then do the capture and report back to
 * Dart through channel.invokeMethod events. onAttachedToEngine must run first, because it sets the
 * channel, context and instance that every later path uses.
 */
package com.jm.sdk.jmrtc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velreren.jmrtc_flutter_plugin.Log;
import com.velreren.jmrtc_flutter_plugin.rtc.JMRTCAudioManager;
import com.velreren.jmrtc_flutter_plugin.rtc.MusicFocusable;
import com.jm.sdk.jmrtc.manager.RtcManager;
import com.velreren.jmrtc_flutter_plugin.recorder.AVRecorder;
import com.velreren.jmrtc_flutter_plugin.recorder.ScreenCaptureProvider;
import com.jm.sdk.jmrtc.recorder.ScreenRecorderService;
import com.jm.sdk.jmrtc.renderer.FlutterSurfaceTextureRenderer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Jmrtc 处理类
 */
public class JmrtcPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
    private final static String TAG = "JmrtcPlugin";
    private MethodChannel channel;
    private BinaryMessenger messenger;
    private TextureRegistry textureRegistry;
    private Context context;
    /**
     * Failure codes sent to Dart as errorCode in onFinishRecordScreen and onFinishRecordScreenImg
     * events. onActivityResult sends 1 when the capture dialog is not accepted, and recorder start
     * or screenshot errors send 3.
     */
    public static final int REC_FAILURE_USER_CANCELLED = 1;
    public static final int REC_FAILURE_CAN_NOT_START = 2;
    public static final int REC_FAILURE_UNKNOWN = 3;
    /**
     * 当前录屏对象
     */
    private AVRecorder avRecorder;
    /**
     * Set in onAttachedToEngine and returned by instance(), so code that has no plugin reference
     * can call startScreenRecording or startScreenImg; it is null until an engine attaches, and a
     * later attach overwrites it.
     */
    private static JmrtcPlugin sInstance;
    /**
     * Request codes that tell the two capture-permission results apart in onActivityResult, which
     * consumes only these two codes and returns false for every other code.
     */
    private final int SCREEN_RECORD_REQUEST_CODE = 987123654;
    private final int SCREEN_RECORD_IMG_REQUEST_CODE = 987123655;
    /**
     * Activity used to launch the capture dialog; onDetachedFromActivity clears it, and
     * startRecordScreen or startRecordScreenImg then reply false.
     */
    private Activity mActivity;

    /**
     * Screenshot output path and crop bounds, stored when Dart asks for a screenshot and read
     * later in startScreenImg, because the permission grant arrives asynchronously; a -1 in any
     * bound turns cropping off.
     */
    private String imgFilePath;
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Mirror display created for a screenshot; while it is non-null, startScreenImg does nothing.
     * SaveImgTask and stopScreenRecording release it and set it back to null.
     */
    private VirtualDisplay mVirtualDisplay;
    /**
     * Output path from startRecordScreen, kept until startScreenRecording passes it to AVRecorder.
     */
    private String recordVideoFilePath;
    /**
     * Weak reference so the lifecycle callback code does not keep the activity alive;
     * detachActivity sets it back to null.
     */
    private WeakReference<Activity> weakActivity;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Kept so the detach callbacks can remove this plugin as an activity result listener.
     */
    private ActivityPluginBinding mActivityPluginBinding;

    private static final  String SCREEN_CAPTURER_STREAM_ID = "ScreenCapturerVideo";
    /**
     * Fixed stream id used for every camera, zoom and video sink call to RtcManager.
     */
    private static final  String CAMERA_CAPTURER_STREAM_ID = "CameraVideo";
    /**
     * 播放的音频管理
     */
    private JMRTCAudioManager audioManager;

    /**
     * Removing the listener before adding it keeps this plugin registered only once if attach runs
     * again on the same binding.
     */
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Log.e(TAG, "onAttachedToActivity:");
        mActivity = binding.getActivity();
        weakActivity = new WeakReference<>(binding.getActivity());
        mActivityPluginBinding = binding;
        //如果已经有了，先删除
        mActivityPluginBinding.removeActivityResultListener(this);
        //添加录屏结果监听
        mActivityPluginBinding.addActivityResultListener(this);
        registerActivityLifecycleCallbacks();

    }

    /**
     * Unregisters the lifecycle callbacks and the result listener;
     * onReattachedToActivityForConfigChanges adds both back for the new activity.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.e(TAG, "onDetachedFromActivityForConfigChanges:");
        detachActivity();
        if (mActivityPluginBinding != null) {
            mActivityPluginBinding.removeActivityResultListener(this);
        }
    }

    /**
     * Restores the activity, binding, result listener and lifecycle callbacks after a
     * configuration change.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Log.e(TAG, "onReattachedToActivityForConfigChanges:");
        mActivity = binding.getActivity();
        weakActivity = new WeakReference<>(binding.getActivity());
        mActivityPluginBinding = binding;
        binding.addActivityResultListener(this);
        registerActivityLifecycleCallbacks();
    }

    /**
     * Clears the activity, so screen capture requests reply false until an activity attaches
     * again.
     */
    @Override
    public void onDetachedFromActivity() {
        Log.e(TAG, "onDetachedFromActivity:");
        mActivity = null;
        detachActivity();
        if (mActivityPluginBinding != null) {
            mActivityPluginBinding.removeActivityResultListener(this);
        }
    }

    /**
     * The channel is created before RtcManager.initialize because that call receives it, and
     * sInstance is set last, once all fields are ready.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "jmrtc");
        channel.setMethodCallHandler(this);
        messenger = binding.getBinaryMessenger();
        textureRegistry = binding.getTextureRegistry();
        context = binding.getApplicationContext();
        // 初始化RTC引擎
        RtcManager.instance().initialize(
                context, messenger, textureRegistry, channel);

        audioManager = JMRTCAudioManager.create(context);
        sInstance = this;
    }

    /**
     * Dispatches on the method name. Cases that wrap argument reads in try fall back to defaults
     * when an argument is missing or has another type, and unknown names reply notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // /////////////////////////RtcManager/////////////////////////
            case "createVideoRenderer" : {
                FlutterSurfaceTextureRenderer renderer =
                        com.jm.sdk.jmrtc.manager.RtcManager.instance().createRenderer();
                Map<String, Object> rendererId = new HashMap<>();
                rendererId.put("textureId", renderer.getTextureId());
                rendererId.put("sink", renderer.getNativeSink());
                result.success(rendererId);
                break;
            }
            case "addVideoSink" : {
                // The Flutter standard codec sends an int as Integer when it fits in 32 bits and
                // as Long otherwise, so both are accepted; if neither matches, -1 is passed on.
                long textureId = -1L;
                try {
                    String streamId = call.argument("streamId");
                    if(call.argument("textureId") instanceof Integer) {
                        textureId = (int)call.argument("textureId");
                    } else if(call.argument("textureId") instanceof Long) {
                        textureId = (long)call.argument("textureId");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "addVideoSink failed.", e);
                    result.success(false);
                    break;
                }
                // Replies with RtcManager's result, which attaches the texture to the fixed camera
                // stream.
                result.success(com.jm.sdk.jmrtc.manager.RtcManager.instance().addVideoSink(CAMERA_CAPTURER_STREAM_ID, textureId));
                break;
            }
            case "removeVideoSink" : {
                long textureId = -1L;
                try {
                    String streamId = call.argument("streamId");
                    if(call.argument("textureId") instanceof Integer) {
                        textureId = (int)call.argument("textureId");
                    } else if(call.argument("textureId") instanceof Long) {
                        textureId = (long)call.argument("textureId");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "removeVideoSink failed.", e);
                    result.success(false);
                    break;
                }
                // Replies with RtcManager's result for detaching the texture from the fixed camera
                // stream.
                result.success(com.jm.sdk.jmrtc.manager.RtcManager.instance().removeVideoSink(CAMERA_CAPTURER_STREAM_ID, textureId));
                break;
            }
            // Always replies null; an unknown texture id is only logged.
            case "resetFirstFrameRendered" : {
                int textureId = (int)call.argument("textureId");
                if(!com.jm.sdk.jmrtc.manager.RtcManager.instance().resetFirstFrameRendered(textureId)) {
                    Log.e(TAG, "resetFirstFrameRendered not found textureId:" + textureId);
                }
                result.success(null);
                break;
            }
            case "videoRendererDispose": {
                // Replies false for a missing id or one RtcManager cannot find, and true once the
                // renderer is disposed.
                Integer textureId = (Integer)call.argument("textureId");
                if(textureId == null || !com.jm.sdk.jmrtc.manager.RtcManager.instance().disposeRenderer(textureId)) {
                    Log.e(TAG, "videoRendererDispose not found textureId:" + textureId);
                    result.success(false);
                    break;
                }
                result.success(true);
                break;
            }
            case "setRendererTraceTag" : {
                // A missing textureId replies false without calling RtcManager; tag may be null.
                Integer textureId = (Integer) call.argument("textureId");
                String tag = (String) call.argument("tag");
                if(textureId == null) {
                    Log.e(TAG, "setRendererTraceTag not found textureId:" + textureId);
                    result.success(false);
                    break;
                }
                com.jm.sdk.jmrtc.manager.RtcManager.instance().setRendererTraceTag(textureId, tag);
                result.success(true);
                break;
            }
            // Defaults are 1280x720 at 30 fps. Reads stop at the first failed cast, so earlier
            // values keep what was parsed and later ones keep defaults. For example, a present
            // width but missing height gives the given width, height 720, fps 30, and deviceId "".
            case "startCameraCapturer" : {
                int width = 1280;
                int height = 720;
                int fps = 30;
                boolean screenCast = false;
                String deviceId;
                try {
                    width = (int)call.argument("width");
                    height = (int)call.argument("height");
                    fps = (int)call.argument("maxFps");
                    screenCast = (boolean) call.argument("isScreenCast");
                    deviceId = (String) call.argument("deviceId");
                } catch (Exception e) {
                    Log.e(TAG, "startCameraCapturer get arguments failed, using defaults.", e);
                    deviceId = "";
                }
                com.jm.sdk.jmrtc.manager.RtcManager.instance().openCamera(CAMERA_CAPTURER_STREAM_ID, deviceId,
                        width, height, fps, screenCast);
                // Replies with a JSON string built by String.format from the device id and the
                // fixed stream id.
                result.success(String.format("{\"deviceId\":\"%s\", \"streamId\":\"%s\"}", deviceId, CAMERA_CAPTURER_STREAM_ID));
                break;
            }
            case "stopCameraCapturer" : {
                RtcManager.instance().closeCamera(CAMERA_CAPTURER_STREAM_ID);
                result.success(true);
                break;
            }
            case "isScreenRecording" : {
                // True only while avRecorder is set, which happens inside startScreenRecording, so
                // this is false while the permission dialog is still open.
                result.success(avRecorder != null);
                break;
            }
            case "getExternalStorageDirectory" : {
                result.success(Environment.getExternalStorageDirectory().getPath());
                break;
            }
            // Replying true means the dialog was launched, not that recording began; the outcome
            // comes later as an onStartRecordScreen or onFinishRecordScreen event.
            case "startRecordScreen" : {
                Log.e(TAG, "startRecordScreen 1");
                if (avRecorder != null) {
                    Log.e(TAG, "prev screen recording is still running");
                    result.success(true);
                    return;
                }
                Log.e(TAG, "startRecordScreen 2 mActivity:" + mActivity);
                if(mActivity == null) {
                    Log.e(TAG, "startRecordScreen 4");
                    Log.e(TAG,"does not attach any activity, can not start record screen");
                    result.success(false);
                    break;
                }
                Log.e(TAG, "startRecordScreen 3");
                // Saved before the dialog, because the path is needed only after the grant returns
                // through onActivityResult.
                recordVideoFilePath = call.argument("videoFilePath");
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                mActivity.startActivityForResult(captureIntent, SCREEN_RECORD_REQUEST_CODE, null);
                result.success(true);
                break;
            }
            case "startRecordScreenImg" : {
                if(mActivity == null) {
                    Log.e(TAG,"does not attach any activity, can not start record screen img");
                    result.success(false);
                    break;
                }
                // These reads are not wrapped in try, so a missing bound throws out of
                // onMethodCall.
                imgFilePath = call.argument("screenImgFilePath");
                top = (int) call.argument("top");
                left = (int) call.argument("left");
                right = (int) call.argument("right");
                bottom = (int) call.argument("bottom");
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
                mActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                        SCREEN_RECORD_IMG_REQUEST_CODE, null);
                result.success(true);
                break;
            }
            case "stopRecordScreen" : {
                // Also releases any screenshot display and stops the recorder service.
                this.stopScreenRecording();
                result.success(null);
                break;
            }
            case "isInGsmCall" : {
                result.success(JMRTCAudioManager.isPhoneCallTalking(context));
                break;
            }
            case "setScreenRecordMute": {
                // Ignored when no recording is running; the reply is null either way.
                if(this.avRecorder != null) {
                    Boolean isMute = (Boolean) call.argument("isMute");
                    this.avRecorder.setMicMute(isMute);
                }
                result.success(null);
                break;
            }
            case "setCameraZoom" : {
                // Zoom step 0 is used when zoomValue is missing or not an int.
                int zoomStep = 0;
                try {
                    zoomStep = (int)call.argument("zoomValue");
                } catch (Exception e) {
                    Log.e(TAG, "setZoom parse params failed.", e);
                }
                RtcManager.instance().setZoom(CAMERA_CAPTURER_STREAM_ID, zoomStep);
                result.success(true);
                break;
            }
            case "getCameraZoom" : {
                int factor = RtcManager.instance().getZoom(CAMERA_CAPTURER_STREAM_ID);
                // A negative factor means zoom is not supported and is sent as a NOT_SUPPORT
                // error; otherwise the reply is a JSON string such as {"factor":2}.
                if (factor < 0) {
                    result.error("NOT_SUPPORT","Not Support Zoom","");
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("factor", factor);
                        result.success(json.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "set factor json failed", e);
                    }
                }
                break;
            }
            case "setEnableMixedVideoDecoding": {
                // A missing enable argument counts as false.
                Boolean enable = (Boolean) call.argument("enable");
                RtcManager.instance().setEnableMixedVideoDecoding(
                        enable != null && enable.booleanValue());
                result.success(true);
                break;
            }
            case "switchCamera" : {
                int width = 1280;
                int height = 720;
                int fps = 30;
                boolean screenCast = false;
                // The reply echoes deviceId, which stays "CameraVideo" if parsing fails before it
                // is read; RtcManager receives only the fixed stream id.
                String deviceId = "CameraVideo";
                try {
                    width = (int)call.argument("width");
                    height = (int)call.argument("height");
                    fps = (int)call.argument("maxFps");
                    screenCast = (boolean)call.argument("isScreenCast");
                    deviceId = (String) call.argument("deviceId");
                    String oldDeviceId = (String) call.argument("oldDeviceId");

                } catch (Exception e) {
                    Log.e(TAG, "switchCamera parse params failed.", e);
                }
                RtcManager.instance().switchCamera(CAMERA_CAPTURER_STREAM_ID);
                result.success(String.format("{\"deviceId\":\"%s\", \"streamId\":\"%s\"}", deviceId, CAMERA_CAPTURER_STREAM_ID));
                break;
            }
            // /////////////////////////AudioManager/////////////////////////
            case "startAudio" : {
                if(this.audioManager == null) {
                    this.audioManager = JMRTCAudioManager.create(context);
                }
                // Start AudioManager.
                audioManager.start(new JMRTCAudioManager.AudioManagerEvents() {

                    @Override
                    public void onAudioDeviceChanged(
                            JMRTCAudioManager.AudioDevice selectedAudioDevice, Set<JMRTCAudioManager.AudioDevice> availableAudioDevices) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("selectedDevice",selectedAudioDevice.getValue());
                        channel.invokeMethod("onAudioDeviceChanged",map);
                    }

                    @Override
                    public void onAudioDeviceAvailable(JMRTCAudioManager.AudioDevice audioDevice, Set<JMRTCAudioManager.AudioDevice> availableAudioDevices) {
                        audioManager.selectAudioDevice(audioDevice);
                    }

                    @Override
                    public void onAudioDeviceUnAvailable(JMRTCAudioManager.AudioDevice audioDevice, Set<JMRTCAudioManager.AudioDevice> availableAudioDevices) {
                        if(audioManager.getSelectedAudioDevice() == audioDevice) {
                            Log.i(TAG, "selected device("+audioManager.getSelectedAudioDevice()+") became unavailable, try to select another one.");
                            audioManager.autoSelectAudioDevice();
                        }
                    }
                });
                // Maps focus gain to onAudioInterruptionEnd and focus loss to
                // onAudioInterruptionBegin, with the focus state sent as reason; events are
                // skipped if the channel is null.
                audioManager.setAudioFocusListener(new MusicFocusable() {
                    @Override
                    public void onGainedAudioFocus() {
                        Log.i(TAG, "onGainedAudioFocus");
                        if(channel != null) {
                            Map<String, Object> map = new HashMap<>();
                            channel.invokeMethod("onAudioInterruptionEnd",map);
                        }
                    }

                    @Override
                    public void onLostAudioFocus(boolean canDuck, int focusState) {
                        Log.i(TAG, "onLostAudioFocus:" + focusState);
                        if(channel != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("reason", focusState);
                            channel.invokeMethod("onAudioInterruptionBegin",map);
                        }
                    }
                });
                result.success(null);
                break;
            }
            case "stopAudio" : {
                if(audioManager != null) {
                    audioManager.stop();
                }
                result.success(null);
                break;
            }
            case "getAudioRoute" : {
                // Replies with the NONE value when no audio manager exists.
                int device = JMRTCAudioManager.AudioDevice.NONE.getValue();
                if(audioManager != null) {
                    device = audioManager.getSelectedAudioDevice().getValue();
                }
                result.success(device);
                break;
            }
            case "autoSelectAudioDevice" : {
                // The route becomes the default device, and then automatic selection picks the
                // actual device; replies false without a manager.
                if(audioManager != null) {
                    int defaultRoute = (int)call.argument("route");
                    audioManager.setDefaultAudioDevice(JMRTCAudioManager.AudioDevice.fromInt(defaultRoute));
                    audioManager.autoSelectAudioDevice();
                    result.success(true);
                    break;
                }
                result.success(false);
                break;
            }
            case "setAudioRoute" : {
                if(audioManager != null) {
                    // Only SPEAKER_PHONE is selected explicitly; any other route value falls back
                    // to automatic selection. For example, an earpiece value calls
                    // autoSelectAudioDevice.
                    int selectRoute = (int)call.argument("route");
                    JMRTCAudioManager.AudioDevice device = JMRTCAudioManager.AudioDevice.fromInt(selectRoute);
                    if(device == JMRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                        audioManager.selectAudioDevice(device);
                    } else {
                        audioManager.autoSelectAudioDevice();
                    }
                    result.success(true);
                    break;
                }
                result.success(false);
                break;
            }
            case "requestAudioFocus" : {
                boolean success = false;
                if(audioManager != null) {
                    // Transient focus is requested when Dart sends no focusType; the reply is
                    // false without a manager.
                    int focusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                    if(call.hasArgument("focusType")) {
                        focusType = (int)call.argument("focusType");
                    }
                    success = audioManager.requestAudioFocus(focusType);
                }
                result.success(success);
                break;
            }
            case "abandonAudioFocus" : {
                if(audioManager != null) {
                    result.success(audioManager.abandonAudioFocus());
                    break;
                }
                result.success(false);
                break;
            }
            // /////////////////////////FlutterNativeStorage/////////////////////////
            case "getDocumentsDirectory": {
                // Replies with the app's internal files directory.
                result.success(context.getFilesDir().getAbsolutePath());
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Only detaches the handler; RtcManager, the audio manager and sInstance are left as they are.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * 开始录屏，使用{@link com.jm.sdk.jmrtc.recorder.AVRecorder}实现
     *
     * @param projection projection
     */
    public void startScreenRecording(MediaProjection projection) {
        // Does nothing while a recording exists, so a second call cannot replace a running
        // AVRecorder.
        if(avRecorder == null) {
            avRecorder = new AVRecorder();
            ScreenCaptureProvider provider = new ScreenCaptureProvider(context, projection);
            // The finish callback scans the new file into the media store as video/mp4 before
            // notifying Dart, and it notifies directly when no context is available.
            boolean isCanStart = avRecorder.startRecordVideo(recordVideoFilePath, provider, new AVRecorder.OnRecordListener() {
                @Override
                public void onFinish(String filePath) {
                    Log.i(TAG, "save screen record finish:" + filePath);
                    //这是保存到相册的步骤
                    if(context!=null){
                        MediaScannerConnection.scanFile(context, new String[]{filePath},
                                new String[]{"video/mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i(TAG, "文件扫描完成，路径：" + path);
                                        Log.i(TAG, "文件 Uri：" + uri);
                                        notifyRecordScreenFinished(filePath);
                                    }
                                });
                    }else{
                        notifyRecordScreenFinished(filePath);
                    }
                }
            });
            Log.i(TAG, "startRecordVideo:"+isCanStart);
            // avRecorder is cleared when the start fails, and isScreenRecording follows that
            // field.
            if(!isCanStart) {
                avRecorder = null;
                notifyRecordScreenFailed(REC_FAILURE_UNKNOWN);
            } else {
                notifyRecordScreenStarted();
            }
        }
    }

    /**
     * 结束屏幕录制
     */
    public void stopScreenRecording() {
        // Clears avRecorder before stopping the service, so isScreenRecording reports false right
        // away; it also releases a screenshot's virtual display.
        if(avRecorder != null) {
            avRecorder.stopRecord();
            avRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        // Runs on every call, even when nothing was recording, because
        // notifyRecordScreenImgFinished also comes through here to end screenshot capture.
        ScreenRecorderService.stopService(context);
    }

    /**
     * 执行保存屏幕截屏操作
     * @param mediaProjection mediaProjection
     */
    public void startScreenImg(MediaProjection mediaProjection) {
        //获取wm
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕的分辨率
        Display display = wm.getDefaultDisplay();
        // Real metrics include system bars, so the capture covers the full physical screen size.
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);

        final int width = dm.widthPixels;
        final int height = dm.heightPixels;


        // The reader buffers a single frame, which is all a screenshot needs.
        final ImageReader mImageReader = ImageReader.newInstance(width, height, 1, 1);
        // When a display already exists, the new reader is closed and no event is sent to Dart.
        if (mVirtualDisplay == null) {
            mVirtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                    width, height, Resources.getSystem().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
            // 延迟取帧，等待虚拟显示输出画面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRecordScreenImgStarted();
                    final Image image = mImageReader.acquireLatestImage();
                    new SaveImgTask(mediaProjection, imgFilePath, left, top, right, bottom).doInBackground(image);
                    // Closed only after the task returns, because the task reads the acquired
                    // image's buffer first.
                    mImageReader.close();
                }
            }, 800);
        } else {
            mImageReader.close();
        }
    }
    /**
     * Turns one captured frame into a bitmap, optionally crops it, writes it as PNG to the given
     * path, then releases the outer virtual display and the projection and notifies Dart.
     */
    public class SaveImgTask extends AsyncTask<Image, Void, Bitmap> {
        private String path;
        private MediaProjection mMediaProjection;
        Rect rect;


        /**
         * The crop rectangle stays null when any bound is -1, which keeps the whole frame.
         */
        public SaveImgTask(MediaProjection mediaProjection, String path, int left, int top, int right, int bottom) {
            this.mMediaProjection = mediaProjection;
            this.path = path;
            if(!(left==-1||top==-1||right==-1||bottom==-1)){
                rect = new Rect(left,top,right,bottom);
            }
        }


        @Override
        protected Bitmap doInBackground(Image... params) {
            // A null frame sends the failed event, releases the display and projection, and
            // returns. This can happen when acquireLatestImage had nothing ready after the delay.
            if (params == null || params.length < 1 || params[0] == null) {
                notifyRecordScreenImgFailed(REC_FAILURE_UNKNOWN);
                release();
                return null;
            }
            Bitmap bitmap = null;

            Image image = params[0];

            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            //每个像素的间距
            int pixelStride = planes[0].getPixelStride();
            //总的间距
            int rowStride = planes[0].getRowStride();
            // The buffer rows can be longer than the visible width. For example, width 1080,
            // pixelStride 4 and rowStride 4352 give padding 4352-4320=32 bytes, or 8 pixels, so
            // the bitmap is 1088 wide to match the buffer as copyPixelsFromBuffer needs.
            int rowPadding = rowStride - pixelStride * width;
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            //裁剪
            if (rect != null) {


                // Negative bounds are clamped to 0. Width and height use absolute differences, but
                // the crop starts at rect.left and rect.top; for example, (100,200,500,800) crops
                // 400x600 from (100,200). A zero width or height keeps the padded bitmap
                // uncropped.
                if (rect.left < 0) {
                    rect.left = 0;
                }
                if (rect.right < 0) {
                    rect.right = 0;
                }
                if (rect.top < 0) {
                    rect.top = 0;
                }
                if (rect.bottom < 0) {
                    rect.bottom = 0;
                }
                int w = Math.abs(rect.left - rect.right);
                int h = Math.abs(rect.top - rect.bottom);
                if (w > 0 && h > 0) {
                    bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, w, h);
                }
            }else{
                // With no crop, this trims the padding columns back to the real frame width.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            }

            // The frame is closed right after its pixels are copied, so the reader can release the
            // buffer.
            image.close();


            if (bitmap != null) {
                try {

                    // The file is created if missing and then overwritten; PNG is lossless, so the
                    // quality value has no effect.
                    File fileImage = new File(path);
                    if (!fileImage.exists()) {
                        fileImage.createNewFile();
                    }
                    try (FileOutputStream out = new FileOutputStream(fileImage)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    notifyRecordScreenImgFailed(REC_FAILURE_UNKNOWN);
                    release();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyRecordScreenImgFailed(REC_FAILURE_UNKNOWN);
                    release();
                    return null;
                }
            }
            //释放资源
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            // On success the display and projection are released before
            // notifyRecordScreenImgFinished, which then also runs stopScreenRecording.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
            Log.i(TAG, "notifyRecordScreenImgFinished()");
            notifyRecordScreenImgFinished(path);

            return null;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }

        /**
         * Shared by the failure paths; it stops the projection given to this task and clears the
         * outer display field.
         */
        public void release() {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
        }
    }

    /**
     * 开始录屏回调
     */
    public void notifyRecordScreenStarted() {
        Log.i(TAG, "notifyRecordScreenStarted.");
        try {
            final Map<String, Object> map = new HashMap<>();
            channel.invokeMethod("onStartRecordScreen", map);
        } catch (Exception e) {
            Log.e(TAG, "can not notify start record screen event.", e);
        }
    }
    /**
     * 开始录屏截图回调
     */
    public void notifyRecordScreenImgStarted() {
        Log.i(TAG, "notifyRecordScreenImgStarted.");
        try {
            final Map<String, Object> map = new HashMap<>();
            channel.invokeMethod("onStartRecordScreenImg", map);
        } catch (Exception e) {
            Log.e(TAG, "can not notify start record screen event.", e);
        }
    }
    /**
     * 录屏截图失败
     *
     * @param errorCode errorCode
     */
    public void notifyRecordScreenImgFailed(int errorCode) {
        Log.i(TAG, "notifyRecordScreenImgFailed.");
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("isSuccessful", false);
            map.put("errorCode", errorCode);
            channel.invokeMethod("onFinishRecordScreenImg", map);
        } catch (Exception e) {
            Log.e(TAG, "can not notify finish record screen event.", e);
        }
    }
    /**
     * 结束录屏操作后回调
     *
     * @param filePath filePath
     */
    public void notifyRecordScreenFinished(final String filePath) {
        Log.i(TAG, "notifyRecordScreenFinished.");
        new Handler(Looper.getMainLooper()).post(()->{
            try {
                final Map<String, Object> map = new HashMap<>();
                map.put("filePath", filePath);
                map.put("isSuccessful", true);
                channel.invokeMethod("onFinishRecordScreen", map);
            } catch (Exception e) {
                Log.e(TAG, "can not notify finish record screen event.", e);
            }
        });
    }
    /**
     * 开始录屏失败
     *
     * @param errorCode errorCode
     */
    public void notifyRecordScreenFailed(int errorCode) {
        Log.e(TAG, "notifyRecordScreenFailed. errorCode:"+errorCode);
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("isSuccessful", false);
            map.put("errorCode", errorCode);
            channel.invokeMethod("onFinishRecordScreen", map);
        } catch (Exception e) {
            Log.e(TAG, "can not notify finish record screen event.", e);
        }
    }
    /**
     * 结束录屏截图操作后回调
     *
     * @param filePath filePath
     */
    public void notifyRecordScreenImgFinished(final String filePath) {
        Log.i(TAG, "notifyRecordScreenImgFinished.");
        try {
            final Map<String, Object> map = new HashMap<>();
            map.put("filePath", filePath);
            map.put("isSuccessful", true);
            channel.invokeMethod("onFinishRecordScreenImg", map);
        } catch (Exception e) {
            Log.e(TAG, "can not notify finish record screen event.", e);
        }
        stopScreenRecording();
    }

    /**
     * Returns true only for the two capture request codes. An approval hands the result code and
     * intent to ScreenRecorderService, and the screenshot request uses the overload with an extra
     * leading int; a denial sends a failed event with code 1.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        if(requestCode == SCREEN_RECORD_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                ScreenRecorderService.startRecorderService(context, resultCode, data);
            } else {
                notifyRecordScreenFailed(REC_FAILURE_USER_CANCELLED);
            }
            return true;
        } else if(requestCode == SCREEN_RECORD_IMG_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                ScreenRecorderService.startRecorderService(context, 1, resultCode, data);
            } else {
                notifyRecordScreenImgFailed(REC_FAILURE_USER_CANCELLED);
            }
            return true;
        }
        return false;
    }

    /**
     * Registers application-wide callbacks only when the activity is still reachable. The
     * destroyed callback unregisters them as soon as any activity in the app is destroyed, because
     * it uses its own parameter.
     */
    private void registerActivityLifecycleCallbacks() {
        if (weakActivity != null && weakActivity.get() != null) {
            Activity activity = weakActivity.get();
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (lifecycleCallbacks != null) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    }
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Unregisters the callbacks only if the activity is still reachable, but always clears both
     * references, so a later register starts fresh.
     */
    private void detachActivity() {
        if (lifecycleCallbacks != null && weakActivity != null) {
            Activity activity = weakActivity.get();
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lifecycleCallbacks = null;
        }
        weakActivity = null;
    }

    /**
     * 获取当前插件对象
     *
     * @return get instance
     */
    public static JmrtcPlugin instance() {
        return sInstance;
    }

}
