/*
 * Reads a media file's tracks with MediaExtractor and returns the MIME type of its video track. It
 * returns an empty string when no video track exists, when the file cannot be opened, or on
 * devices below Android 10 (Q).
 */
package com.velreren.gzb.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.jiahe.gzb.logger.Log;

import java.io.IOException;

public class MediaUtils {

    public static final String TAG = "MediaUtils";

    /**
     * 获取编码格式, 需要Android 10
     * @param path 源文件路径
     */
    public static String getVideoCodecFormat(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int count = extractor.getTrackCount();
            // 只提取视频轨道数据
            MediaFormat mediaFormat = null;
            // The loop does not break, so with several video tracks the last one's format wins.
            for (int i = 0; i < count; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    mediaFormat = extractor.getTrackFormat(i);
                }
            }
            if (mediaFormat == null) {
                Log.d(TAG, "getMediaFormat() mediaFormat == null");
            } else {
                Log.d(TAG, "getMediaFormat() mediaFormat:" + mediaFormat.toString());
                // On devices below Q a found video track still falls through to the empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return mediaFormat.getString(MediaFormat.KEY_MIME);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return, so the extractor is always released.
            extractor.release();
        }
        return "";
    }
}
