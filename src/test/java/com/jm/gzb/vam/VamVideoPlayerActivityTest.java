package com.jm.gzb.vam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.velreren.gzb.R;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The video player page opened from Dart loads the URL and shows the buttons asked for. */
@RunWith(RobolectricTestRunner.class)
public class VamVideoPlayerActivityTest {

    @Test
    public void loadsTheUrlWithTheButtonsAsked() {
        AppHost host = AppHost.launch();
        assertEquals(true, AppHost.result(host.call("SystemChannel", "Route.openVamVideoPlayer",
                "{\"url\":\"http://127.0.0.1:8080/vam/live?id=3\",\"showMinButton\":false,\"showRecordButton\":false}")));
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        VamVideoPlayerActivity page = Robolectric.buildActivity(VamVideoPlayerActivity.class, intent).setup().get();
        AppHost.idle();
        // the X5 web view runs on the system web view while no X5 core is installed
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:8080/vam/live?id=3"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageClose).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imageMinimize).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recordBtn).getVisibility());
    }

    @Test
    public void closeWhileRecordingClosesThePage() {
        AppHost host = AppHost.launch();
        host.call("SystemChannel", "Route.openVamVideoPlayer", "{\"url\":\"http://127.0.0.1:8080/vam/live?id=3\"}");
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ActivityController<VamVideoPlayerActivity> controller = Robolectric.buildActivity(VamVideoPlayerActivity.class, intent).setup();
        VamVideoPlayerActivity page = controller.get();
        page.findViewById(R.id.recordBtn).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        page.findViewById(R.id.imageClose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page.isFinishing());
        controller.pause().stop();
        // Not turned into the floating window, which would first ask for the overlay permission.
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        }
    }
}
