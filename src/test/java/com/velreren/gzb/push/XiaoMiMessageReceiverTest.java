package com.velreren.gzb.push;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velreren.gzb.start.AppHost;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartMessenger;

/** A tap on a Xiaomi notification opens the app, which hands the message to Dart. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiMessageReceiverTest {

    @Test
    public void aClickOpensTheMessageInDart() {
        AppHost host = AppHost.launch();
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("x-1");
        message.setContent("{\"pid\":\"bob@gzb\"}");
        message.setDescription("Bob: hi");
        new XiaoMiMessageReceiver().onNotificationMessageClicked(host.app, message);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertSame(host.controller.get(), host.startActivity(started));
        AppHost.idle();
        boolean opened = false;
        for (DartMessenger.Call call : host.callsToDart()) {
            opened |= "Message.openMessage".equals(call.method) && String.valueOf(call.arguments).contains("bob@gzb");
        }
        assertTrue(opened);
    }
}
