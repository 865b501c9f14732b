package com.velreren.gzb.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.org.bjca.signet.coss.api.SignetCossApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.GzbFlutterApplication;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.R;
import com.velreren.gzb.data.LocalConfigs;
import com.velreren.gzb.data.StaticDate;
import com.velreren.gzb.difference.OldDeviceConfigs;
import com.velreren.gzb.difference.OldLocalConfigs;
import com.velreren.gzb.floatwindow.SipCallFloatWindowView;
import com.velreren.gzb.qrcode.ScannerActivity;
import com.velreren.gzb.phonesetting.PhoneSettingActivity;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;

/** GzbChannel's jobs, each run from the start: the launched app, called as Dart calls it. */
@RunWith(RobolectricTestRunner.class)
public class GzbChannelTest {

    private AppHost host;

    private Object call(String method, String json) {
        return AppHost.result(host.call("GzbChannel", method, json));
    }

    /** The arguments of the app's calls to Dart with this method, in order. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> sent(String method) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DartMessenger.Call c : host.callsToDart()) {
            if (c.channel.equals("GzbChannel") && c.method.equals(method)) {
                list.add((Map<String, Object>) c.arguments);
            }
        }
        return list;
    }

    @Test
    public void settingsAreStoredAndCacheAnswersWithDefaults() {
        host = AppHost.launch();
        assertEquals(true, call("Gzb.setFontSize", "{\"mode\":2}"));
        assertEquals(2, LocalConfigs.getTextSize(host.app));
        assertEquals("", call("Gzb.setFontSize", "{\"mode\":\"big\"}"));
        assertEquals(true, call("Gzb.setTheme", "{\"themeMode\":\"night\"}"));
        assertEquals("dark", LocalConfigs.getSkin(host.app));
        assertEquals(true, call("Gzb.setTheme", "{\"themeMode\":\"\"}"));
        assertEquals("light", LocalConfigs.getSkin(host.app));
        assertEquals(true, call("Gzb.setLanguage", "{\"language\":\"zhTW\"}"));
        assertEquals(Locale.TRADITIONAL_CHINESE, LocalConfigs.getLanguage(host.app));
        assertEquals(true, call("Gzb.saveCache", "{\"a\":1,\"b\":\"two\"}"));
        assertEquals("two", call("Gzb.getCache", "{\"key\":\"b\",\"defaultValue\":\"x\"}"));
        assertEquals("x", call("Gzb.getCache", "{\"key\":\"c\",\"defaultValue\":\"x\"}"));
        assertEquals(true, call("Gzb.noSuchMethod", "{}"));
        assertEquals("", call("Gzb", "{}"));
    }

    @Test
    public void userInfoIsTakenOverFromTheOlderAppsPreferences() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        OldLocalConfigs.saveCorpInfo(app, "{\"corpCode\":\"c7\",\"corpName\":\"Acme\",\"innerIp\":\"10.0.0.2\","
                + "\"innerPort\":\"5222\",\"outerIp\":\"127.0.0.1\",\"outerPort\":\"8443\"}");
        OldLocalConfigs.saveUserAccount(app, "ann");
        OldLocalConfigs.saveUserPassword(app, "pw");
        OldLocalConfigs.saveSkin(app, "dark");
        OldLocalConfigs.saveTextSize(app, 2);
        OldDeviceConfigs.setDeviceId(app, "dev-1");
        host = AppHost.launch();

        JSONObject info = JSON.parseObject((String) call("Gzb.getUserInfo", "{}"));
        assertEquals("c7", info.getString("corpCode"));
        assertEquals("8443", info.getString("outerPort"));
        assertEquals("ann", info.getString("account"));
        assertEquals("pw", info.getString("password"));
        assertEquals("dev-1", info.getString("deviceID"));
        assertEquals("1", info.getString("themeType"));
        assertEquals("2", info.getString("fontSize"));
    }

    @Test
    public void configsComeFromTheBuildResources() {
        host = AppHost.launch();
        JSONObject configs = JSON.parseObject((String) call("Gzb.getConfigs", "{}"));
        assertEquals(host.app.getString(R.string.config_default_out_ip), configs.getString("outerIP"));
        assertEquals(host.app.getString(R.string.config_standby_in_port),
                configs.getJSONObject("standbyService").getString("innerPort"));
        assertEquals(host.app.getResources().getBoolean(R.bool.config_customized), configs.getBoolean("customApp"));
    }

    @Test
    public void appInitializationMakesChannelsAndTheReaderRefusesWithoutLicence() {
        host = AppHost.launch();
        assertEquals(true, call("Gzb.appInitialization", "{}"));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(nm.getNotificationChannels().isEmpty());
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GzbChannel.TAG)) {
            refused |= item.msg.equals("init tbs reader failed");
        }
        assertTrue(refused);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeIsReadFromAnImageFile() throws Exception {
        host = AppHost.launch();
        BitMatrix matrix = new QRCodeWriter().encode("gzb:join?id=42", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(host.app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("gzb:join?id=42", call("QrCode.scanQrCodeFromImage", "{\"path\":\"" + file + "\"}"));
        assertEquals("", call("QrCode.scanQrCodeFromImage", "{\"path\":\"\"}"));
    }

    @Test
    public void shareStartsTheChooserWithTheFile() throws Exception {
        host = AppHost.launch();
        File file = new File(host.app.getFilesDir(), "report.pdf");
        Files.write(file.toPath(), new byte[]{1, 2});
        assertEquals(true, call("Share.shareFileToOtherApps", "{\"path\":\"" + file + "\"}"));
        Intent chooser = shadowOf(host.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velreren.gzb.fileprovider", uri.getAuthority());

        assertEquals(true, call("Share.shareImageToOtherApps", "{\"path\":\"" + file + "\"}"));
        Intent image = shadowOf(host.controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        // A path outside the shared folders: the share fails, the reply is the channel's "".
        assertEquals("", call("Share.shareFileToOtherApps", "{\"path\":\"\"}"));
    }

    @Test
    public void watermarkAndScreenshotBlockReachTheNextScreen() {
        host = AppHost.launch();
        assertEquals(true, call("Watermark.setupWatermarkConfig", "{\"config\":\"{\\\"content\\\":\\\"Ann 42\\\"}\"}"));
        assertEquals(true, call("Watermark.setWindowSecure", "{\"isSecure\":true}"));
        assertSecure(host.controller.get(), true);
        Activity screen = Robolectric.buildActivity(PhoneSettingActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.watermark_view));
        assertSecure(screen, true);
        assertEquals(true, call("Watermark.setWindowSecure", "{\"isSecure\":false}"));
        assertSecure(host.controller.get(), false);
    }

    private static void assertSecure(Activity activity, boolean secure) {
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(secure, (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void floatWindowsShowAndTheirTapsReachDart() throws InterruptedException {
        host = AppHost.launch();
        int screens = host.windows().size();
        assertEquals(false, call("FloatWindow.canDrawOverlays", "{}"));
        assertEquals(true, call("FloatWindow.requestOverlaysPermission", "{}"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(host.app).getNextStartedActivity().getAction());

        assertEquals(true, call("FloatWindow.showCallFloatingWindow", "{}"));
        View callWindow = host.window(SipCallFloatWindowView.class);
        AppHost.touch(callWindow, MotionEvent.ACTION_DOWN);
        AppHost.touch(callWindow, MotionEvent.ACTION_UP);
        AppHost.idle();
        assertEquals(0, sent("FloatWindow.onClick").get(0).get("type"));

        assertEquals(true, call("FloatWindow.showIntercomFloatingWindow", "{\"width\":120,\"height\":90}"));
        assertEquals(true, call("FloatWindow.setIntercomRoleState", "{\"width\":120,\"height\":90,\"roleState\":1}"));
        assertEquals("", call("FloatWindow.setIntercomRoleState", "{\"width\":120}"));
        View intercom = newestWindow();
        AppHost.touch(intercom, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        AppHost.touch(intercom, MotionEvent.ACTION_UP);
        AppHost.idle();
        assertEquals(2, sent("FloatWindow.onLongPress").get(0).get("type"));
        assertEquals(2, sent("FloatWindow.onLongPressUp").get(0).get("type"));
        // A press the system cancels ends the long press too.
        AppHost.touch(intercom, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        AppHost.touch(intercom, MotionEvent.ACTION_CANCEL);
        AppHost.idle();
        assertEquals(2, sent("FloatWindow.onLongPressUp").size());
        // Reconnecting shows the loading image beside the icon.
        assertEquals(true, call("FloatWindow.setIntercomRoleState", "{\"width\":120,\"height\":90,\"roleState\":3}"));
        ImageView loading = newestWindow().findViewById(R.id.img_sub);
        for (int i = 0; i < 100 && loading.getDrawable() == null; i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        assertNotNull(loading.getDrawable());

        assertEquals(true, call("FloatWindow.removeFloatWindow", "{}"));
        assertEquals(screens, host.windows().size());
    }

    /** The newest window: the root view the intercom float view added. */
    private View newestWindow() {
        List<View> views = host.windows();
        return views.get(views.size() - 1);
    }

    @Test
    public void callAndIntercomStateReachTheirReaders() {
        host = AppHost.launch();
        assertEquals(true, call("Intercom.setIntercomState", "{\"isConnected\":true}"));
        assertTrue(StaticDate.isIntercomConnected);
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class).setup();
        assertEquals(true, call("Call.receiveIncomingCall", "{}"));
        assertTrue(scanner.get().isFinishing());
        assertEquals(false, call("Call.other", "{}"));
    }

    @Test
    public void prepareUploadLogFlushesTheLogFile() throws Exception {
        host = AppHost.launch();
        Log.i("GzbChannelTest", "line before upload");
        assertEquals(true, call("Log.prepareUploadLog", "{}"));
        File[] files = new File(GzbFlutterApplication.getPathProviderStorageDirectory(), "log").listFiles();
        String text = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(text.contains("line before upload"));
    }

    private static final String PUSH = "{\"msgId\":\"m1\",\"alert\":\"hello\",\"extras\":{\"pid\":\"p1\",\"fromUserId\":\"u9\"}}";

    @Test
    public void pushedMessagesOpenTheAppAndReachDart() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("base", PUSH);
        host = AppHost.launch(launch);
        String args = String.valueOf(GzbFlutterApplication.getFlutterEngine().getDartExecutor().getEntrypointArgs());
        assertTrue(args, args.contains("\"pid\":\"p1\""));
        assertEquals(true, call("Message.getPushMessage", "{}"));
        assertEquals(true, call("Message.clearPushMessage", "{}"));

        host.startActivity(new Intent(host.app, MainActivity.class).putExtra("base", PUSH.replace("p1", "p2")));
        JSONObject data = JSON.parseObject((String) sent("Message.openMessage").get(0).get("data"));
        assertEquals("p2", data.getString("pid"));
        assertEquals("u9", data.getString("fromUserId"));
        host.startActivity(new Intent(host.app, MainActivity.class).putExtra("base", "{\"extras\":{}}"));
        assertEquals(1, sent("Message.openMessage").size());
    }

    private static final String[] BJCA = {"setShowPrivacyMode", "cossGetBioIDStatus", "cossGetUserState",
            "cossGetUserList", "cossGetCert", "cossClearCert", "cossReqCertWithPinCheckUserInfo", "cossReqCertWithPin",
            "cossReqCert", "cossQrReqCert", "cossGetSignList", "cossSign", "cossSignChallengePin", "cossQrSign",
            "cossQrSignWithPin", "cossSignChallengePinBackPin", "cossSignWithPin", "cossSignBackPin", "cossBatchSign",
            "cossSetFinger", "cossSetFingerWithPin", "cossSetSignatureImage", "cossSetAutoSignTime", "cossGetSignPic"};

    @Test
    public void eSignatureCallsGoToTheSdkOnceItIsMade() {
        host = AppHost.launch();
        String args = "{\"msspID\":\"m1\",\"pin\":\"1234\",\"authCode\":\"a1\",\"signJobId\":\"j1\",\"signImgId\":\"i1\","
                + "\"certType\":\"SM2_SIGN_CERT\",\"bioType\":\"FACEID\",\"type\":\"ENABLE_FINGER\","
                + "\"setSignImgType\":\"SET_HANDWRITING\",\"autoSignTime\":30,\"signListInfo\":\"{}\","
                + "\"signJobList\":\"[\\\"j1\\\",\\\"j2\\\"]\",\"mode\":1}";
        // Before getCossApiInstance the channel answers with its own error.
        JSONObject noSdk = JSON.parseObject((String) call("BJCA.cossGetUserList", args));
        assertEquals(-1, noSdk.getIntValue("code"));
        assertEquals("signetCossApi is null", noSdk.getString("message"));
        assertEquals("true", call("BJCA.getCossApiInstance", "{\"appId\":\"app1\",\"servURL\":\"http://127.0.0.1:1\"}"));
        // Then each request is answered with the SDK's own result as JSON text.
        assertEquals(JSON.toJSONString(SignetCossApi.getCossApiInstance("app1", "http://127.0.0.1:1").cossGetUserList(host.app)),
                call("BJCA.cossGetUserList", args));
        for (String name : BJCA) {
            Object result = call("BJCA." + name, args);
            if (name.equals("setShowPrivacyMode")) {
                assertEquals(true, result);
            } else {
                assertFalse(name, JSON.parseObject((String) result).containsKey("code"));
            }
        }
    }

    @Test
    public void weChatMiniProgramAnswersFalseWithoutWeChat() {
        host = AppHost.launch();
        assertEquals(false, call("Wechat.openWXApp", "{\"userName\":\"gh_1\",\"path\":\"pages/index\"}"));
    }

    @Test
    public void shareInItemsAndScannerResultsReachDart() {
        host = AppHost.launch(new Intent("gzb.intent.SHARE_ACTION"));
        assertEquals("[]", sent("Share.onShareItems").get(0).get("shareItems"));

        MainActivity main = host.controller.get();
        shadowOf(main).callOnActivityResult(MainActivity.QR_CHANNEL_REQUEST_CODE, 1,
                new Intent().putExtra("extra_scanned_result", "gzb:join?id=7"));
        shadowOf(main).callOnActivityResult(MainActivity.QR_CHANNEL_REQUEST_CODE, 0, null);
        assertEquals("gzb:join?id=7", sent("QrCode.onScannedQrCodeResult").get(0).get("scannedResult"));
        assertEquals(1, sent("QrCode.closeScanncedQrCodePage").size());
    }

    @Test
    public void x5CoreThatFailsToLoadAsksDartForARestart() throws Exception {
        host = AppHost.launch();
        // The start installs the bundled core on a thread, then tries to load it 8 s later.
        for (int i = 0; i < 250 && sent("Gzb.showRestartAppTips").isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals(1, sent("Gzb.showRestartAppTips").size());
    }
}
