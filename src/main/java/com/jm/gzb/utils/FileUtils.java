package com.jm.gzb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static final Pattern INCREMENT = Pattern.compile("^(.*)\\((\\d+)\\)$");

    /**
     * "a.txt" becomes "a(1).txt", "a(1).txt" becomes "a(2).txt".
     */
    public static String renameIncrementFilename(String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        Matcher m = INCREMENT.matcher(base);
        if (m.matches()) {
            return m.group(1) + "(" + (Long.parseLong(m.group(2)) + 1) + ")" + ext;
        }
        return base + "(1)" + ext;
    }

    /**
     * Makes the image visible in the gallery: copied into MediaStore on Android Q and later,
     * announced to the media scanner before.
     */
    public static void addFileToGallery(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            values.put(MediaStore.Images.Media.MIME_TYPE, mime == null ? "image/jpeg" : mime);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                int n;
                while (out != null && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                context.getContentResolver().delete(uri, null, null);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(intent);
        }
    }

    /**
     * A byte count for display: "512 B", "1.5 KB", "2.0 MB", "1.2 GB".
     */
    public static String convertSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.ROOT, "%.1f %s", value, units[unit]);
    }

    /**
     * The icon of the file's type: the drawable named "gzb_file_" + its extension (e.g.
     * gzb_file_pdf) where the app has one, else defaultResId.
     */
    public static int matchFileIconID(Context context, String fileName, int defaultResId) {
        if (fileName == null) {
            return defaultResId;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return defaultResId;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
        int id = context.getResources().getIdentifier("gzb_file_" + ext, "drawable", context.getPackageName());
        return id == 0 ? defaultResId : id;
    }
}
