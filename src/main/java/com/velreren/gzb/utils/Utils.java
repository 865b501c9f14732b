package com.velreren.gzb.utils;

import android.content.Context;

import com.jiahe.gzb.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * The whole asset file as UTF-8 text, or "" when it cannot be read.
     */
    public static String assetFile2Str(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "assetFile2Str() " + fileName + " e:" + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "close e:" + e.getMessage());
                }
            }
        }
    }
}
