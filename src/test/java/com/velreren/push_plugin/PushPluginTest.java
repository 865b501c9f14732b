package com.velreren.push_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.pushtoolkit.entity.LocalConfigs;
import com.jm.pushtoolkit.utils.GzbNotificationUtil;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Dart asks the push plugin for the vendor push config, and confirms the token it set. */
@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {

    @Test
    public void aXiaomiDeviceReportsItsAliasAndAConfirmedConfigStopsTheRefresh() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        AppHost host = AppHost.launch();
        JSONObject config = JSON.parseObject((String) (
                host.call("push_plugin", "getConfig", "{\"jid\":\"alice@gzb\",\"deviceId\":\"d1\"}").getValue()));
        assertEquals("d1", config.getString("deviceId"));
        assertEquals("alice@gzbd1", config.getJSONObject("xmPush").getString("alias"));
        assertEquals("[\"gzbPush\",\"xmPush\"]", config.getJSONObject("common").getJSONArray("messagePushServices").toJSONString());
        // A new vendor config asks the server to refresh the token.
        assertTrue(config.getJSONObject("gzbPush").getBooleanValue("refreshToken"));

        host.call("push_plugin", "onSetPushTokenSuccessful", "{}");
        assertEquals(config.getJSONObject("xmPush").toJSONString(),
                JSON.parseObject(LocalConfigs.getPlatformPushConfig(host.app)).toJSONString());
    }

    @Test
    public void otherDevicesGetOwnPushOnly() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        AppHost host = AppHost.launch();
        JSONObject config = JSON.parseObject((String) (
                host.call("push_plugin", "getConfig", "{\"jid\":\"alice@gzb\",\"deviceId\":\"d1\"}").getValue()));
        assertEquals("[\"gzbPush\"]", config.getJSONObject("common").getJSONArray("notificationPushServices").toJSONString());
        assertEquals(null, config.get("xmPush"));
    }

    @Test
    public void vendorsWithoutTheirServiceGiveNoToken() {
        AppHost host = AppHost.launch();
        // Without HMS Core the token request fails: own push only.
        String[][] cases = {{"HUAWEI", null, null}, {"vivo", "vPush", null}, {"OPPO", "oPush", "registrationId"}};
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            ShadowBuild.setBrand(c[0]);
            JSONObject config = JSON.parseObject((String) (
                    host.call("push_plugin", "getConfig", "{\"jid\":\"alice@gzb\",\"deviceId\":\"d1\"}").getValue()));
            assertEquals(c[1] == null ? "[\"gzbPush\"]" : "[\"gzbPush\",\"" + c[1] + "\"]",
                    config.getJSONObject("common").getJSONArray("messagePushServices").toJSONString());
            if (c[1] == null) {
                assertEquals(null, config.get("hwPush"));
            } else if (c[2] != null) {
                assertEquals(null, config.getJSONObject(c[1]).get(c[2]));
            } else {
                // vivo binds no alias, yet the alias the app asked for is sent.
                assertEquals("alice@gzbd1", config.getJSONObject(c[1]).getString("alias"));
            }
        }
    }

    @Test
    public void callAndUrgentNotificationsShowAndStop() {
        AppHost host = AppHost.launch();
        host.call("push_plugin", "startCallNotification", "{\"callerTitle\":\"Vic is calling\",\"callType\":0}");
        Intent start = shadowOf(host.app).getNextStartedService();
        IncomingCallForegroundService service = Robolectric.buildService(IncomingCallForegroundService.class, start)
                .create().startCommand(0, 1).get();
        Notification call = shadowOf(service).getLastForegroundNotification();
        android.view.View shown = call.contentView.apply(host.app, null);
        assertEquals("Vic is calling", ((android.widget.TextView) shown.findViewById(R.id.textContent)).getText().toString());
        Intent fullScreen = shadowOf(call.fullScreenIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertTrue(fullScreen.getBooleanExtra("StartupForIncomingCall", false));
        host.call("push_plugin", "stopCallNotification", "{}");
        assertEquals(IncomingCallForegroundService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The user extra names the activity the notices open; a broken one keeps the previous.
        host.call("push_plugin", "setUserExtra", "{\"userExtra\":\"{\\\"mainActivityClassName\\\":\\\"com.jm.gzb.Other\\\"}\"}");
        host.call("push_plugin", "setUserExtra", "{\"userExtra\":\"{broken\"}");
        host.call("push_plugin", "startUrgentNotification", "{\"callerTitle\":\"Evacuate floor 3\"}");
        int urgent = GzbNotificationUtil.NOTIFICATION_ID_URGENT_NOTICE;
        assertEquals("com.jm.gzb.Other",
                shadowOf(shadowOf(nm).getNotification(urgent).contentIntent).getSavedIntent().getComponent().getClassName());
        host.call("push_plugin", "stopUrgentNotification", "{}");
        assertEquals(null, shadowOf(nm).getNotification(urgent));
    }
}
