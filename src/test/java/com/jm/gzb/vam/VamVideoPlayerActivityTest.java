package com.jm.gzb.vam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velreren.gzb.R;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
