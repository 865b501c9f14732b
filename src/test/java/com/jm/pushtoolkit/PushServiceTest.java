package com.jm.pushtoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jm.pushtoolkit.entity.PushToolkitConfig;
import com.jm.pushtoolkit.handler.PushMessageHandler;
import com.jm.pushtoolkit.server.LocalPushServer;
import com.velreren.gzb.start.AppHost;
import com.velreren.push_plugin.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import io.flutter.embedding.engine.dart.DartMessenger;

import okhttp3.mockwebserver.RecordedRequest;

/** The push connection, started through JMPushToolkit as a caller would, against the local push server. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private LocalPushServer server;
    private AppHost host;
    private ServiceController<PushService> push;

    @Before
    public void setUp() throws Exception {
        host = AppHost.launch();
        server = new LocalPushServer();
        server.setPushToken("tok-1");
        server.start();
        // Android binds the push handler to the main process's CoreService.
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create();
        Intent bind = new Intent(host.app, CoreService.class);
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(host.app, CoreService.class), core.get().onBind(bind));
        push = Robolectric.buildService(PushService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        push.destroy();
        server.shutdown();
    }

    /** The next frame of this type the client sent. */
    private JSONObject frame(String type) throws InterruptedException {
        JSONObject frame;
        while ((frame = server.takeFrame(10000)) != null) {
            if (frame.getJSONObject("message") != null && type.equals(frame.getJSONObject("message").getString("type"))) {
                return frame.getJSONObject("message");
            }
        }
        return null;
    }

    /** The app's calls to Dart of this method, once the main looper ran what was posted to it. */
    private DartMessenger.Call callToDart(String method) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AppHost.idle();
            for (DartMessenger.Call call : host.callsToDart()) {
                if (method.equals(call.method)) {
                    return call;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Hands the toolkit's startService intents to the push service, as Android would. */
    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
                push.withIntent(intent).startCommand(0, 1);
            }
        }
        // The service connects 500 ms after a command.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void signIn(String token) throws Exception {
        PushToolkitConfig config = new PushToolkitConfig();
        config.setDeviceToken("dev-1");
        config.setLogDir(System.getProperty("java.io.tmpdir"));
        config.setPushHandlerClassName(PushMessageHandler.class.getName());
        JMPushToolkit toolkit = JMPushToolkit.instance();
        toolkit.initialize(host.app, config);
        toolkit.setPushToken(host.app, "alice@gzb", token, 1);
        toolkit.start(host.app, server.getHost(), server.getPort(), server.getHost(), server.getPort());
        deliver();
    }

    @Test
    public void connectsWithTheTokenAcksFramesAndPings() throws Exception {
        signIn("tok-1");
        RecordedRequest rpc = server.takeRequest(10000);
        assertEquals("/jsonrpc", rpc.getPath());
        assertTrue(rpc.getBody().clone().readUtf8().contains("utils.client.getServerAddrConfig"));
        RecordedRequest upgrade = server.takeRequest(10000);
        assertEquals("/push?pushToken=tok-1&deviceToken=dev-1", upgrade.getPath());

        server.send("{\"message\":{\"type\":\"callEvent\",\"msgId\":\"m-1\",\"extras\":{\"callId\":\"c-1\","
                + "\"caller\":\"bob@gzb\",\"senderUserName\":\"Bob\",\"alert\":\"Bob calls\"}}}");
        JSONObject ack = frame("ack");
        assertEquals("m-1", ack.getJSONObject("extras").getString("reqId"));
        // The call reaches Dart on the push plugin's channel, through CoreService.
        DartMessenger.Call call = callToDart("callEvent");
        assertEquals("push_plugin", call.channel);
        assertEquals("c-1", ((java.util.Map<?, ?>) call.arguments).get("callId"));
        assertEquals("Bob", ((java.util.Map<?, ?>) call.arguments).get("callerName"));

        ((PushService) push.get()).sendPing();
        assertNotNull(frame("ping"));
    }

    @Test
    public void aRefusedTokenAsksDartForANewOne() throws Exception {
        signIn("tok-old");
        // The server closes the socket with 4401: no reconnect, the main process is told.
        DartMessenger.Call call = callToDart("updatePushToken");
        assertEquals("push_plugin", call.channel);
        assertTrue(com.jm.pushtoolkit.entity.LocalConfigs.isNeedRefreshToken(host.app));
    }

    @Test
    public void aPushedMessageIsNotifiedAndItsTapOpensItInDart() throws Exception {
        host.controller.pause().stop();
        // The device can play the message tone.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        signIn("tok-1");
        server.send("{\"notification\":{\"msgId\":\"n-1\",\"alert\":\"Bob: hi\",\"badge\":2,\"sound\":\"default\","
                + "\"fromId\":\"bob\",\"timestamp\":5,\"extras\":{\"pid\":\"bob@gzb\",\"senderUserName\":\"Bob\"}}}");
        assertEquals("n-1", frame("ack").getJSONObject("extras").getString("reqId"));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            List<Notification> all = shadowOf(nm).getAllNotifications();
            shown = all.isEmpty() ? null : all.get(0);
            Thread.sleep(20);
        }
        assertNotNull(shown);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        host.controller.newIntent(tap);
        DartMessenger.Call open = callToDart("Message.openMessage");
        assertNotNull(open);
        assertTrue(String.valueOf(open.arguments).contains("bob@gzb"));
    }
}
