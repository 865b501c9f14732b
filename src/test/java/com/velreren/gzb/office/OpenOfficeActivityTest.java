package com.velreren.gzb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.velreren.gzb.R;
import com.velreren.gzb.base.GzbToolbar;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The office document page opened from Dart; the reader stand-in has no licence. */
@RunWith(RobolectricTestRunner.class)
public class OpenOfficeActivityTest {

    private static OpenOfficeActivity open(AppHost host, String path) {
        // the device's shared storage
        ShadowEnvironment.addExternalDir("sdcard");
        assertEquals(true, AppHost.result(host.call("SystemChannel", "Route.openOfficePage", "{\"path\":\"" + path + "\"}")));
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        return Robolectric.buildActivity(OpenOfficeActivity.class, intent).setup().get();
    }

    /** Sets whether the user has granted the app all-files access. */
    private static void allFilesAccess(AppHost host, int mode) {
        AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                host.app.getPackageName(), mode);
    }

    @Test
    public void showsTheFileNameAndTheReadersRefusal() {
        AppHost host = AppHost.launch();
        // the user has granted all-files access
        allFilesAccess(host, AppOpsManager.MODE_ALLOWED);
        OpenOfficeActivity page = open(host, "/sdcard/Documents/plan.docx");
        assertTrue(!page.isFinishing());
        GzbToolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals("plan.docx", toolbar.getTextLeftAction().getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_view_error).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressLoading).getVisibility());
    }

    @Test
    public void withoutAllFilesAccessItAsksForItAndCloses() {
        AppHost host = AppHost.launch();
        allFilesAccess(host, AppOpsManager.MODE_ERRORED);
        OpenOfficeActivity page = open(host, "/sdcard/Documents/plan.docx");
        assertTrue(page.isFinishing());
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void storageGrantedInTheDialogOpensWithoutTheRestrictionToast() {
        AppHost host = AppHost.launch();
        allFilesAccess(host, AppOpsManager.MODE_ALLOWED);
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OpenOfficeActivity page = open(host, "/sdcard/Documents/plan.docx");
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // the user grants read and write; the system's dialog grants nothing else
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            results[i] = permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_view_error).getVisibility());

        // an interrupted request answers with no results: the page stays and tells of the restriction
        page.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("权限受限，请开启以确保正常使用。", ShadowToast.getTextOfLatestToast());
    }
}
