/*
 * Writes an optional bitmap into a new temporary JPEG, turns a file into a content URI through
 * FileProvider, and asks the media scanner to index a path.
 */
package com.jm.gzb.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velreren.gzb.system.AppDirectory;
import com.velreren.gzb.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraTools {
    public static File createImageFile(Bitmap bitmap) throws IOException {
        // Create an image file name
        String imageFileName = BitmapUtils.getPhotoFileName();
        File storageDir = AppDirectory.getTempDirectory();
        // createTempFile inserts a generated string between the prefix and ".jpg", so repeated
        // calls give distinct files, and it throws IllegalArgumentException for a prefix shorter
        // than three characters.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // A null bitmap leaves the file empty; otherwise it holds the bitmap at JPEG quality 100.
        if (bitmap != null) {
            FileOutputStream fos = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        return image;
    }

    public static Uri getUriByPhotoFile(Context context, File photoFile) {
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths cover the file.
        Uri photoUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                photoFile
        );
        return photoUri;
    }

    public static void galleryAddPic(Context context, String patch) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(patch);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
