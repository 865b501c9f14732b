package com.jm.pushtoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ISyncAdapter;
import android.os.Bundle;
import android.os.IBinder;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jm.gzb.utils.DeviceIdUtil;
import com.jm.pushtoolkit.entity.PushToolkitConfig;
import com.jm.pushtoolkit.handler.PushMessageHandler;
import com.jm.pushtoolkit.server.LocalPushServer;
import com.jm.pushtoolkit.syncadapter.AccountHelper;
import com.jm.pushtoolkit.syncadapter.StubProvider;
import com.jm.pushtoolkit.syncadapter.SyncService;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.JSONRPC.entity.GetNodeServerResponse;
import com.velreren.gzb.start.AppHost;
import com.velreren.push_plugin.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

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
        // The device can play the message tone.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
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

    /** The server logs alice in, naming the push server (or none), and assigns her push token. */
    private void serverLogsIn(GetNodeServerResponse pushServer) throws Exception {
        JMToolkit.instance().getPrivacyManager().assignPushToken("tok-7");
        JMToolkit.instance().getLoginManager().loggedInByServer("alice@gzb", pushServer);
        // The app asks for the push token 500 ms after the login.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        deliver();
    }

    @Test
    public void theServersLoginOpensThePushConnectionWithTheUsersToken() throws Exception {
        server.setPushToken("tok-7");
        serverLogsIn(new GetNodeServerResponse(server.getHost(), server.getPort(), server.getHost(), server.getPort()));
        assertEquals("/jsonrpc", server.takeRequest(10000).getPath());
        assertEquals("/push?pushToken=tok-7&deviceToken=" + DeviceIdUtil.getDeviceId(host.app),
                server.takeRequest(10000).getPath());
        host.controller.pause().stop();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        server.send(message("n-1", 5));
        assertEquals(1, notifications().size());
    }

    @Test
    public void aLoginWithoutAPushServerOpensNoSocket() throws Exception {
        serverLogsIn(null);
        assertNull(server.takeRequest(1000));
    }

    @Test
    public void aRefusedTokenAsksDartForANewOne() throws Exception {
        signIn("tok-old");
        // The server closes the socket with 4401: no reconnect, the main process is told.
        DartMessenger.Call call = callToDart("updatePushToken");
        assertEquals("push_plugin", call.channel);
        assertTrue(com.jm.pushtoolkit.entity.LocalConfigs.isNeedRefreshToken(host.app));
    }

    private static String message(String id, long timestamp) {
        return "{\"notification\":{\"msgId\":\"" + id + "\",\"alert\":\"Bob: hi\",\"badge\":2,\"sound\":\"default\","
                + "\"fromId\":\"bob\",\"timestamp\":" + timestamp + ",\"extras\":{\"pid\":\"bob@gzb\",\"senderUserName\":\"Bob\"}}}";
    }

    /** The notifications shown once the main looper ran for a while (empty if none came). */
    private List<Notification> notifications() throws InterruptedException {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 30 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void aPushedMessageIsNotifiedOnlyOutsideTheAppAndItsTapOpensItInDart() throws Exception {
        signIn("tok-1");
        // While the user is in the app: no notification and no tone.
        server.send(message("n-1", 5));
        assertEquals("n-1", frame("ack").getJSONObject("extras").getString("reqId"));
        assertTrue(notifications().isEmpty());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        // The user leaves the app: the next message gives both.
        host.controller.pause().stop();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        server.send(message("n-2", 6));
        assertEquals("n-2", frame("ack").getJSONObject("extras").getString("reqId"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        // The lock screen shows the redacted public version, not the sender and message.
        assertEquals(Notification.VISIBILITY_PRIVATE, shown.get(0).visibility);
        // The tone and vibration each hold a wake lock while they wait to play.
        assertTrue(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag().startsWith("Gzb WakeLock for: "));
        // The tap reaches the running MainActivity, which hands the message to Dart.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertSame(host.controller.get(), host.startActivity(tap));
        DartMessenger.Call open = callToDart("Message.openMessage");
        assertNotNull(open);
        assertTrue(String.valueOf(open.arguments).contains("bob@gzb"));
        // Back in the app, the notifications are cleared.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void aMessageDuringACallThatDartReportedPlaysNoTone() throws Exception {
        signIn("tok-1");
        host.controller.pause().stop();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        host.call("push_plugin", "setIsOnCall", "{\"isOnCall\":true}");
        server.send(message("n-1", 5));
        assertEquals(1, notifications().size());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        host.call("push_plugin", "setIsOnCall", "{\"isOnCall\":false}");
        server.send(message("n-2", 6));
        for (int i = 0; i < 30 && ShadowPowerManager.getLatestWakeLock() == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag().startsWith("Gzb WakeLock for: "));
    }

    @Test
    public void aMessageToneThatCannotBePreparedIsSkipped() throws Exception {
        android.net.Uri alert = android.net.Uri.parse("android.resource://" + host.app.getPackageName() + "/" + com.velreren.push_plugin.R.raw.alert);
        org.robolectric.shadows.ShadowMediaPlayer.addException(
                org.robolectric.shadows.util.DataSource.toDataSource(host.app, alert), new java.io.IOException("cannot decode"));
        signIn("tok-1");
        host.controller.pause().stop();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        server.send(message("n-1", 5));
        // The tone is skipped; the main thread goes on and shows the notification.
        assertEquals(1, notifications().size());
    }

    /** Waits for the connection to come up (or go down), running the main looper meanwhile. */
    private void awaitConnected(boolean connected) throws InterruptedException {
        for (int i = 0; i < 200 && push.get().isConnected() != connected; i++) {
            AppHost.idle();
            Thread.sleep(50);
        }
        assertEquals(connected, push.get().isConnected());
    }

    @Test
    @Config(instrumentedPackages = "com.jm.pushtoolkit.policy") // the policy reads the test's clock
    public void theHeartbeatAlarmPingsTheServerAndIsArmedAgain() throws Exception {
        signIn("tok-1");
        // Once connected, the policy arms the alarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (int i = 0; i < 200 && (alarm = alarms.peekNextScheduledAlarm()) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("com.wake.push", shadowOf(alarm.operation).getSavedIntent().getAction());
        ShadowLooper.idleMainLooper(240, java.util.concurrent.TimeUnit.SECONDS);
        // The alarm's broadcast reaches PushReceiver, which hands it to the service as a heartbeat.
        alarms.fireAlarm(alarm);
        AppHost.idle();
        deliver();
        assertNotNull(frame("ping"));
        // The pong re-arms the alarm one interval later.
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (int i = 0; i < 100 && ((next = alarms.peekNextScheduledAlarm()) == null || next == alarm); i++) {
            Thread.sleep(50);
        }
        assertTrue(next.triggerAtTime >= alarm.triggerAtTime + 240000);
    }

    @Test
    public void theScheduledJobSyncAndUnlockWakeTheServiceWhichReconnects() throws Exception {
        signIn("tok-1");
        awaitConnected(true);
        server.takeRequest(10000);
        server.takeRequest(10000);
        // 4400: the service does not reconnect by itself.
        server.close(4400, "bye");
        awaitConnected(false);

        JobScheduler jobs = (JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(1);
        assertEquals(PushScheduleService.class.getName(), job.getService().getClassName());
        Robolectric.buildService(PushScheduleService.class).create().get().onStartJob(null);
        deliver();
        assertEquals("/jsonrpc", server.takeRequest(10000).getPath());
        assertTrue(server.takeRequest(10000).getPath().startsWith("/push?pushToken=tok-1"));
        awaitConnected(true);

        // The periodic sync of the account that PushService added runs SyncAdapter through SyncService.
        assertNotNull(host.app.getPackageManager().resolveContentProvider(StubProvider.AUTHORITY, 0));
        Account account = AccountHelper.getAccount(host.app);
        assertEquals(300, android.content.ContentResolver.getPeriodicSyncs(account, StubProvider.AUTHORITY).get(0).period);
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent());
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID); // the system's sync manager calls it
        ISyncAdapter.Stub.asInterface(binder).startSync(null, StubProvider.AUTHORITY, account, new Bundle());
        Intent woken = null;
        for (int i = 0; i < 100 && (woken = shadowOf(host.app).getNextStartedService()) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(PushService.class.getName(), woken.getComponent().getClassName());

        // Unlocking the screen wakes it with keep-alive.
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle();
        woken = shadowOf(host.app).getNextStartedService();
        assertTrue(woken.getBooleanExtra(PushService.PUSH_EXECUTE_KEEP_ALIVE_EXTRA, false));
    }

    @Test
    public void pushedEventsReachDart() throws Exception {
        signIn("tok-1");
        server.send("{\"message\":{\"type\":\"callStopEvent\",\"msgId\":\"m-2\",\"extras\":{\"callId\":\"c-1\"}}}");
        server.send("{\"message\":{\"type\":\"urgentNotice\",\"msgId\":\"m-3\"}}");
        server.send("{\"message\":{\"type\":\"awakenNotice\",\"msgId\":\"m-4\"}}");
        server.send("{\"message\":{\"type\":\"blackBox\",\"msgId\":\"m-5\",\"extras\":{\"uploadDir\":\"/logs/a\"}}}");
        java.util.Map<?, ?> stop = (java.util.Map<?, ?>) callToDart("callStopEvent").arguments;
        assertEquals("c-1", stop.get("callId"));
        assertEquals(0, stop.get("callType"));
        assertNotNull(callToDart("urgentNoticeEvent"));
        assertNotNull(callToDart("awakenNoticeEvent"));
        assertEquals("/logs/a", ((java.util.Map<?, ?>) callToDart("blackBoxEvent").arguments).get("uploadDir"));
    }

    @Test
    public void aConflictClearsTheTokenAndTellsDart() throws Exception {
        signIn("tok-1");
        awaitConnected(true);
        server.close(4409, "signed in elsewhere");
        assertEquals("push_plugin", callToDart("conflictEvent").channel);
        assertEquals("", com.jm.pushtoolkit.entity.PushConfigs.getPushToken(host.app, "alice@gzb").getToken());
    }
}
