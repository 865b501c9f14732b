package com.velreren.gzb.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.velreren.gzb.share.model.ShareItem;
import com.velreren.gzb.share.model.ShareItemType;
import com.velreren.gzb.system.AppDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Content shared into the app (kept until Dart reads and clears it), and sharing the app's own
 * files to other apps through the system share sheet.
 */
public class ShareMsgUtils {

    /** Action MainActivity is started with once shared items are ready. */
    public static final String SHARE_ACTION = "gzb.intent.SHARE_ACTION";
    /** Extras set when the app shares its own file, so its share screen can take the path as is. */
    public static final String EXTRA_SHARE_FROM_GZB = "gzb.intent.extra.SHARE_FROM_GZB";
    public static final String EXTRA_SHARE_RAW_PATH = "gzb.intent.extra.SHARE_RAW_PATH";

    private static final List<ShareItem> sShareItems = new ArrayList<>();
    /** The file last put in the share sheet by this app: the only raw path its share screen takes. */
    private static volatile String sOwnSharePath;

    public interface CopyCallBack {
        /** Called after each file with the counts so far. */
        void onCopy(int successNum, int failNum);
    }

    public static synchronized List<ShareItem> getShareItems() {
        return new ArrayList<>(sShareItems);
    }

    public static synchronized void addShareItem(ShareItem item) {
        sShareItems.add(item);
    }

    public static synchronized void clearShareContent() {
        sShareItems.clear();
    }

    /**
     * The ShareItemType index of a SEND intent: its stream's type, else text when it carries text.
     */
    public static int getShareMsgType(Context context, Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            return getShareMsgType(context, uri);
        }
        if (!TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
            return ShareItemType.text.index;
        }
        return ShareItemType.unknown.index;
    }

    /**
     * The ShareItemType index of a content or file uri, from its MIME type.
     */
    public static int getShareMsgType(Context context, Uri uri) {
        String mime = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mime = context.getContentResolver().getType(uri);
        }
        if (mime == null) {
            mime = getMimeType(uri.getLastPathSegment());
        }
        if (mime.startsWith("image/")) {
            return ShareItemType.image.index;
        } else if (mime.startsWith("video/")) {
            return ShareItemType.video.index;
        } else if (mime.equalsIgnoreCase("text/x-vcard") || mime.equalsIgnoreCase("text/vcard")) {
            return ShareItemType.vcard.index;
        }
        return ShareItemType.file.index;
    }

    /**
     * Copies each uri's content into the app's file folder. The result holds one path per uri, in
     * order, with null where the copy failed; it is empty when nothing could be copied.
     */
    public static String[] copyFileFromUri(Context context, CopyCallBack callBack, Uri... uris) {
        String[] paths = new String[uris.length];
        int success = 0;
        int fail = 0;
        File dir = new File(AppDirectory.getFileDirectory(), "share");
        dir.mkdirs();
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            try {
                File target = uniqueFile(dir, getDisplayName(context, uri));
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                paths[i] = target.getAbsolutePath();
                success++;
            } catch (Exception e) {
                fail++;
            }
            if (callBack != null) {
                callBack.onCopy(success, fail);
            }
        }
        return success == 0 ? new String[0] : paths;
    }

    /** True for the path of the file this app itself last shared. */
    public static boolean isOwnSharePath(String path) {
        return path != null && path.equals(sOwnSharePath);
    }

    public static void shareFileToOtherApps(Activity activity, String path) {
        File file = new File(path);
        share(activity, file, getMimeType(file.getName()));
    }

    public static void shareImageToOtherApps(Activity activity, String path) {
        share(activity, new File(path), "image/*");
    }

    private static void share(Activity activity, File file, String mime) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(EXTRA_SHARE_FROM_GZB, true);
        intent.putExtra(EXTRA_SHARE_RAW_PATH, file.getAbsolutePath());
        sOwnSharePath = file.getAbsolutePath();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    private static String getMimeType(String name) {
        String mime = null;
        if (name != null && name.lastIndexOf('.') >= 0) {
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mime == null ? "*/*" : mime;
    }

    private static String getDisplayName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                // falls back to the last path segment
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "share_" + System.currentTimeMillis();
        }
        return new File(name).getName();
    }

    /** name, or name(1), name(2)... when a file of that name is already there */
    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file;
    }

    /**
     * Shares to other apps (WeChat, mail, ...) through the system share sheet.
     */
    public static class PlatformAppsSharer {
        private final Activity mActivity;

        public PlatformAppsSharer(Activity activity) {
            mActivity = activity;
        }

        public void shareTextToOtherApps(String text) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(EXTRA_SHARE_FROM_GZB, true);
            mActivity.startActivity(Intent.createChooser(intent, null));
        }

        public void shareImageToOtherApps(String path) {
            ShareMsgUtils.shareImageToOtherApps(mActivity, path);
        }
    }
}
