package com.velreren.gzb.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velreren.gzb.start.AppHost;
import com.velreren.gzb.utils.ShareMsgUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;

/** Items shared into the app reach Dart through MainActivity, and Dart reads and clears them over Ipc. */
@RunWith(RobolectricTestRunner.class)
public class ActionSendActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // the storage permission the user grants on the share screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        ShareMsgUtils.clearShareContent();
    }

    private Uri file(String name, String content) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    /** Runs the share screen on the intent and returns the intent it opens MainActivity with. */
    private static Intent share(Intent send) throws InterruptedException {
        ActionSendActivity activity = Robolectric.buildActivity(ActionSendActivity.class, send).setup().get();
        for (int i = 0; i < 250; i++) {
            AppHost.idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                assertTrue(activity.isFinishing());
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("MainActivity not opened");
    }

    private static JSONArray sharedToDart(AppHost host) {
        for (DartMessenger.Call call : host.callsToDart()) {
            if (call.method.equals("Share.onShareItems")) {
                return JSON.parseArray((String) ((Map<?, ?>) call.arguments).get("shareItems"));
            }
        }
        throw new AssertionError("no Share.onShareItems");
    }

    @Test
    public void textImageAndSeveralFilesReachDart() throws Exception {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        Intent opened = share(text);
        assertEquals(ShareMsgUtils.SHARE_ACTION, opened.getAction());
        AppHost host = AppHost.launch(opened);
        JSONArray items = sharedToDart(host);
        assertEquals(1, items.size());
        assertEquals(1, items.getJSONObject(0).getIntValue("shareType"));
        assertEquals("hello", items.getJSONObject(0).getString("shareContent"));
        host.call("SystemChannel", "Ipc.clearIpcItems", "{}");

        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, file("photo.png", "png bytes"));
        share(image);
        items = JSON.parseArray((String) AppHost.result(host.call("SystemChannel", "Ipc.getIpcItems", "{}")));
        assertEquals(1, items.size());
        assertEquals(2, items.getJSONObject(0).getIntValue("shareType"));
        assertEquals("png bytes", new String(Files.readAllBytes(
                new File(items.getJSONObject(0).getString("shareContent")).toPath()), StandardCharsets.UTF_8));
        host.call("SystemChannel", "Ipc.clearIpcItems", "{}");

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(file("a.pdf", "one"));
        uris.add(file("b.png", "two"));
        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share(several);
        items = JSON.parseArray((String) AppHost.result(host.call("SystemChannel", "Ipc.getIpcItems", "{}")));
        assertEquals(2, items.size());
        assertEquals(4, items.getJSONObject(0).getIntValue("shareType"));
        assertEquals(2, items.getJSONObject(1).getIntValue("shareType"));
        assertTrue(items.getJSONObject(0).getString("shareContent").endsWith("a.pdf"));

        assertEquals(true, AppHost.result(host.call("SystemChannel", "Ipc.clearIpcItems", "{}")));
        assertEquals("[]", AppHost.result(host.call("SystemChannel", "Ipc.getIpcItems", "{}")));
    }

    @Test
    public void aShareWhileTheAppRunsReachesItOnce() throws Exception {
        AppHost host = AppHost.launch();
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        assertSame(host.controller.get(), host.startActivity(share(text)));
        int shares = 0;
        for (DartMessenger.Call call : host.callsToDart()) {
            shares += call.method.equals("Share.onShareItems") ? 1 : 0;
        }
        assertEquals(1, shares);
        // The engine and its channels stay up for Dart's next call.
        assertEquals(true, AppHost.result(host.call("SystemChannel", "Ipc.clearIpcItems", "{}")));
    }

    @Test
    public void moreThanNineFilesAreRefused() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            uris.add(file(i + ".png", "x"));
        }
        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        ActionSendActivity activity = Robolectric.buildActivity(ActionSendActivity.class, several).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(0, ShareMsgUtils.getShareItems().size());
    }

    @Test
    public void ownFileSharedBackArrivesOnce() throws Exception {
        AppHost host = AppHost.launch();
        File file = new File(host.app.getFilesDir(), "report.pdf");
        Files.write(file.toPath(), new byte[]{1, 2});
        host.call("GzbChannel", "Share.shareFileToOtherApps", "{\"path\":\"" + file + "\"}");
        // The user picks this app in the chooser.
        Intent chooser = shadowOf(host.controller.get()).getNextStartedActivity();
        share(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CopyShareContentThread")) {
                t.join(5000);
            }
        }
        AppHost.idle();
        JSONArray items = JSON.parseArray((String) AppHost.result(host.call("SystemChannel", "Ipc.getIpcItems", "{}")));
        assertEquals(1, items.size());
        assertEquals(file.getAbsolutePath(), items.getJSONObject(0).getString("shareContent"));
    }
}
