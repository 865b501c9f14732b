package com.velreren.gzb.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** QR decoding of an image file (GzbChannel's QrCode.scanQrCodeFromImage). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String[] outcome = new String[1];

    private final QRCodeUtils.AnalyzeCallback callback = new QRCodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            outcome[0] = "ok:" + result;
        }

        @Override
        public void onAnalyzeFailed() {
            outcome[0] = "failed";
        }
    };

    private String writePng(Bitmap bitmap) throws Exception {
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return file.getAbsolutePath();
    }

    @Test
    public void decodesTheTextOfAQrCodePng() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/join?id=42",
                BarcodeFormat.QR_CODE, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        QRCodeUtils.analyzeBitmap(writePng(bitmap), callback);

        assertEquals("ok:https://example.org/join?id=42", outcome[0]);
    }

    @Test
    public void reportsFailureForAnImageWithoutCode() throws Exception {
        Bitmap blank = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        QRCodeUtils.analyzeBitmap(writePng(blank), callback);

        assertEquals("failed", outcome[0]);
    }
}
