package com.velreren.gzb.start;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's part of android-gif-drawable: its native GIF decoder
 * (libpl_droidsonroids_gif, behind GifInfoHandle) does not load on the JVM. Here the handle decodes
 * the GIF's first frame with the platform's bitmap decoder and shows it as a still frame.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class PlatformGifInfoHandle {
    private Bitmap frame;

    /** No native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        try (InputStream in = afd.createInputStream()) {
            open(BitmapFactory.decodeStream(in));
        }
    }

    @Implementation
    protected void __constructor__(String path) throws IOException {
        open(BitmapFactory.decodeFile(path));
    }

    private void open(Bitmap decoded) throws IOException {
        if (decoded == null) {
            throw new IOException("Not a GIF");
        }
        frame = decoded;
    }

    /** Draws the frame into the buffer; -1: no next frame to schedule. */
    @Implementation
    protected long renderFrame(Bitmap buffer) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        buffer.setPixels(pixels, 0, w, 0, 0, w, h);
        return -1;
    }

    @Implementation
    protected int getWidth() {
        return frame.getWidth();
    }

    @Implementation
    protected int getHeight() {
        return frame.getHeight();
    }

    @Implementation
    protected int getNumberOfFrames() {
        return 1;
    }

    @Implementation
    protected boolean isRecycled() {
        return frame == null;
    }

    @Implementation
    protected void recycle() {
        frame = null;
    }
}
