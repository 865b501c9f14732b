/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource by keeping one byte per pixel in row-major
 * order, which the decoder reads through getMatrix and getRow.
 */
package com.velreren.gzb.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

class BitmapLuminanceSource extends LuminanceSource {

    private byte bitmapPixels[];

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int localLenght = bitmap.getWidth() * bitmap.getHeight();
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];

        this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
        for (int i = 0; i < localLenght; i++) {
            // The cast keeps the low 8 bits of each ARGB int, the blue channel.
            this.bitmapPixels[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return bitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Row y starts at offset y * width; row must hold at least width bytes.
        System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
