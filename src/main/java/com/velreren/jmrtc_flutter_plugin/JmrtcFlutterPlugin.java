/*
 * Connects the Flutter method channel "jmrtc_flutter_plugin" to native Android features: video
 * renderers and the local camera through RtcManager and RtcCameraCapturer, audio routing and focus
 * through JMRTCAudioManager, and screen video or single-screenshot capture through
 * MediaProjection. Screen capture happens in two steps. A channel call stores the output path,
 * plus crop edges for screenshots, and launches the system consent activity. onActivityResult then
 * passes the granted result to ScreenRecorderService, and startScreenRecording or startScreenImg
 * does the work with a MediaProjection. Outcomes go back to Dart as channel events. context holds
 * the activity while one is attached and the application context otherwise.
 */
package com.velreren.jmrtc_flutter_plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.velreren.jmrtc_flutter_plugin.recorder.AVRecorder;
import com.velreren.jmrtc_flutter_plugin.recorder.ScreenCaptureProvider;
import com.velreren.jmrtc_flutter_plugin.recorder.ScreenRecorderService;
import com.velreren.jmrtc_flutter_plugin.rtc.JMRTCAudioManager;
import com.velreren.jmrtc_flutter_plugin.rtc.MusicFocusable;
import com.velreren.jmrtc_flutter_plugin.rtc.RtcCameraCapturer;
import com.velreren.jmrtc_flutter_plugin.rtc.RtcManager;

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
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implements the four plugin interfaces so that one object receives engine attach and detach,
 * activity attach and detach, channel calls, and activity results.
 */
public class JmrtcFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener, ActivityAware {
  /**
   * Codes sent in the "errorCode" argument of failed finish events: user cancelled when consent is
   * denied, unknown when the recorder cannot start or the screenshot file cannot be written.
   */
  public static final int REC_FAILURE_USER_CANCELLED = 1;
  public static final int REC_FAILURE_CAN_NOT_START = 2;
  public static final int REC_FAILURE_UNKNOWN = 3;

  private static final String TAG = "JmrtcFlutterPlugin";
  /**
   * Set at the end of onAttachedToEngine and cleared in onDetachedFromEngine, so instance()
   * returns null outside that window.
   */
  private static JmrtcFlutterPlugin sInstance;
  /**
   * These two codes let onActivityResult tell a video consent result from a screenshot consent
   * result, and they must not clash with request codes the host activity uses itself.
   */
  private final int SCREEN_RECORD_REQUEST_CODE = 987123654;
  private final int SCREEN_RECORD_IMG_REQUEST_CODE = 987123655;
  private MethodChannel channel;
  private Context context;
  private BinaryMessenger messenger;
  private TextureRegistry textureRegistry;
  /**
   * Stored by the startRecordScreen call before the consent dialog opens, and read later by
   * startScreenRecording once consent has been granted.
   */
  private String recordVideoFilePath;
  private String imgFilePath;
  /**
   * A non-null recorder marks a running video recording: isScreenRecording reports it, and
   * startRecordScreen will not request consent again while it is set.
   */
  private AVRecorder avRecorder;
  /**
   * Created on the first startAudio call and reused by later calls, so audio calls made before
   * startAudio find it null and report false or NONE.
   */
  private JMRTCAudioManager audioManager;
  /**
   * Shared by startScreenImg, SaveImgTask and stopScreenRecording; whichever runs first releases
   * it and sets it to null, so the others skip it.
   */
  private VirtualDisplay mVirtualDisplay;
  private ActivityPluginBinding activityBinding;
  /**
   * Crop edges stored from startRecordScreenImg and handed to SaveImgTask; a value of -1 on any
   * edge selects the whole screen.
   */
  private int top;
  private int left;
  private int right;
  private int bottom;

  public static JmrtcFlutterPlugin instance() {
    return sInstance;
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    messenger = flutterPluginBinding.getBinaryMessenger();
    textureRegistry = flutterPluginBinding.getTextureRegistry();
    // The channel is created before the managers are initialized because RtcCameraCapturer
    // receives it and presumably sends its own events on it.
    channel = new MethodChannel(messenger, "jmrtc_flutter_plugin");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
    RtcManager.instance().initialize(context, messenger, textureRegistry);
    RtcCameraCapturer.instance().initialize(context, channel);
    sInstance = this;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Falls back to the application context so no activity reference is kept once the engine is
    // gone.
    if (context != null) {
      context = context.getApplicationContext();
    }
    channel.setMethodCallHandler(null);
    sInstance = null;
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // Replaces the application context with the activity, which the screen-capture calls need in
    // order to launch the consent dialog.
    context = binding.getActivity();
    activityBinding = binding;
    binding.addActivityResultListener(this);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change is handled as a full detach followed by a normal attach, so the
    // result listener is removed and added again.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    // Removes the result listener and drops the activity, so later capture requests reply false
    // until an activity is attached again.
    if (activityBinding != null) {
      activityBinding.removeActivityResultListener(this);
      activityBinding = null;
    }
    if (context != null) {
      context = context.getApplicationContext();
    }
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning true for the two request codes consumes the result; any other code returns false
    // so other listeners can handle it.
    if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        ScreenRecorderService.startRecorderService(context, resultCode, data);
      } else {
        notifyRecordScreenFailed(REC_FAILURE_USER_CANCELLED);
      }
      return true;
    } else if(requestCode == SCREEN_RECORD_IMG_REQUEST_CODE){
      if (resultCode == Activity.RESULT_OK) {
        // The screenshot path passes an extra argument of 1 to the service; the video path uses
        // the shorter overload.
        ScreenRecorderService.startRecorderService(context,1, resultCode, data);
      } else {
        notifyRecordScreenImgFailed(REC_FAILURE_USER_CANCELLED);
      }
      return true;
    }
    return false;
  }

  public void startScreenRecording(MediaProjection mediaProjection) {
    // Does nothing while a recorder exists. If start fails, the recorder is reset to null so that
    // isScreenRecording reports false and a new start can proceed.
    if (avRecorder == null) {
      avRecorder = new AVRecorder();
      ScreenCaptureProvider screenCaptureProvider = new ScreenCaptureProvider(context, mediaProjection);
      boolean result = avRecorder.startRecordVideo(recordVideoFilePath, screenCaptureProvider, new AVRecorder.OnRecordListener() {
        @Override
        public void onFinish(String path) {
          Log.i(TAG, "save screen record finish:" + path);
          JmrtcFlutterPlugin.this.notifyRecordScreenFinished(path);
        }
      });
      if (!result) {
        avRecorder = null;
        notifyRecordScreenFailed(REC_FAILURE_UNKNOWN);
      } else {
        notifyRecordScreenStarted();
      }
    }
  }

  public void startScreenImg(MediaProjection mediaProjection) {
    // Real metrics include the system bars, so the virtual display and reader match the full
    // physical screen in pixels.
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display defaultDisplay = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    defaultDisplay.getRealMetrics(displayMetrics);
    int screenWidth = displayMetrics.widthPixels;
    int screenHeight = displayMetrics.heightPixels;
    // The reader holds at most one image, which is enough because only the latest mirrored frame
    // is saved.
    final ImageReader mImageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
    // While a virtual display exists, repeat calls do nothing. The reader created above is then
    // closed unused.
    if (mVirtualDisplay == null) {
      mVirtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
              screenWidth, screenHeight, Resources.getSystem().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
              mImageReader.getSurface(), null, null);
      // The 800 ms delay gives the mirrored display time to render a frame into the reader. If
      // none has arrived, acquireLatestImage returns null and the task releases the display and
      // projection without sending a finish or failure event.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The started event is sent only after the delay, right before the frame is read.
          notifyRecordScreenImgStarted();
          Image image = mImageReader.acquireLatestImage();
          // doInBackground is called directly rather than through execute, so conversion and file
          // writing run synchronously on the thread of this Handler's looper, and onPostExecute is
          // not reached this way.
          new SaveImgTask(mediaProjection,imgFilePath,left,top,right,bottom).doInBackground(image);
          // The task closes the Image itself; the reader is closed here once the task has
          // returned.
          mImageReader.close();
        }
      },800);
    } else {
      mImageReader.close();
    }
  }

  /**
   * Each step checks for null, so calling this again only repeats the service stop. It ends video
   * recording and any pending screenshot display alike.
   */
  public void stopScreenRecording() {
    if (avRecorder != null) {
      avRecorder.stopRecord();
      avRecorder = null;
    }
    if (mVirtualDisplay != null) {
      mVirtualDisplay.release();
      mVirtualDisplay = null;
    }
    ScreenRecorderService.stopService(context);
  }

  /**
   * Every notify method catches and logs channel exceptions, so a failed event does not interrupt
   * the capture flow that sent it.
   */
  public void notifyRecordScreenStarted() {
    try {
      HashMap<String, Object> arguments = new HashMap<>();
      channel.invokeMethod("onStartRecordScreen", arguments);
    } catch (Exception e) {
      Log.e(TAG, "can not notify start record screen event.", e);
    }
  }
  public void notifyRecordScreenImgStarted() {
    try {
      HashMap<String, Object> arguments = new HashMap<>();
      channel.invokeMethod("onStartRecordScreenImg", arguments);
    } catch (Exception e) {
      Log.e(TAG, "can not notify start record screen event.", e);
    }
  }

  /**
   * Success events carry "filePath" and "isSuccessful" true; failure events reuse the same method
   * name with "isSuccessful" false and an "errorCode".
   */
  public void notifyRecordScreenFinished(String path) {
    Log.i(TAG, "notifyRecordScreenFinished record screen event.");
    try {
      Map<String, Object> arguments = new HashMap<>();
      arguments.put("filePath", path);
      arguments.put("isSuccessful", true);
      channel.invokeMethod("onFinishRecordScreen", arguments);
    } catch (Exception e) {
      Log.e(TAG, "can not notify finish record screen event.", e);
    }

  }

  public void notifyRecordScreenImgFinished(String path){
    try {
      Map<String, Object> arguments = new HashMap<>();
      arguments.put("filePath", path);
      arguments.put("isSuccessful", true);
      channel.invokeMethod("onFinishRecordScreenImg", arguments);
    } catch (Exception e) {
      Log.e(TAG, "can not notify finish record screen event.", e);
    }
    // Finishing a screenshot also runs stopScreenRecording, which stops the service and any video
    // recording in progress.
    stopScreenRecording();
  }

  public void notifyRecordScreenFailed(int errorCode) {
    try {
      Map<String, Object> arguments = new HashMap<>();
      arguments.put("isSuccessful", false);
      arguments.put("errorCode", errorCode);
      channel.invokeMethod("onFinishRecordScreen", arguments);
    } catch (Exception e) {
      Log.e(TAG, "can not notify finish record screen event.", e);
    }
  }

  public void notifyRecordScreenImgFailed(int errorCode){
    try {
      Map<String, Object> arguments = new HashMap<>();
      arguments.put("isSuccessful", false);
      arguments.put("errorCode", errorCode);
      channel.invokeMethod("onFinishRecordScreenImg", arguments);
    } catch (Exception e) {
      Log.e(TAG, "can not notify finish record screen event.", e);
    }
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Dispatches on the method name; each branch replies exactly once, and unknown names get
    // notImplemented.
    switch (call.method) {
      case "videoRendererDispose": {
        Integer textureId = call.argument("textureId");
        // A null textureId short-circuits to false without reaching RtcManager; in every case the
        // reply is success with null, and the failure is only logged.
        boolean disposeResult = textureId != null && RtcManager.instance().disposeRenderer(textureId);
        if (!disposeResult) {
          Log.e(TAG, "videoRendererDispose not found textureId:" + textureId);
        }
        result.success(null);
        break;
      }
      case "getExternalStorageDirectory":
        result.success(Environment.getExternalStorageDirectory().getPath());
        break;
      case "startRecordScreen": {
        // A recording already in progress is reported as true without asking for consent again.
        if (avRecorder != null) {
          Log.e(TAG, "prev screen recording is still running");
          result.success(true);
          return;
        }
        // A true reply only means the consent dialog was launched; the actual outcome arrives
        // later as an onStartRecordScreen or onFinishRecordScreen event.
        if (context instanceof Activity) {
          Activity activity = (Activity) context;
          recordVideoFilePath = (String)call.argument("videoFilePath");
          ActivityCompat.startActivityForResult(activity,
                  ((MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(),
                  SCREEN_RECORD_REQUEST_CODE,
                  null
          );
        } else {
          Log.e(TAG, "does not attach any activity, can not start record screen");
          result.success(false);
          return;
        }
        result.success(true);
        break;
      }
      case "stopRecordScreen": {
        stopScreenRecording();
        result.success(null);
        break;
      }
      case "setScreenRecordMute": {
        if (avRecorder != null) {
          avRecorder.setMicMute((Boolean) call.argument("isMute"));
        }
        result.success(null);
        break;
      }
      case "isScreenRecording": {
        result.success(avRecorder != null);
        break;
      }
      case "startAudio": {
        // Each startAudio call passes new event and focus listeners to the same manager instance.
        if (audioManager == null) {
          audioManager = JMRTCAudioManager.create(context);
        }
        audioManager.start(new JMRTCAudioManager.AudioManagerEvents() {
          @Override
          public void onAudioDeviceChanged(JMRTCAudioManager.AudioDevice selectedAudioDevice, Set<JMRTCAudioManager.AudioDevice> availableAudioDevices) {
            Map<String, Object> arguments = new HashMap<String, Object>();
            // Only the selected device's integer value is sent to Dart; the set of available
            // devices is not forwarded.
            arguments.put("selectedDevice", selectedAudioDevice.getValue());
            channel.invokeMethod("onAudioDeviceChanged", arguments);
          }

          @Override
          public void onAudioDeviceAvailable(JMRTCAudioManager.AudioDevice device, Set<JMRTCAudioManager.AudioDevice> availableAudioDevices) {
            // A newly available device, such as a connected headset, is selected at once.
            audioManager.selectAudioDevice(device);
          }

          @Override
          public void onAudioDeviceUnAvailable(JMRTCAudioManager.AudioDevice device, Set<JMRTCAudioManager.AudioDevice> availableAudioDevices) {
              // Falls back to automatic selection only when the device that disappeared is the one
              // currently selected.
              if (audioManager.getSelectedAudioDevice() == device) {
                Log.i(TAG, "selected device(" + audioManager.getSelectedAudioDevice() + ") became unavailable, try to select another one.");
                audioManager.autoSelectAudioDevice();
              }
          }
        });
        // Focus gain is reported as onAudioInterruptionEnd, and focus loss as
        // onAudioInterruptionBegin with the focusChange value as "reason".
        audioManager.setAudioFocusListener(new MusicFocusable() {
          @Override
          public void onGainedAudioFocus() {
            Log.i(TAG, "onGainedAudioFocus");
            if (JmrtcFlutterPlugin.this.channel != null) {
              HashMap<String, Object> arguments = new HashMap<>();
              JmrtcFlutterPlugin.this.channel.invokeMethod("onAudioInterruptionEnd", arguments);
            }
          }

          @Override
          public void onLostAudioFocus(boolean canDuck, int focusChange) {
            Log.i(TAG, "onLostAudioFocus:" + focusChange);
            if (JmrtcFlutterPlugin.this.channel != null) {
              HashMap<String, Object> arguments = new HashMap<>();
              arguments.put("reason", focusChange);
              JmrtcFlutterPlugin.this.channel.invokeMethod("onAudioInterruptionBegin", arguments);
            }
          }
        });
        result.success(null);
        break;
      }
      case "stopAudio": {
        if (audioManager != null) {
          audioManager.stop();
        }
        // Stopping audio also stops any screen recording or pending screenshot capture.
        stopScreenRecording();
        result.success(null);
        break;
      }
      case "isInGsmCall": {
        result.success(JMRTCAudioManager.isPhoneCallTalking(context));
        break;
      }
      case "autoSelectAudioDevice": {
        boolean success = false;
        if (audioManager != null) {
          // The route integer becomes the default device through fromInt, and automatic selection
          // then chooses the active device with that default in effect.
          int route = (Integer) call.argument("route");
          audioManager.setDefaultAudioDevice(JMRTCAudioManager.AudioDevice.fromInt(route));
          audioManager.autoSelectAudioDevice();
          success = true;
        }
        result.success(success);
        break;
      }
      case "getAudioRoute": {
        // Without a manager, the NONE value is returned instead of a selected device.
        int route = JMRTCAudioManager.AudioDevice.NONE.getValue();
        if (audioManager != null) {
          route = audioManager.getSelectedAudioDevice().getValue();
        }
        result.success(route);
        break;}
      case "setAudioRoute": {
        boolean success = false;
        if (audioManager != null) {
          int route = (Integer) call.argument("route");
          JMRTCAudioManager.AudioDevice device = JMRTCAudioManager.AudioDevice.fromInt(route);
          // Only the speakerphone is selected explicitly; any other route value triggers automatic
          // selection instead of forcing that device.
          if (device == JMRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
            audioManager.selectAudioDevice(device);
          } else {
            audioManager.autoSelectAudioDevice();
          }
          success = true;
        }
        result.success(success);
        break;
      }
      case "setCallType": {
        // Accepted for API compatibility; it always replies true and changes nothing.
        result.success(true);
        break;
      }
      case "resetFirstFrameRendered": {
        int textureId = (int)call.argument("textureId");
        if (!RtcManager.instance().resetFirstFrameRendered(textureId)) {
          Log.e(TAG, "resetFirstFrameRendered not found textureId:" + textureId);
        }
        result.success(null);
        break;
      }
      case "abandonAudioFocus": {
        if (audioManager != null) {
          result.success(audioManager.abandonAudioFocus());
        } else {
          result.success(false);
        }
        break;
      }
      case "requestAudioFocus": {
        boolean isFocusSuccess = false;
        if (audioManager != null) {
          // Transient gain is the default focus type, used when the call has no "focusType"
          // argument.
          int focusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
          if (call.hasArgument("focusType")) {
            focusType = (Integer)call.argument("focusType");
          }
          isFocusSuccess = audioManager.requestAudioFocus(focusType);
        }
        result.success(isFocusSuccess);
        break;
      }
      case "createVideoRenderer": {
        result.success(RtcManager.instance().createRenderer().id());
        break;
      }
      case "openLocalCamera": {
        // Arguments are read in order, so values read before an exception are kept. For example,
        // if width 1280 and height 720 are given but fps is missing, the capture uses 1280x720 at
        // 30 fps with the front camera.
        int width = 640;
        int height = 480;
        int fps = 30;
        boolean preferFrontCamera = true;
        try {
          width = (Integer) call.argument("width");
          height = (Integer) call.argument("height");
          fps = (Integer) call.argument("fps");
          preferFrontCamera = (Boolean) call.argument("preferFrontCamera");
        } catch (Exception e) {
          Log.e(TAG, "openLocalCamera get arguments failed, using defaults.", e);
        }
        result.success(RtcCameraCapturer.instance().openLocalCamera(width, height, fps, preferFrontCamera));
        break;
      }
      case "switchLocalCamera": {
        RtcCameraCapturer.instance().switchCamera();
        result.success(null);
        break;
      }
      case "closeLocalCamera": {
        RtcCameraCapturer.instance().closeLocalCamera();
        result.success(null);
        break;
      }
      case "isLocalCameraOpened": {
        // Reported as 1 or 0 instead of a boolean.
        result.success(RtcCameraCapturer.instance().isLocalCameraOpened() ? 1 : 0);
        break;
      }
      case "getDocumentsDirectory": {
        // Replies with an empty string when RtcManager has no application context.
        Context appContext = RtcManager.instance().appContext();
        if (appContext != null) {
          result.success(appContext.getFilesDir().getAbsolutePath());
        } else {
          result.success("");
        }
        break;
      }
      case "startRecordScreenImg": {
        // Unlike startRecordScreen, this branch does not check for a capture already running; it
        // overwrites the stored path and edges before asking for consent.
        if(context instanceof Activity){
          Activity activity = (Activity) context;
          imgFilePath = (String) call.argument("screenImgFilePath");
          top = (int) call.argument("top");
          left = (int) call.argument("left");
          right = (int) call.argument("right");
          bottom = (int) call.argument("bottom");
          ActivityCompat.startActivityForResult(activity,
                  ((MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(),
                  SCREEN_RECORD_IMG_REQUEST_CODE,
                  null
          );
        }  else {
          Log.e(TAG, "does not attach any activity, can not start record screen");
          result.success(false);
          return;
        }
        result.success(true);
        break;
      }
      default:
        result.notImplemented();
    }
  }

  /**
   * Turns one mirrored frame into a PNG file, cropped to the stored rectangle if one is set. It
   * then releases the virtual display and projection and sends the finish event; write failures
   * send a failed event instead. As an inner class it clears the plugin's shared mVirtualDisplay.
   */
  public class SaveImgTask extends AsyncTask<Image, Void, Bitmap> {

    private MediaProjection mMediaProjection;
    private String path;
    /**
     * Null when any edge is -1, which selects the full frame.
     */
    Rect rect;

    public SaveImgTask(MediaProjection mediaProjection, String path, int left, int top, int right, int bottom) {
      mMediaProjection = mediaProjection;
      this.path = path;
      // -1 for any edge means: save the whole screen
      if (!(left == -1
              || top == -1
              || right == -1
              || bottom == -1)) {
        rect = new Rect(left, top, right, bottom);
      }
    }

    @Override
    protected Bitmap doInBackground(Image... image) {
      // A null or missing frame releases capture resources and returns null without a notification.
      if (image == null || image.length < 1 || image[0] == null) {
        release();
        return null;
      }
      Image img = image[0];
      int width = img.getWidth();
      int height = img.getHeight();
      final Image.Plane[] planes = img.getPlanes();
      final ByteBuffer buffer = planes[0].getBuffer();
      int pixelStride = planes[0].getPixelStride();
      int rowStride = planes[0].getRowStride();
      // Rows in the buffer can be padded past the visible width. For example, a width of 1080 with
      // pixelStride 4 and rowStride 4352 gives 32 padding bytes, so the bitmap is 1088 pixels wide
      // and copyPixelsFromBuffer consumes whole padded rows.
      int rowPadding = rowStride - pixelStride * width;
      Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
      bitmap.copyPixelsFromBuffer(buffer);
      if (rect != null) {
        // Negative edges are clamped to 0. Width and height come from absolute differences, and
        // cropping starts at rect.left and rect.top. A zero width or height skips cropping and
        // keeps the padded bitmap.
        if (rect.left < 0) rect.left = 0;
        if (rect.right < 0) rect.right = 0;
        if (rect.top < 0) rect.top = 0;
        if (rect.bottom < 0) rect.bottom = 0;
        int w = Math.abs(rect.left - rect.right);
        int h = Math.abs(rect.top - rect.bottom);
        if (w > 0 && h > 0) {
          bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, w, h);
        }
      } else {
        // Without a crop rectangle, the padded columns are trimmed to return to the real screen
        // width.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
      }
      // The Image is released once its pixels have been copied into the bitmap, before the file is
      // written.
      img.close();
      if (bitmap != null) {
        try {
          // The file is created if it is missing, and FileOutputStream replaces any existing
          // content. PNG is lossless, so the quality value of 90 has no effect.
          File fileImage = new File(path);
          if (!fileImage.exists()) {
            fileImage.createNewFile();
          }
          FileOutputStream out = new FileOutputStream(fileImage);
          try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
          } finally {
            out.close();
          }
        } catch (FileNotFoundException e) {
            // A write failure reports the unknown code and tears down the capture; no finish event
            // follows.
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

      if (bitmap != null && !bitmap.isRecycled()) {
        // Recycling frees the bitmap's pixel memory as soon as the file has been written.
        bitmap.recycle();
      }
      if (mVirtualDisplay != null) {
        mVirtualDisplay.release();
        mVirtualDisplay = null;
      }
      if (mMediaProjection != null) {
        // The projection is stopped so the system capture session ends after this single frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          mMediaProjection.stop();
        }
      }
      Log.d(TAG, "notifyRecordScreenImgFinished()");
      // Sends the finish event with the path, which in turn runs stopScreenRecording.
      notifyRecordScreenImgFinished(path);
      return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
    }

    /**
     * Same teardown as the success path, used on a missing frame or write failure.
     */
    public void release() {
      if (mVirtualDisplay != null) {
        mVirtualDisplay.release();
        mVirtualDisplay = null;
      }
      if (mMediaProjection != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          mMediaProjection.stop();
        }
      }
    }

  }
}
