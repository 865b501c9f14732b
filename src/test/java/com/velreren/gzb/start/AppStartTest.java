package com.velreren.gzb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velreren.gzb.GzbFlutterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as on a device, and each of its five channels answers Dart. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndTheFiveChannelsAnswer() {
        AppHost host = AppHost.launch();
        assertTrue(host.app instanceof GzbFlutterApplication);
        assertNotNull(GzbFlutterApplication.getFlutterEngine().getDartExecutor().getEntrypoint());

        assertEquals("report one.pdf", AppHost.result(host.call("UtilsChannel", "RegExp.getFileName",
                "{\"url\":\"http://127.0.0.1/f/report%20one.pdf\",\"contentType\":\"\",\"disposition\":\"\"}")));
        assertEquals("Android 15", AppHost.result(host.call("SystemChannel", "System.getPlatformVersion", "{}")));
        assertTrue(((String) AppHost.result(host.call("GzbChannel", "Gzb.getConfigs", "{}"))).contains("\"innerIP\":\"127.0.0.1\""));
        assertEquals("success", host.call("MediaChannel", "Media.getSystemAlert", "{}").getKind());
        // DeviceChannel answers "" for a method it doesn't know.
        assertEquals("", AppHost.result(host.call("DeviceChannel", "Device.unknown", "{}")));
    }
}
