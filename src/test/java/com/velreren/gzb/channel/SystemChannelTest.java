package com.velreren.gzb.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Environment;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.jm.gzb.vam.VamVideoPlayerActivity;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.office.OpenOfficeActivity;
import com.velreren.gzb.phonesetting.NotificationSettingActivity;
import com.velreren.gzb.phonesetting.PhoneSettingActivity;
import com.velreren.gzb.qrcode.ScannerActivity;
import com.velreren.gzb.service.ForegroundService;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;

/** SystemChannel's jobs, each called from Dart on the started app. */
@RunWith(RobolectricTestRunner.class)
public class SystemChannelTest {

    private static Object call(AppHost host, String method, String args) {
        return AppHost.result(host.call("SystemChannel", method, args));
    }

    private static Intent started(AppHost host) {
        return shadowOf(host.app).getNextStartedActivity();
    }

    private static boolean sentToDart(AppHost host, String method) {
        for (DartMessenger.Call c : host.callsToDart()) {
            if (c.channel.equals("SystemChannel") && c.method.equals(method)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void routesStartTheirScreens() {
        AppHost host = AppHost.launch();
        assertEquals(true, call(host, "Route.openScannerPage", "{}"));
        Intent scanner = started(host);
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("android", scanner.getStringExtra("clientType"));
        assertEquals(2, shadowOf(host.controller.get()).getNextStartedActivityForResult().requestCode);

        call(host, "Route.openOfficePage", "{\"path\":\"/sdcard/a.docx\"}");
        Intent office = started(host);
        assertEquals(OpenOfficeActivity.class.getName(), office.getComponent().getClassName());
        assertEquals("/sdcard/a.docx", office.getStringExtra("filePath"));
        // an empty path opens nothing
        assertEquals(true, call(host, "Route.openOfficePage", "{\"path\":\"\"}"));
        assertEquals(null, started(host));

        call(host, "Route.openPhoneSetting", "{}");
        assertEquals(PhoneSettingActivity.class.getName(), started(host).getComponent().getClassName());
        call(host, "Route.openNotificationSetting", "{}");
        assertEquals(NotificationSettingActivity.class.getName(), started(host).getComponent().getClassName());

        call(host, "Route.openVamVideoPlayer", "{\"url\":\"http://127.0.0.1/v\",\"showMinButton\":false}");
        Intent vam = started(host);
        assertEquals(VamVideoPlayerActivity.class.getName(), vam.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v", vam.getStringExtra("PARAMS"));
        assertFalse(vam.getBooleanExtra("SHOW_MIN_BTN", true));
        assertTrue(vam.getBooleanExtra("SHOW_CLOSE_BTN", false));
    }

    @Test
    public void bringsMainActivityToTopAndGoesHome() {
        AppHost host = AppHost.launch();
        assertEquals(true, call(host, "Route.bringMainActivityToTop", "{}"));
        Intent top = started(host);
        assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        assertEquals(true, call(host, "Route.openDesktop", "{}"));
        assertTrue(started(host).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void deviceAndRomFactsFollowTheBuild() {
        ShadowBuild.setBrand("HUAWEI");
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setModel("ELS-AN00");
        AppHost host = AppHost.launch();
        assertEquals(true, call(host, "System.isHuawei", "{}"));
        assertEquals(false, call(host, "System.isXiaomi", "{}"));
        assertEquals(false, call(host, "System.isOppo", "{}"));
        assertEquals(false, call(host, "System.isVivo", "{}"));
        assertEquals("huawei", JSON.parseObject((String) call(host, "System.getRomInfo", "{}")).getString("name"));
        assertEquals("ELS-AN00", JSON.parseObject((String) call(host, "System.getDeviceInfo", "{}")).getString("model"));
        assertEquals("Android 15", call(host, "System.getPlatformVersion", "{}"));
    }

    @Test
    public void diskSpaceInMegabytes() {
        String external = Environment.getExternalStorageDirectory().getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4096-byte blocks: 2560 blocks are 10 MB, 512 available blocks are 2 MB
        ShadowStatFs.registerStats(external, 2560, 512, 512);
        ShadowStatFs.registerStats("/data/other", 2560, 256, 256);
        AppHost host = AppHost.launch();
        assertEquals(10.0, (Double) call(host, "System.getTotalDiskSpace", "{}"), 0.001);
        assertEquals(2.0, (Double) call(host, "System.getFreeDiskSpace", "{}"), 0.001);
        assertEquals(1.0, (Double) call(host, "System.getFreeDiskSpace", "{\"path\":\"/data/other\"}"), 0.001);
    }

    @Test
    public void backgroundStateAndRestart() {
        AppHost host = AppHost.launch();
        assertEquals(false, call(host, "System.isBackground", "{}"));
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                host.app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(info));
        assertEquals(true, call(host, "System.isBackground", "{}"));

        assertEquals(true, call(host, "System.restartApp", "{}"));
        Intent launch = started(host);
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(host.controller.get().isFinishing());
    }

    @Test
    public void windowFlagsNotchDensityAndWakeLock() {
        AppHost host = AppHost.launch();
        int flags;
        call(host, "System.setStatusBarHidden", "{\"hidden\":true}");
        call(host, "System.showWhenLock", "{\"show\":true}");
        flags = host.controller.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        call(host, "System.setStatusBarHidden", "{\"hidden\":false}");
        call(host, "System.showWhenLock", "{}");
        flags = host.controller.get().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        assertEquals(false, call(host, "System.isNotch", "{}"));
        assertEquals(android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi,
                call(host, "System.getOsDensityDpi", "{}"));

        // the proximity sensor turns the screen off while something is near
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        assertEquals(true, call(host, "System.wakeLock", "{\"lock\":true}"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertFalse(lock.isHeld());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        call(host, "System.wakeLock", "{\"lock\":false}");
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void microphoneInUseAndClock() {
        AppHost host = AppHost.launch();
        assertEquals("", call(host, "System.getActiveRecordingConfigurations", "{}"));
        AudioManager am = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        AudioRecordingConfiguration config = shadowOf(am).createActiveRecordingConfiguration(
                7, MediaRecorder.AudioSource.VOICE_COMMUNICATION, "other.app");
        shadowOf(am).setActiveRecordingConfigurations(List.of(config), true);
        Map<?, ?> json = JSON.parseObject((String) call(host, "System.getActiveRecordingConfigurations", "{}"));
        assertEquals(1, ((List<?>) json.get("result")).size());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(SystemClock.elapsedRealtime() * 1000, ((Number) call(host, "System.elapsedRealtime", "{}")).longValue());
    }

    @Test
    public void keepAliveServiceStartsAndStops() {
        AppHost host = AppHost.launch();
        assertEquals(true, call(host, "Service.startForegroundService", "{}"));
        assertEquals(ForegroundService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertEquals(true, call(host, "Service.stopForegroundService", "{}"));
        assertEquals(ForegroundService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void openActionViewHandsTheUrlOn() {
        AppHost host = AppHost.launch();
        assertEquals(true, call(host, "Intent.openActionView", "{\"url\":\"https://example.org/a?b=1\"}"));
        Intent view = started(host);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a?b=1", view.getDataString());
        assertEquals(false, call(host, "Intent.openActionView", "{\"url\":\"\"}"));
        // a name without a namespace answers ""
        assertEquals("", call(host, "openActionView", "{}"));
    }

    @Test
    public void volumeKeysAndDestroyReachDart() {
        AppHost host = AppHost.launch();
        MainActivity activity = host.controller.get();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(sentToDart(host, "KeyEvent.onVolumeUp"));
        assertTrue(sentToDart(host, "KeyEvent.onVolumeDown"));
        assertFalse(sentToDart(host, "Route.onMainActivityDestroy"));
        host.controller.pause().stop().destroy();
        assertTrue(sentToDart(host, "Route.onMainActivityDestroy"));
    }
}
