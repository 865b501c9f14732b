/*
 * Hosts the app's Flutter UI on an engine held by GzbFlutterApplication and passes Android events
 * to Dart through the channels from MethodChannelUtils. At launch, provideFlutterEngine resolves
 * the launch intent, creates the engine with any push-open event and keeps the intent so that
 * onCreate can then handle share and incoming-call launches. Later intents arrive in onNewIntent.
 * QR scan results, volume keys, share items and the destroy event go over the channels, and each
 * send is skipped with a log when its channel is null. cleanUpFlutterEngine releases the engine,
 * and onDestroy resets shared static flags.
 */
package com.velreren.gzb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.velreren.gzb.bean.OpenMessageEvent;
import com.velreren.gzb.data.StaticDate;
import com.velreren.gzb.floatwindow.FloatWindowManager;
import com.velreren.gzb.floatwindow.NewFloatWindowManager;
import com.velreren.gzb.logger.MyLog;
import com.velreren.gzb.push.ResolPushIntentManager;
import com.velreren.gzb.utils.DeviceUtils;
import com.velreren.gzb.utils.MethodChannelUtils;
import com.velreren.gzb.utils.ShareMsgUtils;
import com.valdetec.flutter_inappwebview.InAppWebViewFlutterPlugin;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {


    final Handler mHandler = new Handler();

    public static final String TAG = "MainActivity";

    public final static int MUSIC_CHANNEL_REQUEST_CODE = 1;
    /**
     * onActivityResult routes only this request code, to onQRActivityResult.
     */
    public final static int QR_CHANNEL_REQUEST_CODE = 2;


    /**
     * Sets the target class on the caller's own intent object, so its action and extras reach
     * provideFlutterEngine or onNewIntent as given.
     */
    public static void startActivity(Context context, Intent intent) {
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);

        MyLog.d(TAG, "testTimer startActivity() timer:" + System.currentTimeMillis());


    }

    @NonNull
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        MyLog.d(TAG, "provideFlutterEngine() timer:" + System.currentTimeMillis());


        // The Flutter embedding calls this while super.onCreate runs, so the field is already set
        // when onCreate checks it right after.
        mGetIntent = getIntent();
        // Gives null for a plain launch; the event, or null, is handed to createFlutterEngine.
        OpenMessageEvent openMessageEvent = ResolPushIntentManager.getInstance().resolIntent(mGetIntent);
        MyLog.d(TAG, "provideFlutterEngine() openMessageEvent:" + openMessageEvent);

        GzbFlutterApplication.createFlutterEngine(openMessageEvent);


        // Returns the engine held by the application rather than one owned by this activity, which
        // is why cleanUpFlutterEngine releases it there.
        return GzbFlutterApplication.getFlutterEngine();
    }

    Intent mGetIntent;

    FlutterEngine mflutterEngine;


    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        MyLog.d(TAG, "configureFlutterEngine:");

        // Kept so initSbHw can look the plugin up again later.
        mflutterEngine = flutterEngine;

        // Attaches this activity to MethodChannelUtils; getGzbChannel and getSystemChannel can
        // still return null, so every caller here checks them.
        initChannel(flutterEngine);
        initPlugin(flutterEngine);

        MyLog.d(TAG, "testTimer configureFlutterEngine() timer:" + System.currentTimeMillis());
    }

    private void initPlugin(@NonNull FlutterEngine flutterEngine) {
        // The plugin is looked up by class in the engine's registry; when it is not registered the
        // result is null and no activity is set.
        InAppWebViewFlutterPlugin appWebViewFlutterPlugin = (InAppWebViewFlutterPlugin) flutterEngine.getPlugins().
                get(InAppWebViewFlutterPlugin.class);
        if (appWebViewFlutterPlugin != null) {
            MyLog.d(TAG, "appWebViewFlutterPlugin != null");
            appWebViewFlutterPlugin.activity = MainActivity.this;
        }


        MyLog.d(TAG, "testTimer initPlugin() timer:" + System.currentTimeMillis());
    }

    private void initChannel(@NonNull FlutterEngine flutterEngine) {
        MyLog.d(TAG, "initChannel:");
        MethodChannelUtils.attachActivity(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only QR scan results are handled; any other request code goes to super alone.
        if (requestCode == QR_CHANNEL_REQUEST_CODE) {
            onQRActivityResult(resultCode, data);
        }
    }

    void onQRActivityResult(int resultCode, Intent data) {
        MyLog.d(TAG, "onQRActivityResult resultCode:" + resultCode);

        // Result code 0 means the scan page was closed and 1 means a code was scanned; any other
        // code is only logged.
        switch (resultCode) {
            case 0:
                MyLog.d(TAG, "onQRActivityResult CLOSE_PAGE_RESULT_CODE");

                if (MethodChannelUtils.getGzbChannel() == null) {
                    MyLog.e(TAG, "onQRActivityResult MethodChannelUtils.getGzbChannel() == null");
                    return;
                }
                MethodChannelUtils.getGzbChannel().closeScanncedQrCodePage();
                break;
            case 1:
                MyLog.d(TAG, "onQRActivityResult SCANNED_RESULT_CODE");
                if (MethodChannelUtils.getGzbChannel() == null) {
                    MyLog.e(TAG, "onQRActivityResult MethodChannelUtils.getGzbChannel() == null");
                    return;
                }

                // The scanned text comes from the extra_scanned_result extra and is passed on as
                // is, including null when the extra is absent.
                String scanResult = data.getStringExtra("extra_scanned_result");
                MethodChannelUtils.getGzbChannel().onScannedQrCodeResultEvent(scanResult);


                break;
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);


        MyLog.d(TAG, "testTimer onNewIntent() timer:" + System.currentTimeMillis());

        MyLog.d(TAG, "onNewIntent: " + intent);
        if (intent != null) {
            MyLog.d(TAG, "onNewIntent: Intent Component: " + intent.getComponent());
            MyLog.d(TAG, "onNewIntent: Intent Action: " + intent.getAction());
            MyLog.d(TAG, "onNewIntent: Intent Data: " + intent.getData());
            MyLog.d(TAG, "onNewIntent: Intent Type: " + intent.getType());
            MyLog.d(TAG, "onNewIntent: Intent Categories: " + intent.getCategories());

            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    MyLog.d(TAG, "Intent Extra " + key + ": " + extras.get(key));
                }
            }
        }
        // A push-open event takes priority; the share and incoming-call actions are checked only
        // when the intent resolves to no event.
        OpenMessageEvent openMessageEvent = ResolPushIntentManager.getInstance().resolIntent(intent);

        if (openMessageEvent == null) {
            // Same share action string that onCreate checks for the launch intent.
            if (TextUtils.equals(intent.getAction(), "gzb.intent.SHARE_ACTION")) {
                MyLog.d(TAG, "onNewIntent: TextUtils.equals(intent.getAction(), ShareMsgUtils.SHARE_ACTION)");
                shareContents();
            }

            if (TextUtils.equals(intent.getAction(), "ResumeWithNewCall")) {
                // Lets the window show over the lock screen and dismiss the keyguard for a call
                // that arrives while the activity already exists.
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            }
            return;
        }


        // The event data is turned into a JSON string with fastjson before it crosses the channel.
        String data = JSONObject.toJSONString(openMessageEvent.getData());

        MyLog.d(TAG, "onNewIntent:openMessageEvent:" + data);

        if (MethodChannelUtils.getGzbChannel() == null) {
            MyLog.e(TAG, "onNewIntent:openMessageEvent: MethodChannelUtils.getGzbChannel() == null");
        } else {
            // An empty JSON string is logged and not sent.
            if (!TextUtils.isEmpty(data)) {
                MethodChannelUtils.getGzbChannel().openMessageEvent(data);

            } else {
                MyLog.e(TAG, "onNewIntent:openMessageEvent: TextUtils.isEmpty(data)");
            }

        }
    }


    @Override
    protected void onStart() {
        super.onStart();


        MyLog.d(TAG, "onStart() testTimer timer:" + System.currentTimeMillis());

        // Made visible again because onStop hides the decor view.
        getWindow().getDecorView().setVisibility(View.VISIBLE);


    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d(TAG, "onResume()  testTimer timer:" + System.currentTimeMillis());

    }

    @Override
    protected void onPause() {
        super.onPause();

        MyLog.d(TAG, "onPause()  testTimer timer:" + System.currentTimeMillis());

    }

    @Override
    protected void onStop() {

        // Hidden before super.onStop runs; onStart shows it again.
        getWindow().getDecorView().setVisibility(View.GONE);


        super.onStop();
        MyLog.d(TAG, "onStop()  testTimer timer:" + System.currentTimeMillis());

    }

    /**
     * Set asynchronously by the notch callback in onCreate, so any read before that callback fires
     * sees false.
     */
    public boolean isNotch = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user runs the app: an incoming call opens its screen at once (see BackgroundPresenter).
        ((com.jm.gzb.system.GzbApplication) getApplication()).setStartFromUser();


        //处理启动时的“分享”和来电
        if (mGetIntent != null) {
            MyLog.d(TAG, "onCreate:" + mGetIntent);
            MyLog.d(TAG, "onCreate:intent.getAction()" + mGetIntent.getAction());
            // Share is checked first: a launch intent with both the share action and the
            // StartupForIncomingCall extra only shares and gets no lock-screen flags.
            if (TextUtils.equals(mGetIntent.getAction(), "gzb.intent.SHARE_ACTION")) {
                shareContents();
            } else if (mGetIntent.hasExtra("StartupForIncomingCall")) {
                // 在锁屏界面显示启动
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
            // Cleared so the launch intent is handled only once per creation.
            mGetIntent = null;
        }


        // Lets content draw into the notch area, then requests the notch info, which arrives later
        // through the callback.
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                MyLog.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);

                isNotch = notchScreenInfo.hasNotch;

            }
        });


        MyLog.d(TAG, "onCreate end ");

    }

    @Override
    public void onDestroy() {

        // Dart is told of the destroy before super.onDestroy runs.
        if (MethodChannelUtils.getSystemChannel() != null) {
            MethodChannelUtils.getSystemChannel().onMainActivityDestroyEvent();
        } else {
            MyLog.e(TAG, "onDestroy MethodChannelUtils.getSystemChannel() is null");
        }

        // Resets app-wide static state in StaticDate so other code sees the intercom as
        // disconnected and a destroy as having happened.
        StaticDate.isIntercomConnected = false;
        StaticDate.isOnDestroyBefore = true;
        onDestroyWhenAppRunOnGzbDevice();


        super.onDestroy();

        MyLog.d(TAG, "onDestroy");

    }

    public void shareContents() {

        MyLog.d(TAG, "shareContents()");

        // Nothing is read or sent when the Gzb channel is null.
        if (MethodChannelUtils.getGzbChannel() == null) {
            MyLog.e(TAG, "MethodChannelUtils.getGzbChannel() == null");
            return;
        }

        // The share items are sent to Dart as a single JSON string.
        String reslutString = JSONObject.toJSONString(ShareMsgUtils.getShareItems());


        MyLog.d(TAG, "reslutString:" + reslutString);
        MyLog.d(TAG, "shareContents() reslutString:" + reslutString);

        MethodChannelUtils.getGzbChannel().onShareItemsEvent(reslutString);


    }


    @Override
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine);

        MyLog.d(TAG, "cleanUpFlutterEngine");
        // Releases the application-held engine after the base cleanup, pairing with
        // createFlutterEngine in provideFlutterEngine.
        GzbFlutterApplication.releaseFlutterEngine();

    }


    /**
     * 将音量键事件转发给Flutter端。
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than volume up and down fall straight through.
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                //音量增大
                MyLog.d(TAG, "KeyEvent.onVolumeUp");
                if (MethodChannelUtils.getSystemChannel() == null) {
                    MyLog.d(TAG, "KeyEvent.onVolumeDown MethodChannelUtils.getSystemChannel() == null");
                } else {
                    MethodChannelUtils.getSystemChannel().onVolumeUpEvent();
                }


                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //音量减小
                MyLog.d(TAG, "KeyEvent.onVolumeDown");
                if (MethodChannelUtils.getSystemChannel() == null) {
                    MyLog.d(TAG, "KeyEvent.onVolumeDown MethodChannelUtils.getSystemChannel() == null");
                } else {
                    MethodChannelUtils.getSystemChannel().onVolumeDownEvent();
                }

                break;
        }
        // super is reached for every key, volume keys included, so the system still changes the
        // volume and the return value comes from super.
        return super.onKeyDown(keyCode, event);

    }


    private long getGzbDarkMode() {
        long darkMode;
        // The Flutter shared_preferences plugin stores its values in this file with keys prefixed
        // by flutter., so this reads the Dart-side darkMode value, and a missing key gives 0.
        SharedPreferences sharedPreferences = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        MyLog.d(TAG, "sharedPreferences is null?" + (sharedPreferences == null));
        darkMode = sharedPreferences.getLong("flutter.darkMode", 0L);
        MyLog.d(TAG, "darkMode is null?" + darkMode);
        return darkMode;
    }

    public void initSbHw() {
        MyLog.d(TAG, "initSbHw()");

        // Does nothing until configureFlutterEngine has stored the engine.
        if (mflutterEngine != null) {
            InAppWebViewFlutterPlugin appWebViewFlutterPlugin = (InAppWebViewFlutterPlugin)
                    mflutterEngine.getPlugins().get(InAppWebViewFlutterPlugin.class);

            appWebViewFlutterPlugin.initSbHw();
        }
    }

    public void setGzbTheme(String gzbTheme) {
    }

    public void onDestroyWhenAppRunOnGzbDevice() {
        // Float windows are removed only on Gzb devices; on others the method returns at once.
        if (!DeviceUtils.isGzbDevice()) {
            return;
        }
        // Any exception from removing the float windows is swallowed, so onDestroy still goes on
        // to super.onDestroy.
        try {
            FloatWindowManager.getInstance(getApplicationContext()).removeFloatWindow();
            NewFloatWindowManager.INSTANCE.hideFloat();
        } catch (Exception e) {
        }
    }
}
