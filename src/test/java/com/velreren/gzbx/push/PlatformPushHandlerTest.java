package com.velreren.gzbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velreren.gzb.start.AppHost;
import com.velreren.gzbx.channel.ChannelAsynResult;
import com.velreren.gzbx.channel.ChannelErrorResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** Vendor registration as the gzbx channel would call it, on devices without the vendor's push service. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPushHandlerTest {

    /** The value "setup" answers later, on the main looper. */
    private static Map<?, ?> setup(PlatformPushHandler handler) throws InterruptedException {
        final Object[] answer = new Object[1];
        Map<String, Object> args = new HashMap<>();
        args.put("uid", "u1");
        args.put("deviceId", "d1");
        assertTrue(handler.handle("setup", args, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { }
            public void notImplemented() { }
        }) instanceof ChannelAsynResult);
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        return (Map<?, ?>) answer[0];
    }

    @Test
    public void eachBrandRegistersWithItsVendorAndGetsNoToken() throws Exception {
        AppHost host = AppHost.launch();
        // brand, then the error code its vendor gives (null: Xiaomi sets its alias locally).
        Object[][] cases = {{"Xiaomi", null}, {"HUAWEI", 1}, {"HONOR", 1}, {"vivo", 101}, {"OPPO", -1}};
        for (Object[] c : cases) {
            ShadowBuild.setManufacturer((String) c[0]);
            ShadowBuild.setBrand((String) c[0]);
            PlatformPushHandler handler = new PlatformPushHandler(host.app);
            handler.handle("initialize", null, null);
            AppHost.idle();
            Map<?, ?> answer = setup(handler);
            assertEquals("setup", answer.get("fun"));
            if (c[1] == null) {
                JSONObject result = JSON.parseObject((String) answer.get("result"));
                assertEquals("XIAOMI", result.getString("brand"));
                assertEquals("u1d1", result.getString("token"));
            } else {
                assertEquals(c[0] + ": " + answer, c[1], JSON.parseObject((String) answer.get("error")).get("code"));
            }
        }
    }

    @Test
    public void setBadgerCountNeedsACount() {
        AppHost host = AppHost.launch();
        PlatformPushHandler handler = new PlatformPushHandler(host.app);
        Map<String, Object> args = new HashMap<>();
        args.put("count", 3);
        assertEquals(null, handler.handle("setBadgerCount", args, null).toChannelResultMap().get("error"));
        assertTrue(handler.handle("setBadgerCount", new HashMap<>(), null) instanceof ChannelErrorResult);
    }
}
