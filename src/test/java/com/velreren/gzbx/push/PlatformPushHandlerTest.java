package com.velreren.gzbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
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

    /** The value "setup" answers later, on the main looper, on a device of this brand. */
    private static Map<?, ?> setup(AppHost host, String brand) throws InterruptedException {
        ShadowBuild.setManufacturer(brand);
        ShadowBuild.setBrand(brand);
        PlatformPushHandler handler = new PlatformPushHandler(host.app);
        handler.handle("initialize", null, null);
        AppHost.idle();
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
        assertEquals("setup", ((Map<?, ?>) answer[0]).get("fun"));
        return (Map<?, ?>) answer[0];
    }

    private static JSONObject setupError(AppHost host, String brand) throws InterruptedException {
        return JSON.parseObject((String) setup(host, brand).get("error"));
    }

    @Test
    public void eachBrandRegistersWithItsVendor() throws Exception {
        AppHost host = AppHost.launch();
        // Xiaomi: the alias is set locally and answered at once.
        JSONObject xiaomi = JSON.parseObject((String) setup(host, "Xiaomi").get("result"));
        assertEquals("XIAOMI", xiaomi.getString("brand"));
        assertEquals("u1d1", xiaomi.getString("token"));
        // vivo refuses to turn push on: the handler reports its own failure with vivo's state.
        assertEquals("turnOnPush failed", setupError(host, "vivo").getString("message"));
        // A Huawei device asks HMS for a token without checking HMS first; HMS's failure is passed on.
        ApiException hms = assertThrows(ApiException.class, () -> HmsInstanceId.getInstance(host.app).getToken("", "HCM"));
        JSONObject huawei = setupError(host, "HUAWEI");
        assertEquals(hms.getStatusCode(), huawei.getIntValue("code"));
        assertEquals(hms.getMessage(), huawei.getString("message"));
        // An OPPO device without the Heytap service and without HMS: no vendor fits.
        JSONObject oppo = setupError(host, "OPPO");
        assertEquals(PlatformPushHandler.ERR_NOT_SUPPORTED, oppo.getIntValue("code"));
        assertEquals("Platform not supported", oppo.getString("message"));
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
