package com.velreren.push_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.pushtoolkit.entity.LocalConfigs;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
