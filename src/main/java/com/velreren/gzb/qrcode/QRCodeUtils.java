/*
 * Decodes a QR code from an image file by trying several downsampled decodes of the file, smallest
 * bitmap first, until ZXing reads one. It then reports the text and the bitmap that worked, or a
 * failure, through AnalyzeCallback on the calling thread.
 */
package com.velreren.gzb.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class QRCodeUtils {

    private static final String TAG = "QRCodeUtils";

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    public static final String LAYOUT_ID = "layout_id";
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";

    public interface AnalyzeCallback {

        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    public static void analyzeBitmap(final String path, final AnalyzeCallback analyzeCallback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 先获取原大小
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // The shorter side from the bounds-only decode above is divided by each target size in the
        // queue to get a sample factor, clamped to at least 1. For a 1000x800 image, 800 divided
        // by 250 to 500 gives 3, 2, 2, 2, 1, 1.
        int sampleSize = (int) (options.outHeight > options.outWidth ? options.outWidth
                : options.outHeight);
        int[] queue = new int[]{250, 300, 350, 400, 450, 500};
        ArrayList<Integer> sampleSizeQueue = new ArrayList<>();
        for (int i = 0; i < queue.length; i++) {
            int s = sampleSize / queue[i];
            if (s <= 0) {
                s = 1;
            }
            sampleSizeQueue.add(s);
        }

        Log.i(TAG, "begin analyzeBitmap");

        int lastSimpleSize = 0;
        for (Iterator<Integer> iterator = sampleSizeQueue.iterator(); iterator.hasNext(); ) {
            int ss = iterator.next();
            options.inSampleSize = ss; // 设置缩放比例
            // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
            if (lastSimpleSize != options.inSampleSize) {
                lastSimpleSize = options.inSampleSize;
            } else {
                continue;
            }
            Bitmap mBitmap;
            try {
                // A null bitmap from a failed decode makes the luminance source throw, which is
                // caught below as one failed attempt.
                mBitmap = BitmapFactory.decodeFile(path, options);
                QRCodeReader reader = new QRCodeReader();
                Hashtable<DecodeHintType, Object> hs = new Hashtable<>(2);
                hs.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                hs.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
                Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(mBitmap))), hs);
                // outWidth and outHeight now give the size of the downsampled bitmap.
                Log.i(TAG, "simple:" + options.inSampleSize + " w:" + options.outWidth + " h:" + options.outHeight + " ok");
                if (analyzeCallback != null) {
                    analyzeCallback.onAnalyzeSuccess(mBitmap, result.getText());
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "simple:" + options.inSampleSize + " w:" + options.outWidth + " h:" + options.outHeight + " failed");
            }
        }
        // Reached only when every distinct factor failed.
        if (analyzeCallback != null) {
            analyzeCallback.onAnalyzeFailed();
        }
    }
}
