package com.jm.gzb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.jm.gzb.R;
import com.jm.toolkit.manager.version.entity.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    private static VersionInfo version(String json) {
        return JSON.parseObject(json, VersionInfo.class, Feature.SupportNonPublicField);
    }

    @Test
    public void newerVersionShowsItsLogLines() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VersionManager.instance().showVersionAlertAndDownload(activity, version(
                "{\"newerVersion\":true,\"version\":\"2.1.0\",\"url\":\"http://127.0.0.1:9/gzb.apk\",\"extControl\":\"force\",\"versionLogs\":[\"fix a\",\"fix b\"]}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2.1.0", ((TextView) dialog.findViewById(R.id.version_text)).getText().toString());
        assertEquals("fix a\nfix b", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        assertEquals(activity.getString(R.string.about_us_update_need_to_download_updates),
                ((TextView) dialog.findViewById(R.id.force_tips)).getText().toString());
    }

    @Test
    public void failedDownloadLeavesAFailureNotification() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VersionManager.instance().showVersionAlertAndDownload(activity, version(
                "{\"newerVersion\":true,\"version\":\"2.1.0\",\"url\":\"not a url\",\"extControl\":\"force\",\"versionLogs\":[]}"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void currentVersionSaysNoUpdateIsNeeded() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VersionManager.instance().showVersionAlertAndDownload(activity, version("{\"newerVersion\":false}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_content)).getText().toString()
                .contains(activity.getString(R.string.about_us_update_no_need_update)));
    }
}
