/*
 * Shows a web page full screen from a URL passed as an intent extra, with optional close, minimize
 * and screen-record buttons. Callers start it through showVideo, which packs the URL and button
 * flags into extras. onCreate reads them, initView wires the web clients and calls loadUrl, and
 * loadUrl resolves the URL through the toolkit privacy manager, retries on failure, then hands it
 * to doLoadUrl. When the activity stops without mStopBySelf set, onStop calls minimize, which
 * leaves a floating window behind; its static click listener keeps the launch parameters so a tap
 * relaunches the activity. The record button, onActivityResult and onStop all read and reset
 * mRecording.
 */
package com.jm.gzb.vam;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.gzb.utils.NetworkUtils;
import com.jm.gzb.R;
import com.jm.gzb.keda.recordscreen.RecordUtil;
import com.jm.gzb.keda.recordscreen.ScreenRecordService;
import com.jm.gzb.ui.browser.FullscreenHolder;
import com.velreren.gzb.browser.IJsApiHandler;
import com.jm.gzb.ui.browser.JsAPI;
import com.velreren.gzb.view.DragRelativeLayout;
import com.velreren.gzb.floatwindow.FloatWindowManager;
import com.jm.gzb.utils.ContextUtils;
import com.jm.gzb.utils.DWebView;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.gzb.utils.OSUtils;
import com.velreren.gzb.utils.OverlaysUtils;
import com.jm.gzb.utils.ThemeModelUtils;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.smarx.notchlib.NotchScreenManager;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VamVideoPlayerActivity extends AppCompatActivity implements IJsApiHandler {
    private static final String TAG = "VamVideoPlayerActivity";
    /**
     * Intent extra keys. showVideo writes them and onCreate reads them, so both sides must use
     * these same constants.
     */
    private static final String PARAMS = "PARAMS";
    private static final String SHOW_CLOSE_BTN = "SHOW_CLOSE_BTN";
    private static final String SHOW_MIN_BTN = "SHOW_MIN_BTN";
    private static final String SHOW_RECORD_BTN = "SHOW_RECORD_BTN";

    private DragRelativeLayout mDragLayout;
    private VideoView mVideoView;

    private TextView mRecordBtn;
    /**
     * Request code that onActivityResult matches to recognise the screen-capture permission
     * result.
     */
    private static final int RECORD_REQUEST_CODE = 1;
    /**
     * True from a successful capture start in onActivityResult until the record button, close,
     * minimize or onStop clears it.
     */
    private boolean mRecording;
    /**
     * Posts the delayed retry runnable on the main thread; onDestroy clears all of its pending
     * posts.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static so the floating window manager outlives the finished activity; a later instance's
     * onResume removes the window through it.
     */
    private static FloatWindowManager sFloatWindowManager;
    /**
     * One shared listener whose parameters setParam overwrites on every minimize, so only the most
     * recent launch is restored.
     */
    private static FloatWindowClickListener mFloatOnClickListener = new FloatWindowClickListener();
    /**
     * True when leaving is deliberate (close, exitWebApp, overlay permission request), which stops
     * onStop from minimizing into a floating window.
     */
    private boolean mStopBySelf;

    private DWebView mWebView;
    /**
     * Starts as the PARAMS extra; each loadUrl call replaces it with the privacy manager's
     * open-directly result.
     */
    private String mUrl;
    private JsAPI mJsAPI;

    private View mCustomView;
    private ProgressBar mProgressBar;
    /**
     * Failed resolution attempts counted by loadUrl; reset to 0 after any success.
     */
    private int mRepeatCount = 0;
    private boolean mShowCloseButton = true;
    private boolean mShowMinButton = true;
    private boolean mShowRecordButton = true;
    private FullscreenHolder mFullscreenHolder;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for an Application context, because starting an
     * activity from a non-activity context needs a new task. The float window listener passes a
     * view context here, which may be such a context.
     */
    public static void showVideo(Context context, String json, boolean showCloseBtn, boolean showMinBtn, boolean showRecordBtn) {
        Intent intent = new Intent(context, VamVideoPlayerActivity.class);
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PARAMS, json);
        intent.putExtra(SHOW_CLOSE_BTN, showCloseBtn);
        intent.putExtra(SHOW_MIN_BTN, showMinBtn);
        intent.putExtra(SHOW_RECORD_BTN, showRecordBtn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_vam_video_player);
        //set KEEP_SCREEN_ON flag, keep the screen from dimming.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (getIntent() == null) {
            finish();
            return;
        }
        mUrl = getIntent().getStringExtra(PARAMS);
        // Each button flag defaults to visible when the extra is absent.
        mShowCloseButton = getIntent().getBooleanExtra(SHOW_CLOSE_BTN, true);
        mShowMinButton = getIntent().getBooleanExtra(SHOW_MIN_BTN, true);
        mShowRecordButton = getIntent().getBooleanExtra(SHOW_RECORD_BTN, true);
        // Without a URL nothing can load, so the activity finishes before initView and
        // setupListener run.
        if (TextUtils.isEmpty(mUrl)) {
            Log.e(TAG, "THE PARAMS IS EMPTY");
            finish();
            return;
        }

        initView();
        setupListener();
    }

    /**
     * Detaches the web view from its parent before destroying it, then nulls the field so
     * doLoadUrl ignores late callbacks.
     */
    public void onFinish() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            if (mWebView.getParent() != null && mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching stops JS API calls from reaching this finished activity.
        if (null != mJsAPI) {
            mJsAPI.detachHandler();
        }

        if (mHandler != null) {
            // Drops any pending mDelayLoadUrlRunnable so no retry fires after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

        onFinish();
        Log.i(TAG, "destroy app web activity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so back does nothing; the user can only leave through the
            // close or minimize buttons or by moving the task away.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (OSUtils.isWaterDropDisplay()) {
            // On water-drop notch screens the content is allowed to draw into the notch area.
            NotchScreenManager.getInstance().setDisplayInNotch(this);
        }

        // Clears decor view padding so the content fills the whole window.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground removes any floating window left by an earlier minimize.
        if (sFloatWindowManager != null) {
            sFloatWindowManager.removeFloatWindow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A running recording is treated as finished; release below stops it, so the save toast is
        // shown here.
        if (mRecording) {
            //just record return normal, no record do nothing
            GzbToastUtils.show(this, R.string.save_photo_suc, 1);
        }

        //when quit ,must set mRecording = false, and set record text
        mRecording = false;
        // Reset unconditionally so a recreated button state never shows recording after the
        // activity stops.
        mRecordBtn.setText(getString(R.string.record_video));
        RecordUtil.getInstance().release(this);
        Log.i(TAG, "onStop mStopBySelf:" + mStopBySelf);

        // This is also how the minimize button works: it clears mStopBySelf and calls finish, and
        // that stop arrives here and calls minimize. Pressing home does the same. Close sets the
        // flag, so no floating window appears.
        if (!mStopBySelf) {
            minimize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On approval the capture result code and data are forwarded to ScreenRecordService;
        // mRecording becomes true only if starting the service did not throw.
        if (requestCode == RECORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Intent intent = new Intent(this, ScreenRecordService.class);
                intent.putExtra("resultCode", resultCode);
                intent.putExtra("data", data);
                startService(intent);
                RecordUtil.getInstance().removeCallbacksAndPostDelayed();
                mRecording = true;
            } catch (Exception e) {
                e.printStackTrace();
                mRecording = false;
                RecordUtil.getInstance().removeCallbacksAndMessages();
            }
        } else if (requestCode == RECORD_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            mRecording = false;
            RecordUtil.getInstance().removeCallbacksAndMessages();
        }
    }

    private void initView() {
        mDragLayout = findViewById(R.id.baseLayout);
        mRecordBtn = findViewById(R.id.recordBtn);
        // Registers the record button with the drag layout by its view id.
        mDragLayout.addCapturedView(R.id.recordBtn);
        mWebView = findViewById(R.id.webview);
        mJsAPI = new JsAPI();
        mJsAPI.attachHandler(this);
        // Exposes the JS API object to page scripts, with a null namespace.
        mWebView.addJavascriptObject(mJsAPI, null);
        mProgressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
        if (mShowRecordButton) {
            mRecordBtn.setVisibility(View.VISIBLE);
        } else {
            mRecordBtn.setVisibility(View.GONE);
        }
        View min = findViewById(R.id.imageMinimize);
        if (mShowMinButton) {
            min.setVisibility(View.VISIBLE);
        } else {
            min.setVisibility(View.GONE);
        }
        View close = findViewById(R.id.imageClose);
        if (mShowCloseButton) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                String title = getString(R.string.qx_weberror);
                String message = getString(R.string.qx_taptoreload);
                String findUrl = "file:///android_asset/error_network.html?title=" + title + "&message=" + message;
                mWebView.loadUrl(findUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // An SSL error always cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //强制加载url，不做跳转处理
                view.loadUrl(url);
                // Returning true after loading it ourselves keeps every navigation inside this web
                // view.
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                mProgressBar.setProgress(progress);
                // The bar is hidden only once progress reaches 100.
                mProgressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A tap retries only when the error page is showing, more than 3000 ms have passed
                // since the last retry and the network is connected. loadUrl(false) turns off
                // automatic retries for this attempt.
                if (mWebView!=null && mWebView.getUrl() != null && mWebView.getUrl().contains("android_asset/error") && System.currentTimeMillis() - mLastTouchTimestamp > 3000 && NetworkUtils.isConnected(VamVideoPlayerActivity.this)) {
                    loadUrl(false);
                    mLastTouchTimestamp = System.currentTimeMillis();
                }
                // Returning false lets the touch reach the web view normally.
                return false;
            }
        });

        loadUrl(true);
    }

    /**
     * Starts at 0, so the first tap on the error page always passes the 3000 ms check.
     */
    private long mLastTouchTimestamp;

    /**
     * Builds the same error page URL as onReceivedError, for the case where resolution itself
     * fails.
     */
    private String getErrorPageUrl() {
        String title = getString(R.string.qx_weberror);
        String message = getString(R.string.qx_taptoreload);
        String findUrl = "file:///android_asset/error_network.html?title=" + title + "&message=" + message;
        return findUrl;
    }

    private void setupListener() {
        findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "exit progress");
                resetSpeaker();
                // Marked before finish so onStop does not turn closing into a minimize.
                mStopBySelf = true;

                if (mRecording) {
                    mRecording = !mRecording;
                    mRecordBtn.setText(getString(R.string.record_video));
                    RecordUtil.getInstance().release(VamVideoPlayerActivity.this);
                    GzbToastUtils.show(VamVideoPlayerActivity.this, R.string.save_photo_suc, 1);
                    // The 500 ms delay gives the recorder time to release before the activity
                    // finishes.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            destroy_2();
                        }
                    }, 500);
                } else {
                    mStopBySelf = true;
                    destroy_2();
                }
            }
        });

        findViewById(R.id.imageMinimize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23+ without overlay permission, a floating window cannot be shown. The
                // user is sent to grant it, and mStopBySelf is set so leaving for that screen does
                // not trigger minimize in onStop.
                if (Build.VERSION.SDK_INT >= 23 && !OverlaysUtils.canDrawOverlays(getApplicationContext())) {
                    mStopBySelf = true;
                    OverlaysUtils.applyPermission(VamVideoPlayerActivity.this);
                    return;
                }
                // Cleared on purpose: finish then reaches onStop, which calls minimize to create
                // the floating window.
                mStopBySelf = false;

                if (mRecording) {
                    mRecording = !mRecording;
                    mRecordBtn.setText(getString(R.string.record_video));
                    RecordUtil.getInstance().release(VamVideoPlayerActivity.this);
                    GzbToastUtils.show(VamVideoPlayerActivity.this, R.string.save_photo_suc, 1);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                } else {
                    finish();
                }
            }
        });

        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles recording. Stopping releases the recorder and shows the save toast;
                // starting attaches the button to RecordUtil, then checks the microphone
                // permission.
                if (mRecording) {
                    mRecordBtn.setText(getString(R.string.record_video));
                    RecordUtil.getInstance().release(VamVideoPlayerActivity.this);
                    GzbToastUtils.show(VamVideoPlayerActivity.this, R.string.save_photo_suc, 1);
                    mRecording = !mRecording;
                } else {
                    RecordUtil.getInstance().attchView(VamVideoPlayerActivity.this, mRecordBtn);
                    checkPermission();
                }
            }
        });
    }

    /**
     * A single runnable instance lets removeCallbacks drop an earlier pending retry before a new
     * one is posted.
     */
    private final Runnable mDelayLoadUrlRunnable = new Runnable() {
        @Override
        public void run() {
            loadUrl(true);
        }
    };

    private void loadUrl(boolean repeat) {
        // Because mUrl is overwritten, each retry resolves the previous result, not the original
        // extra.
        mUrl = JMToolkit.instance().getPrivacyManager().getOpenDirectlyUrl(mUrl);
        JMToolkit.instance().getPrivacyManager().replaceUrl(mUrl, new IJMCallback<String, JMResult>() {
            @Override
            public void onSuccess(String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "doLoadUrl: replaceUrl success:" + url);
                        doLoadUrl(url);
                        mRepeatCount = 0;
                    }
                });
            }

            @Override
            public void onError(JMResult errResp) {
                Log.e(TAG, " onError(JMResult error) error:" + errResp.toJSONString());
                // Retries while the count is 0 through 3, each 3 s apart. With repeat true,
                // failures at counts 0, 1, 2 and 3 post retries and raise the count to 4; the next
                // failure shows the error page. That is five attempts in all.
                boolean needRepeat = repeat && mRepeatCount <= 3;
                if (needRepeat) {
                    Log.i("", "try load url counts:" + mRepeatCount);
                    mRepeatCount += 1;
                    mHandler.removeCallbacks(mDelayLoadUrlRunnable);
                    // The retry goes through the main-thread handler, so onDestroy can cancel it.
                    mHandler.postDelayed(mDelayLoadUrlRunnable, 3 * 1000);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Retries are used up or were off, so the error page loads in their
                            // place.
                            doLoadUrl(getErrorPageUrl());
                        }
                    });
                }
            }
        });
    }

    private void doLoadUrl(String urlString) {
        // Skips loading when the web view was destroyed by onFinish or the activity is already
        // destroyed.
        if (mWebView != null && !ContextUtils.isActivityDestroyed(this)) {
            //解决web页面字体大小不支持缩放的问题
            int zoomSize = 0;
            // Any URL mentioning setTextZoom gets 100 % zoom by default, which lets pages that
            // need it scale their fonts.
            if (urlString.contains("setTextZoom")) {
                zoomSize = 100;
            }
            try {
                // The decoded query value overrides the default. For example,
                // "...?setTextZoom=120" gives 120. A non-numeric value throws, is logged, and
                // keeps the earlier size.
                String urlParam = URLDecoder.decode(urlString);
                Uri uri = Uri.parse(urlParam);
                String zoom = uri.getQueryParameter("setTextZoom");
                if (!TextUtils.isEmpty(zoom)) {
                    zoomSize = Integer.valueOf(zoom);
                }
            } catch (Exception e) {
                Log.e(TAG, "setTextZoom failed:", e);
            }

            // A size of 0 means no setTextZoom in the URL, so the web view's setting is left
            // untouched.
            if (zoomSize > 0) {
                mWebView.getSettings().setTextZoom(zoomSize);
            }

            // Loads the original, undecoded string after the theme replacement, not the decoded
            // form used for the zoom lookup.
            mWebView.loadUrl(ThemeModelUtils.replaceUrl(VamVideoPlayerActivity.this, urlString));
        }
    }

    private void minimize() {
        Log.i(TAG, "minimize");

        // Without overlay permission on API 23+ it requests it and returns without finishing, so
        // the activity stays in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!OverlaysUtils.canDrawOverlays(getApplicationContext())) {
                OverlaysUtils.applyPermission(this);
                return;
            }
        }

        if (sFloatWindowManager == null) {
            // Created lazily with the application context so it can live beyond this activity.
            sFloatWindowManager = new FloatWindowManager(getApplicationContext());
        }

        // Creates the window only if none is showing, so repeated minimizes never stack windows.
        if (!sFloatWindowManager.isWindowShowing()) {
            sFloatWindowManager.createFloatWindow(getApplicationContext(), R.drawable.icon_minimize02);
        }

        // Stores the current URL, which is already resolved by loadUrl, and the button flags so a
        // tap on the floating window reopens the same page.
        mFloatOnClickListener.setParam(mUrl, mShowCloseButton, mShowMinButton, mShowRecordButton);
        sFloatWindowManager.setOnClickListener(mFloatOnClickListener);
        finish();
    }

    private void destroy_2() {
        finish();
    }

    private void resetSpeaker() {
    }

    public void checkPermission() {
        // Starts at once when the microphone is already granted; otherwise PermissionX asks. The
        // explain and settings callbacks are empty, so no rationale or settings prompt is shown.
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            audioGranted();
        } else {
            Log.i(TAG, "requestAudioPermission");
            PermissionX.init(this)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                        @Override
                        public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {

                        }
                    })
                    .onForwardToSettings(new ForwardToSettingsCallback() {
                        @Override
                        public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {

                        }
                    })
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            // The single requested permission decides the outcome: granted starts
                            // the recorder, anything else shows the denial toast.
                            if (allGranted) {
                                audioGranted();
                            } else {
                                audioDenied();
                            }
                        }
                    });
        }
    }

    public boolean isPermissionGranted(String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public void audioGranted() {
        //Start the recording
        RecordUtil.getInstance().StartRecorder();
    }

    public void audioDenied() {
        GzbToastUtils.show(this, R.string.permission_microphone_dialog_content, 0);
    }

    /**
     * IJsApiHandler methods that page scripts can call. Those with empty bodies have no effect in
     * this activity.
     */
    @Override
    public Activity activity() {
        return this;
    }

    @Nullable
    @Override
    public Fragment fragment() {
        return null;
    }

    @Override
    public void showBar(int visible) {

    }

    @Override
    public void setBarColor(int barColor) {

    }

    @Override
    public void setWebTitle(String title) {

    }

    @Override
    public void exitWebApp() {
        // Set before finish so a script-driven exit closes the page rather than minimizing it.
        mStopBySelf = true;
        finish();
    }

    @Override
    public void setMoreButtonVisible(int visible) {

    }

    @Override
    public void setCloseButtonVisible(int visible) {
        // Passes the script's visibility value straight to the close button, so View.VISIBLE,
        // INVISIBLE and GONE all apply.
        View v = findViewById(R.id.imageClose);
        if (v != null) {
            v.setVisibility(visible);
        }
    }

    @Override
    public void setBackButtonVisible(int visible) {

    }

    @Override
    public void onCountOfMenuItemChange() {

    }

    @Override
    public void hideTitle() {

    }

    @Override
    public void setMinimizeButtonVisible(int visible) {
        View v = findViewById(R.id.imageMinimize);
        if (v != null) {
            v.setVisibility(visible);
        }
    }

    @Override
    public void minimize(String param) {

    }

    @Override
    public void showRefreshMenuItem(boolean b) {

    }

    @Override
    public void showShareMenuItem(boolean b) {

    }

    @Override
    public void showCopyUrlMenuItem(boolean b) {

    }

    @Override
    public void showOpenWidthBrowserMenuItem(boolean b) {

    }

    /**
     * A static nested class so the shared instance holds no reference to a finished activity, only
     * copies of the launch parameters.
     */
    static class FloatWindowClickListener implements View.OnClickListener {
        private String mSavedParam;
        private boolean mShowCloseButton = true;
        private boolean mShowMinButton = true;
        private boolean mShowRecordButton = true;

        void setParam(String param, boolean showCloseButton, boolean showMinButton, boolean showRecordButton) {
            mSavedParam = param;
            mShowCloseButton = showCloseButton;
            mShowMinButton = showMinButton;
            mShowRecordButton = showRecordButton;
        }

        @Override
        public void onClick(View view) {
            // Removes the floating window before relaunching, so the window and the activity are
            // never shown together from a tap.
            if (sFloatWindowManager != null)
                sFloatWindowManager.removeFloatWindow();
            // Reopens with the saved URL and flags. If the view's context is not an activity,
            // showVideo adds the new-task flag only when that context is an Application.
            showVideo(view.getContext(), mSavedParam, mShowCloseButton, mShowMinButton, mShowRecordButton);
        }
    }
}
