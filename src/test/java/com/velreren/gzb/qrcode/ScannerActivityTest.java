package com.velreren.gzb.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velreren.gzb.R;
import com.velreren.gzb.start.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;

/** The QR scanner opened from Dart: camera preview, a QR code picked from the gallery, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static DartMessenger.Call lastGzbCall(AppHost host) {
        DartMessenger.Call last = null;
        for (DartMessenger.Call call : host.callsToDart()) {
            if (call.channel.equals("GzbChannel") && call.method.startsWith("QrCode.")) {
                last = call;
            }
        }
        return last;
    }

    private static ShadowActivity.IntentForResult openScanner(AppHost host) {
        assertEquals(true, AppHost.result(host.call("SystemChannel", "Route.openScannerPage", "{}")));
        return shadowOf(host.controller.get()).getNextStartedActivityForResult();
    }

    private String qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile("qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void previewsTheCameraAndReturnsAPickedQrCodeToDart() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        AppHost host = AppHost.launch();
        ShadowActivity.IntentForResult request = openScanner(host);
        assertEquals(2, request.requestCode);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, request.intent).setup().get();

        SurfaceView preview = scanner.findViewById(R.id.capture_preview);
        scanner.surfaceCreated(preview.getHolder());
        // the camera opened and previews, with no error dialog
        java.lang.reflect.Field manager = ScannerActivity.class.getDeclaredField("cameraManager");
        manager.setAccessible(true);
        assertTrue(((com.velreren.gzb.qrcode.zxing.camera.CameraManager) manager.get(scanner)).isOpen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        scanner.findViewById(R.id.text_select_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(qrPng("https://example.org/join?id=7")))));
        for (int i = 0; i < 200 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        assertTrue(scanner.isFinishing());
        assertEquals(ScannerActivity.SCANNED_RESULT_CODE, shadowOf(scanner).getResultCode());

        shadowOf(host.controller.get()).receiveResult(request.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        DartMessenger.Call call = lastGzbCall(host);
        assertEquals("QrCode.onScannedQrCodeResult", call.method);
        assertEquals("https://example.org/join?id=7", ((Map<?, ?>) call.arguments).get("scannedResult"));
    }

    @Test
    public void backClosesTheDartPage() {
        AppHost host = AppHost.launch();
        ShadowActivity.IntentForResult request = openScanner(host);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, request.intent).setup().get();
        scanner.findViewById(R.id.image_back).performClick();
        assertTrue(scanner.isFinishing());
        shadowOf(host.controller.get()).receiveResult(request.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        assertEquals("QrCode.closeScanncedQrCodePage", lastGzbCall(host).method);
    }
}
