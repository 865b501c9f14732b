package com.velreren.gzb.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.jiahe.gzb.logger.Log;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;
import java.util.Locale;

/**
 * Opens local documents: inside the app with the TBS file reader, or in another app through the
 * app's FileProvider (authority: package name + ".fileprovider").
 */
public class FileManageUtils {
    private static final String TAG = "FileManageUtils";

    /**
     * True when the file exists and the TBS reader can show its type.
     */
    public static boolean isSupportX5OpenFile(Context activity, File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        return TbsFileInterfaceImpl.canOpenFileExt(getExtension(file));
    }

    /**
     * Lets the user pick another app to view the file. False when the file is missing or no app
     * can be started.
     */
    public static boolean openFileByTypeOnThirdApp(Context activity, File file) {
        if (activity == null || file == null || !file.isFile()) {
            return false;
        }
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, file.getName()));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "openFileByTypeOnThirdApp() e:" + e.getMessage());
            return false;
        }
    }

    private static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file));
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    /**
     * The MIME type from the file name's extension, e.g. "video/mp4"; any type when unknown.
     */
    public static String getMIMEType(File file) {
        return getMimeType(file);
    }

    public static boolean isAudioFileType(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /**
     * Views the file in the app's TBS reader when it can show the type, else in another app.
     */
    public static boolean openFileByType(Context activity, File file) {
        if (isSupportX5OpenFile(activity, file)) {
            com.velreren.gzb.office.OpenOfficeActivity.startActivity(activity, file.getAbsolutePath());
            return true;
        }
        return openFileByTypeOnThirdApp(activity, file);
    }
}
