package com.velreren.gzb.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.velreren.gzb.service.GzbNativeLocationService;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.dart.DartMessenger;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockResponse;

/** GzbChannel's Location.* jobs from the start, with fixes from the host's location manager. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    private AppHost host;

    private Object call(String method, String json) {
        return AppHost.result(host.call("GzbChannel", method, json));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> locationsSent() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DartMessenger.Call c : host.callsToDart()) {
            if (c.method.equals("Location.onLocation")) {
                list.add((Map<String, Object>) c.arguments);
            }
        }
        return list;
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.FUSED_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void oneFixIsSentToDartAndDisabledLocationAnswers202() {
        host = AppHost.launch();
        locationManager().setProviderEnabled(LocationManager.FUSED_PROVIDER, true);
        assertEquals(true, call("Location.initialize", "{}"));
        assertEquals(true, call("Location.startLocationOnly", "{\"id\":\"a\",\"coorType\":\"WGS84\"}"));
        locationManager().simulateLocation(fix(31.2, 121.5));
        AppHost.idle();
        assertEquals(31.2, (Double) locationsSent().get(0).get("latitude"), 1e-9);
        assertEquals(true, call("Location.stopLocationOnly", "{\"id\":\"a\"}"));

        // No fix within 10 s: the last fix answers.
        assertEquals(true, call("Location.startLocationOnly", "{\"id\":\"b\"}"));
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(121.5, (Double) locationsSent().get(1).get("longitude"), 1e-9);

        locationManager().setLocationEnabled(false);
        assertEquals(true, call("Location.startLocationOnly", "{\"id\":\"c\"}"));
        List<Map<String, Object>> sent = locationsSent();
        assertEquals(202, sent.get(sent.size() - 1).get("errorCode"));
    }

    @Test
    public void uploadServicePostsTheLocationToTheNamedServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            host = AppHost.launch();
            locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager().simulateLocation(LocationManager.GPS_PROVIDER, fix(22.5, 114.1));
            assertEquals(false, call("Location.isLocationServiceRunning", "{}"));
            assertEquals(true, call("Location.startLocationAndUpload", "{\"nodeServerResponseJSON\":\""
                    + server.url("/rpc") + "\",\"token\":\"t1\",\"userId\":\"u1\",\"appId\":\"app1\",\"interval\":60000}"));
            Intent start = shadowOf(host.app).getNextStartedService();
            ServiceController<GzbNativeLocationService> service =
                    Robolectric.buildService(GzbNativeLocationService.class, start).create().startCommand(0, 1);
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            String body = request.getBody().readUtf8();
            assertEquals("/rpc", request.getPath());
            assertTrue(body, body.contains("reportCallbackEvent") && body.contains("\"t1\"") && body.contains("22.5"));

            assertEquals(true, call("Location.stopLocationAndUpload", "{\"stopAppId\":\"app1\"}"));
            service.withIntent(shadowOf(host.app).getNextStartedService()).startCommand(0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            server.shutdown();
        }
    }
}
