/*
 * Runs a camera screen that decodes QR and bar codes with ZXing, either from live preview frames
 * or from an image the user picks, and hands the text back to the caller through setResult.
 * Starting the camera needs three flags, resumed, surface present and permission granted, and
 * initSurface checks all of them before initCamera opens the driver, starts the preview and
 * requests one frame for mHandler. WeakHandler starts a DecodeTask for each frame. The task
 * rotates and decodes the frame on a background executor and posts decode_succeeded or
 * decode_failed, and a failure requests the next frame, so frames are decoded one after another in
 * a loop. A success plays a beep and vibrates, then finishes with the text after 150 ms, while
 * pinch and double-tap zoom, the flash toggle, permission results and an incoming call event also
 * act on the same activity.
 */
package com.velreren.gzb.qrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velreren.gzb.R;
import com.velreren.gzb.call.IncomingCallEvent;
import com.velreren.gzb.qrcode.zxing.DecodeFormatManager;
import com.velreren.gzb.qrcode.zxing.camera.CameraManager;
import com.velreren.gzb.system.AppDirectory;
import com.velreren.gzb.utils.AndroidVersion;
import com.velreren.gzb.utils.BitmapUtils;
import com.velreren.gzb.utils.DensityUtils;
import com.velreren.gzb.utils.ExecutorThreadFactory;
import com.velreren.gzb.utils.GzbToastUtils;
import com.velreren.gzb.utils.UIModeUtils;
import com.velreren.gzb.utils.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scans QR codes and bar codes with the camera or from a picked image.
 */
public class ScannerActivity extends FragmentActivity implements SurfaceHolder.Callback {
    /**
     * Tag for every log line written by this activity and its inner classes.
     */
    private static final String TAG = ScannerActivity.class.getSimpleName();

    /**
     * Result code when a code was scanned
     */
    public static final int SCANNED_RESULT_CODE = 1;

    /**
     * Close this page.
     */
    public static final int CLOSE_PAGE_RESULT_CODE = 0;

    /**
     * Decode modes for DecodeTask. onPreExecute compares them by equality, so ALL_MODE (256 + 512)
     * is its own case rather than a bit mask, and any other value adds no mode formats.
     */
    public static final int BARCODE_MODE = 256;
    public static final int QRCODE_MODE = 512;
    public static final int ALL_MODE = 768;

    /**
     * Activity request code: Pick image from gallery
     */
    public static final int IMAGECHOOSER_RESULTCODE = 1000;

    /**
     * Intent extra key under which handleScannedResult stores the decoded text for the caller.
     */
    public static final String EXTRA_SCANNED_RESULT = "extra_scanned_result";

    /**
     * Vibration length in milliseconds after each successful decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Request code used both when asking for the camera permission and to pick out its result in
     * onRequestPermissionsResult and the permission callbacks.
     */
    private static final int REQUEST_PERMISSION_CODE_FOR_CAMERA = 7;

    /**
     * Set to true only in onAllPermissionsGranted. It is one of the three conditions initSurface
     * waits for before opening the camera.
     */
    private boolean isPermissionGranted;

    /**
     * Initialize the preview UI
     */
    private SurfaceView scanPreview = null;

    /**
     * gesture detector and scale detector
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Fed every touch event by onTouchEvent, together with mGestureDetector.
     */
    private ScaleGestureDetector mScaleGestureDetector = null;

    /**
     * Camera access
     */
    private CameraManager cameraManager;

    /**
     * Task decoding the latest preview frame. The decode case replaces it for each new frame, and
     * the quit case cancels it.
     */
    private DecodeTask mDecodeTask = null;
    /**
     * Scanned Rect
     */
    private Rect mCropRect = null;

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to start the camera
     * directly when the surface outlived a pause, and onDestroy uses it to decide whether to
     * remove the holder callback.
     */
    private boolean isHasSurface = false;
    /**
     * True between onResume and onPause; initSurface refuses to open the camera while it is false.
     */
    private boolean isResumed = false;

    /**
     * The container that holds the qr code scanner
     */
    private RelativeLayout scanContainer;

    /**
     * The scan frame
     */
    private RelativeLayout scanCropView;

    /**
     * Line that initViews animates down the scan frame.
     */
    private ImageView scanLine;

    /**
     * Toggles the flash light
     */
    private TextView switchFlash;

    /**
     * The light flash
     */
    private boolean isFlashOn = false;

    /**
     * Created lazily by playBeepSoundAndVibrate and released in onPause and onDestroy, so each new
     * success after a pause builds a fresh player.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Opens the gallery picker; the chosen image is decoded through onActivityResult.
     */
    private TextView textSelectImage;

    /**
     * Built while the activity is constructed, so its messages run on the main thread. It receives
     * the decode, decode_failed, decode_succeeded and quit messages, plus the delayed result
     * runnable.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    /**
     * Filled from the launching intent in onCreate. The value "android_pad" makes initCamera open
     * the camera with rotation 0, and every other value gives 90.
     */
    String clientType = "android";

    /**
     * Starts the scanner with request code 2. The caller later gets SCANNED_RESULT_CODE with
     * EXTRA_SCANNED_RESULT, or CLOSE_PAGE_RESULT_CODE, or RESULT_CANCELED when the page is closed
     * by an incoming call.
     */
    public static void show(Activity activity, String clientType) {
        Intent intent = new Intent(activity, ScannerActivity.class);
        intent.putExtra("clientType", clientType);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientType = getIntent().getStringExtra("clientType");
        Log.d(TAG, "clientType:" + clientType);
        // A missing or empty extra falls back to a default that is not "android_pad", so the
        // camera keeps the 90 degree rotation.
        if (TextUtils.isEmpty(clientType)) {
            clientType = "andorid";
        }
        // The permission is requested before the views exist. When it is already granted, or on
        // devices below API 23, onAllPermissionsGranted runs right away with scanPreview still
        // null and skips initSurface, and the camera then starts from onResume or surfaceCreated.
        requestCameraPermissions();
        initViews();
        setListeners();
        // init tool bar
        initToolBar();
        // Guarded because EventBus rejects a second registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Below Android O the base context is used unchanged; from O on it is wrapped by
        // UIModeUtils.initAppUiMode first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(UIModeUtils.initAppUiMode(newBase));
        }
        MultiDex.install(this);
    }


    protected void initViews() {
        // remain screen turn on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qr_scan);

        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);

        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);

        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);

        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        switchFlash = (TextView) findViewById(R.id.switch_flash);

        textSelectImage = (TextView) findViewById(R.id.text_select_image);

        // Moves the scan line from 0 to 0.9 of the parent's height with no horizontal motion. Each
        // pass lasts 2500 ms and restarts from the top forever.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(2500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    protected void initToolBar() {
        final TextView goBackText = (TextView) findViewById(R.id.text_go_back);
        final ImageView backImage = (ImageView) findViewById(R.id.image_back);

        // The back image and the back text share this listener, so both report
        // CLOSE_PAGE_RESULT_CODE before finishing.
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(CLOSE_PAGE_RESULT_CODE);
                finish();
            }
        };

        backImage.setOnClickListener(onClickListener);

        goBackText.setOnClickListener(onClickListener);
    }

    protected void setListeners() {
        switchFlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFlashOn tracks the torch state. Each branch flips it, drives cameraManager,
                // then swaps the top drawable and the label. setBounds is needed because
                // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the
                // bounds already set on the drawable.
                if (isFlashOn) {
                    isFlashOn = false;
                    cameraManager.turnOffFlashLight();
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_flashlight_n);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    switchFlash.setCompoundDrawables(null, leftDrawable, null, null);
                    switchFlash.setCompoundDrawablePadding(DensityUtils.dip2px(ScannerActivity.this, 10.0f));
                    switchFlash.setText(getResources().getString(R.string.scan_turn_on_flash));
                } else {
                    isFlashOn = true;
                    cameraManager.turnOnFlashLight();
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_flashlight_s);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    switchFlash.setCompoundDrawables(null, leftDrawable, null, null);
                    switchFlash.setCompoundDrawablePadding(DensityUtils.dip2px(ScannerActivity.this, 10.0f));
                    switchFlash.setText(getResources().getString(R.string.qx_closetorch));
                }
            }
        });

        // gesture detector and scale detector
        mGestureDetector = new GestureDetector(ScannerActivity.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (null != cameraManager) {
                    cameraManager.handleZoom();
                }
                return super.onDoubleTap(e);
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(ScannerActivity.this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {

                        // setBaseZoom is called both when a pinch begins and when it ends, around
                        // the handleZoom(scaleFactor) calls made for each step of the pinch.
                        if (null != cameraManager) {
                            cameraManager.setBaseZoom();
                        }
                        return super.onScaleBegin(detector);
                    }

                    @Override

                    public boolean onScale(ScaleGestureDetector detector) {
                        // This is the ratio of the current finger span to the span at the previous
                        // scale event, for example 1.1 when the fingers move 10% further apart.
                        float scaleFactor = detector.getScaleFactor();
                        if (null != cameraManager) {
                            cameraManager.handleZoom(scaleFactor);
                        }
                        return super.onScale(detector);
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {

                        if (null != cameraManager) {
                            cameraManager.setBaseZoom();
                        }
                        super.onScaleEnd(detector);
                    }

                });

        textSelectImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back in onActivityResult under IMAGECHOOSER_RESULTCODE.
                startActivityForResult(getPickImageIntent(), IMAGECHOOSER_RESULTCODE);
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume, isHasSurface: " + isHasSurface);

        // Set before the surface check because initSurface returns early unless isResumed is
        // already true.
        this.isResumed = true;

        // CameraManager is created here rather than in onCreate().
        cameraManager = new CameraManager(getApplication());

        if (isHasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initSurface(scanPreview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            scanPreview.getHolder().addCallback(this);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        // Cleared first so that a surface callback arriving during or after the pause cannot open
        // the camera.
        isResumed = false;

        // Stop preview and cancel decoding
        quitSynchronously();

        // The player is released here, and playBeepSoundAndVibrate creates a new one on the next
        // success.
        if (null != mediaPlayer) {
            Log.d(TAG, "onPause, mediaPlay release");
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Closes the camera after quitSynchronously has stopped the preview; onResume then builds
        // a new CameraManager.
        cameraManager.closeDriver();

        Log.i(TAG, "onPause, isResumed: " + isResumed);

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Log.i(TAG, "onDestroy, isHasSurface: " + isHasSurface);
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }

        // Clears every pending message and runnable, including the 150 ms result runnable from
        // handleDecode, so nothing handles a result after destroy.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // A cancelled pick does nothing. Any other result has its image path resolved and decoded
        // on a background thread by scanQrCodeByImage.
        if (aRequestCode == IMAGECHOOSER_RESULTCODE) {
            if (aResultCode == RESULT_CANCELED) {
                return;
            }
            String imagePath = getImagePathByIntent(aData);
            scanQrCodeByImage(imagePath);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every touch event, while the return value comes from the superclass
        // alone.
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    // --------------------------------------------------------------------------------------
    // implements interface SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // A null holder is only logged; the flag is still set and initSurface is still called.
        if (holder == null) {
            Log.d(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Set before initSurface because surface presence is one of its three conditions.
        this.isHasSurface = true;
        initSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Cleared so the next onResume adds the callback and waits for surfaceCreated again; the
        // camera itself is closed in onPause.
        this.isHasSurface = false;
    }

    private void initSurface(SurfaceHolder holder) {
        // Whichever of onResume, surfaceCreated or onAllPermissionsGranted satisfies the last
        // condition starts the camera, and earlier calls just return.
        if (!this.isResumed || !this.isHasSurface || !isPermissionGranted) {
            Log.i(TAG, "initSurface not ready");
            return;
        }

        Log.i(TAG, "initSurface begin initCamera");
        initCamera(holder);
    }

    /**
     * Fetch to handle qr result
     *
     * @param rawResult
     */
    public void handleDecode(final Result rawResult) {
        // Runs on the main thread when mHandler handles decode_succeeded.
        playBeepSoundAndVibrate();
        // Return the result after a delay of 150 ms
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleScannedResult(rawResult.getText());
            }
        }, 150);
    }

    /**
     * Collects the characters after the first "nodeId=" up to the next '&' or '?', or to the end
     * of the string. For example, "a?nodeId=abc&x=1" gives "abc". A null url throws inside the
     * try, and the method returns "".
     */
    private static String getServerNodeId(String url){
        String guid = "";
        try{
            int index = url.indexOf("nodeId=");
            index += ("nodeId=").length();
            while (index < url.length()){
                char ch = url.charAt(index);
                if(ch == '&' || ch == '?'){
                    //finished
                    break;
                }
                guid += ch;
                index++;
            }
        }catch (Exception e){
            Log.i(TAG, "getServerNodeId FAILED：", e);
        }
        Log.i(TAG, "getServerNodeId:" + guid);
        return guid;
    }

    /**
     * @param result
     */
    public void handleScannedResult(String result) {
        // Reached from the delayed runnable in handleDecode and, through runOnUiThread, from the
        // image scan. The text goes back to the caller and the scanner closes.
        Log.i(TAG, "handleScannedResult text:"+result);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_SCANNED_RESULT, result);
        setResult(SCANNED_RESULT_CODE, intent);
        finish();
    }

    /**
     * Initialize camera.
     *
     * @param surfaceHolder
     *            SurfaceHolder object.
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        // A second call made after the driver is already open does nothing.
        if (cameraManager.isOpen()) {
            Log.d(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            // The rotation value is passed to openDriver: 0 for "android_pad" and 90 otherwise.
            int rotation = 90;
            if("android_pad".equals(clientType)){
                rotation = 0;
            }
            cameraManager.openDriver(surfaceHolder, rotation);

            // Starts capture
            cameraManager.startPreview();
            // Requests one preview frame, to be delivered to mHandler under R.id.decode. Each
            // decode_failed requests the next frame, so only one frame is in flight at a time.
            cameraManager.requestPreviewFrame(mHandler, R.id.decode);

            // Runs on the main thread, which is also mHandler's thread, so mCropRect is set before
            // the first decode message can be handled. buildLuminanceSource returns null until it
            // is set.
            initCrop();
        } catch (final IOException ioe) {
            Log.e(TAG, "", ioe);
            // Both IOException and RuntimeException from opening or starting the camera lead to
            // the same dialog.
            displayFrameworkError();
        } catch (final RuntimeException e) {
            Log.e(TAG, "Unexpected error initializing camera", e);
            displayFrameworkError();
        }
    }

    // --------------------------------------------------------------------------------------

    private void displayFrameworkError() {
        // Shown when the camera fails and when the camera permission is denied. Either button
        // closes the scanner with CLOSE_PAGE_RESULT_CODE, and the positive button first opens the
        // system app list in a new task.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.apply_for_permission_dialog_title);
        builder.setPositiveButton(R.string.goto_to_app_list_in_setting, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                setResult(CLOSE_PAGE_RESULT_CODE);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(CLOSE_PAGE_RESULT_CODE);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Null until initCrop runs. DecodeTask only checks whether it is null.
     */
    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * Map the scan frame onto the camera resolution to get the scan rectangle
     */
    private void initCrop() {
        // Width comes from the resolution's y and height from its x. This swaps the axes to match
        // the frames that DecodeTask rotates a quarter turn.
        int oriWidth = cameraManager.getCameraResolution().y;
        int oriHeight = cameraManager.getCameraResolution().x;

        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropX, cropY, cropWidth, cropHeight;
        cropX = location[0];
        cropY = location[1];
        cropWidth = scanCropView.getWidth();
        cropHeight = scanCropView.getHeight();

        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        // Each view coordinate is scaled by the camera/container ratio, with the multiplication
        // done before the truncating division. For example, with a 720x1280 rotated frame and a
        // 1080-wide container, a frame starting at x 240 and 600 wide maps to x 240*720/1080 = 160
        // and width 600*720/1080 = 400.
        int x = cropX * oriWidth / containerWidth;
        int y = cropY * oriHeight / containerHeight;

        int width = cropWidth * oriWidth / containerWidth;
        int height = cropHeight * oriHeight / containerHeight;

        // Rect takes left, top, right, bottom, so the right and bottom edges are origin plus size.
        mCropRect = new Rect(x, y, x + width, y + height);
    }

    /**
     * Play the beep sound in normal ringer mode, then vibrate
     */
    public synchronized void playBeepSoundAndVibrate() {
        // reset returns an existing player to the idle state so setDataSource can be called on it
        // again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        // While this screen is showing, the volume keys adjust the music stream that the beep
        // plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Completion and error both reset the player. Returning false from onError also makes
        // MediaPlayer call the completion listener.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                return false;
            }
        });
        AssetFileDescriptor file = null;
        try {
            // The asset is read through the descriptor's offset and length because it sits inside
            // the APK. On IOException the player is released and nulled, so the beep is skipped
            // but the vibration still runs.
            file = getAssets().openFd("beep.mp3");
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            mediaPlayer.prepare();
        } catch (IOException ioe) {
            Log.e(TAG, "", ioe);
            mediaPlayer.release();
            mediaPlayer = null;
        } finally {
            // The descriptor is closed in finally once setDataSource and prepare are done with it.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = mAudioManager.getRingerMode();
        // The sound plays only in normal ringer mode; silent and vibrate modes skip it.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL && mediaPlayer != null) {
            mediaPlayer.start();
        }

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    private void quitSynchronously() {
        // The preview is stopped first, and the quit message that follows cancels the running
        // DecodeTask.
        cameraManager.stopPreview();

        if (null != mHandler) {
            // sendToTarget queues quit behind messages already waiting. The two removals then drop
            // any queued decode results.
            Message quit = Message.obtain(mHandler, R.id.quit);
            quit.sendToTarget();

            // Remove in-flight messages, as they're no longer needed. Otherwise
            // they're just memory
            // held up by unneeded references to this activity.
            mHandler.removeMessages(R.id.decode_succeeded);
            mHandler.removeMessages(R.id.decode_failed);
        }
    }

    /**
     * Called when a rationale should be shown for some permissions; requests
     * the denied permissions again.
     *
     * @param activity
     * @param permissionRationale
     * @param deniedPermissions
     * @param requestCode
     */
    public static void onPermissionRationaleShouldBeShown(FragmentActivity activity, List<String> permissionRationale, List<String> deniedPermissions, int requestCode) {
        // The rationale list is not shown to the user; every denied permission, not only those
        // needing a rationale, is requested again under the same code.
        if (REQUEST_PERMISSION_CODE_FOR_CAMERA == requestCode) {
            String[] permissions = new String[deniedPermissions.size()];
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(permissions), requestCode);
        }
    }


    /**
     * Only sets the flag and tries to start; initSurface still waits for resume and a surface.
     */
    public void onAllPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        if (REQUEST_PERMISSION_CODE_FOR_CAMERA == requestCode) {
            Log.i(TAG, "onAllPermissionsGranted");
            isPermissionGranted = true;
            if (null != scanPreview) {
                initSurface(scanPreview.getHolder());
            }
        }
    }

    /**
     * Reached whenever the camera request result contains any denied entry, not only permanent
     * denials, and shows the settings dialog.
     */
    public void onAnyPermissionPermanentlyDenied(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions) {
        Log.e(TAG, "onAnyPermissionPermanentlyDenied");
        if (REQUEST_PERMISSION_CODE_FOR_CAMERA == requestCode) {
            displayFrameworkError();
        }
    }

    /**
     * Sorts the permission results into granted and denied lists
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass.
        if (REQUEST_PERMISSION_CODE_FOR_CAMERA != requestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            List<String> grantedPermission = new LinkedList<String>();
            List<String> deniedPermission = new LinkedList<String>();

            final int len = permissions.length;
            for (int i = 0; i < len; ++i) {
                // Values equal to PERMISSION_GRANTED (0) go to the granted list and values of -1
                // (PERMISSION_DENIED) to the denied list. If the arrays are empty, both lists stay
                // empty and the granted branch runs.
                if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                    grantedPermission.add(permissions[i]);
                } else if (-1 == grantResults[i]) {
                    deniedPermission.add(permissions[i]);
                }
            }

            if (deniedPermission.isEmpty()) {
                onAllPermissionsGranted(requestCode, grantedPermission);
            } else {
                onAnyPermissionPermanentlyDenied(requestCode, grantedPermission, deniedPermission);
            }
        }
    }

    /**
     * Skips empty names and permissions that are already granted. If anything is left, both
     * branches end in ActivityCompat.requestPermissions with the full remaining list. For example,
     * when CAMERA is already granted the list is empty, and onAllPermissionsGranted runs
     * synchronously with that empty list.
     */
    public final void requestMultiplePermissions(FragmentActivity activity, int requestCode, List<String> permissions) {
        List<String> deniedPermissions = new LinkedList<String>();
        List<String> permissionRationale = new LinkedList<String>();

        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permissionRationale.add(permission);
                }
            }
        }

        if (deniedPermissions.size() > 0) {
            if (permissionRationale.size() > 0) {
                onPermissionRationaleShouldBeShown(activity, permissionRationale, deniedPermissions, requestCode);
            } else {
                String[] permissionDeniedList = new String[deniedPermissions.size()];
                ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(permissionDeniedList), requestCode);
            }
        } else {
            onAllPermissionsGranted(requestCode, deniedPermissions);
        }
    }

    @SuppressLint("InlinedApi")
    private void requestCameraPermissions() {
        List<String> cameraPermission = new LinkedList<String>();
        cameraPermission.add(Manifest.permission.CAMERA);

        // Runtime permissions exist from API 23; below that the camera permission is treated as
        // granted at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestMultiplePermissions(ScannerActivity.this, ScannerActivity.REQUEST_PERMISSION_CODE_FOR_CAMERA, cameraPermission);
        } else {
            try {
                onAllPermissionsGranted(REQUEST_PERMISSION_CODE_FOR_CAMERA, cameraPermission);
            } catch (Exception e) {
                onAnyPermissionPermanentlyDenied(REQUEST_PERMISSION_CODE_FOR_CAMERA, new LinkedList<String>(), cameraPermission);
            }
        }
    }

    // Pick scanned QR image from gallery
    private Intent getPickImageIntent() {
        final Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageIntent.setType("image/*");
        return pickImageIntent;
    }

    // get image path by intent
    private String getImagePathByIntent(Intent intent) {
        // Returns "" when the intent or its data is missing or the lookup fails. From Lollipop on
        // the path comes from UriUtils with errors logged; below it, BitmapUtils resolves the data
        // Uri.
        String imagePath = "";
        if (AndroidVersion.isLollipopOrHigher()) {
            try {
                if (intent != null && intent.getDataString() != null) {
                    final Uri originalUri = Uri.parse(intent.getDataString());
                    imagePath = UriUtils.getUriRealPath(this, originalUri);
                }
            } catch (Exception anyException) {
                Log.e(TAG, "can not get image path by intent:", anyException);
            }
        } else {
            final Uri originalUri = intent == null ? null : intent.getData();
            if (originalUri != null) {
                imagePath = BitmapUtils.getRealPath(this, intent.getData());
            }
        }
        return imagePath;
    }

    private void onScanQrCodeError() {
        Log.d(TAG, "onScanQrCodeError");
        // No toast is shown once the activity is finishing or destroyed, which can happen while
        // the image decode thread is still running.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        GzbToastUtils.show(this, getString(R.string.mobile_login_scan_failed), Toast.LENGTH_SHORT);
    }

    // Scan QR code by image path
    private void scanQrCodeByImage(String imagePath) {
        Log.i(TAG, "scanQrCodeByImage with image:" + imagePath);
        final String finalImagePath = imagePath;
        // Decoding runs on a new named thread. Non-empty text is handed to handleScannedResult on
        // the UI thread, while empty text or a failed analysis calls onScanQrCodeError.
        new Thread(new Runnable() {
            @Override
            public void run() {

                QRCodeUtils.analyzeBitmap(finalImagePath, new QRCodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, final String result) {
                        if (!TextUtils.isEmpty(result)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleScannedResult(result);
                                }
                            });
                        } else {
                            onScanQrCodeError();
                        }
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        onScanQrCodeError();
                    }
                });
            }
        }, "ScanQRCodeThread - scanQrCodeByImage").start();
    }

    private class WeakHandler extends Handler {

        private WeakReference<ScannerActivity> mReference;

        public WeakHandler(ScannerActivity activity) {
            mReference = new WeakReference<ScannerActivity>(activity);
        }

        public void handleMessage(Message aMessage) {

            switch (aMessage.what) {
                // cancel(false) does not interrupt doInBackground; it only keeps onPostExecute
                // from running for the old task. Every frame is decoded in ALL_MODE, with the
                // frame bytes taken from the message's obj.
                case R.id.decode: {
                    if (mDecodeTask != null && !mDecodeTask.isCancelled()) {
                        mDecodeTask.cancel(false);
                        mDecodeTask = null;
                    }
                    mDecodeTask = new DecodeTask(ScannerActivity.ALL_MODE, (byte[]) aMessage.obj);
                    mDecodeTask.executeOnExecutor(Executors.newCachedThreadPool(new ExecutorThreadFactory("Decode Scanner Executor")), new Void[0]);
                }
                break;

                // Keeps the scan loop going by asking for the next preview frame.
                case R.id.decode_failed: {
                    cameraManager.requestPreviewFrame(mHandler, R.id.decode);
                    break;
                }

                // The message's obj is the ZXing Result built in onPostExecute.
                case R.id.decode_succeeded: {
                    handleDecode((Result) aMessage.obj);
                    break;
                }

                // A cancelled task never runs onPostExecute, so no decode_failed follows and no
                // further frame is requested, which stops the loop.
                case R.id.quit: {
                    if (null != mDecodeTask && !mDecodeTask.isCancelled()) {
                        mDecodeTask.cancel(false);
                        mDecodeTask = null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Decodes one preview frame. onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs on the executor passed to executeOnExecutor.
     */
    public class DecodeTask extends AsyncTask<Void, Void, Result> {
        /**
         * Set image data
         */
        private byte[] mData;
        /**
         * The decode mode: QRCODE_MODE, BARCODE_MODE or ALL_MODE
         */
        private int mDecodeMode = QRCODE_MODE;
        /**
         * QR code decoding library
         */
        private final MultiFormatReader multiFormatReader;
        /**
         * Decode hints
         */
        private final Map<DecodeHintType, Object> hints;

        /**
         * TRY_HARDER is set here; the format list is added in onPreExecute before the hints go to
         * the reader.
         */
        public DecodeTask(int decode_mode, byte[] data) {
            this.mDecodeMode = decode_mode;
            this.mData = data;
            multiFormatReader = new MultiFormatReader();
            hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }

        @Override
        protected void onPreExecute() {
            // AZTEC and PDF_417 are always included, and the mode adds more. For example, ALL_MODE
            // gives Aztec, PDF417, the bar code formats and then the QR formats.
            Collection<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
            decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
            decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));

            switch (mDecodeMode) {
                case QRCODE_MODE:
                    decodeFormats.addAll(DecodeFormatManager.getQrCodeFormats());
                    break;
                case BARCODE_MODE:
                    decodeFormats.addAll(DecodeFormatManager.getBarCodeFormats());
                    break;
                case ALL_MODE:
                    decodeFormats.addAll(DecodeFormatManager.getBarCodeFormats());
                    decodeFormats.addAll(DecodeFormatManager.getQrCodeFormats());
                    break;
                default:
            }

            // decodeWithState reuses the hints set here instead of taking new ones for each call.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            multiFormatReader.setHints(hints);
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result rawResult = null;
            Camera.Size size = null;
            try {
                // A missing preview size, or a RuntimeException while reading it, returns null,
                // which becomes decode_failed and a request for the next frame.
                size = cameraManager.getPreviewSize();
                if (size == null) {
                    return null;
                }
            } catch (RuntimeException re) {
                return null;
            }

            // Rotates the width*height luminance bytes a quarter turn clockwise. Pixel (x, y)
            // moves to row x, column height-1-y of a frame that is height wide. With width 4 and
            // height 2, index 0 moves to 1 and index 7 moves to 6. Bytes past the luminance plane
            // stay zero.
            byte[] rotatedData = new byte[mData.length];

            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    rotatedData[x * size.height + size.height - y - 1] = mData[x + y * size.width];
                }
            }
            // The swap gives buildLuminanceSource the dimensions of the rotated frame.
            int tmp = size.width;// Here, the height and width are exchanged.
            size.width = size.height;
            size.height = tmp;

            // The source spans the whole rotated frame; the crop rectangle only acts as a
            // readiness check.
            PlanarYUVLuminanceSource source = buildLuminanceSource(rotatedData, size.width, size.height);

            if (null != source) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                    Log.d(TAG, "rawResult.getText():"+rawResult.getText());
                    // Text made only of digits, for example "12345" but not "abc123", is not
                    // returned. A thumbnail of the frame is saved as a JPEG at quality 80 in the
                    // media directory and decoded again by scanQrCodeByImage on its own thread.
                    // The null return then reports decode_failed, so the loop asks for the next
                    // frame.
                    if (isNumeric(rawResult.getText())){
                        Bitmap bitmap2 = createThumbnailBitmap(source);
                        Log.d(TAG, "isNumeric():");
                        Log.e(TAG, "saveBitmap(): saveBitmap:" + bitmap2.getHeight());
                        File mediaDirectory = AppDirectory.getMediaDirectory();
                        String editPhotoFileName = BitmapUtils.getEditPhotoFileName();
                        File file = BitmapUtils.saveBitmapToFile(bitmap2, 80, Bitmap.CompressFormat.JPEG,
                                mediaDirectory.getAbsolutePath(), editPhotoFileName);
                        Log.d(TAG, "isNumeric():" + file.getPath());
                        scanQrCodeByImage(file.getPath());
                        return null;
                    }
                } catch (ReaderException re) {
                    // continue
                } finally {
                    // Clears the reader's state after every attempt, whether it succeeded or not.
                    multiFormatReader.reset();
                }
            }

            return rawResult;
        }

        @Override
        protected void onPostExecute(Result result) {
            // The Message targets mHandler, so the outcome is handled on the main thread.
            if (result != null) {
                Message message = Message.obtain(mHandler, R.id.decode_succeeded, result);
                message.sendToTarget();
            } else {
                Message message = Message.obtain(mHandler, R.id.decode_failed);
                message.sendToTarget();
            }
            // Drops the frame bytes once the outcome has been posted.
            mData = null;
        }

        /**
         * Build a luminance source over the whole frame, or null when no scan
         * rectangle is set
         *
         * @param data
         * @param width
         * @param height
         * @return
         */
        public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
            // Without a crop rectangle there is no source, and doInBackground returns null.
            // Otherwise the source covers the full frame from (0, 0) without horizontal reversal.
            if (null == getCropRect()) {
                return null;
            }
            PlanarYUVLuminanceSource source = null;
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
                    height,
                    false);
            return source;
        }

    }

    private static Bitmap createThumbnailBitmap(PlanarYUVLuminanceSource mSource) {
        int width;
        int height;
        // renderThumbnail returns a reduced-size frame as ARGB ints, and these are wrapped in a
        // Bitmap using the thumbnail width as the row stride.
        int[] pixels = mSource.renderThumbnail();
        width = mSource.getThumbnailWidth();
        height = mSource.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegOut);
        return bitmap;
    }

    /**
     * Returns false at the first character that is not a digit by Character.isDigit, which also
     * accepts non-ASCII digits. An empty string returns true because the loop never runs.
     */
    public static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Delivered on the main thread. The scanner finishes without setResult, so the caller gets the
     * default RESULT_CANCELED, whose value 0 equals CLOSE_PAGE_RESULT_CODE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IncomingCallEvent event) {
        Log.d(TAG, "event:" + event);
        finish();
    }
}
