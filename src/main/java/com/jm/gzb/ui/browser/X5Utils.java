/*
 * Starts the X5 web engine from QbSdk on a background thread, first unpacking a core bundled in
 * the app's assets when no version is recorded or the caller forces the local copy. Extraction
 * fills an app_tbs directory, records a version in preferences and writes a core_info file, and
 * only then is initX5Environment called. initState tracks progress and is read through
 * getInitState.
 */
package com.jm.gzb.ui.browser;

import android.content.Context;
import android.content.SharedPreferences;

import com.jm.gzb.utils.VersionUtils;
import com.jm.toolkit.Log;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class X5Utils {
    private static String TAG = "X5Utils";

    private static String PREF = "tbs_download_config";
    private static String PREF_KEY_VERSION = "app_versioncode";
    private static String PREF_KEY_NEED_DOWNLOAD = "tbs_needdownload";

    public static final int UNINIT = 0;
    public static final int INITIALIZING_SHARED_X5 = 1;
    public static final int INITIALIZING_LOCAL_X5 = 2;
    public static final int INITIALIZED = 3;
    /**
     * Written only by the initialisation thread; volatile makes each write visible to readers. It
     * is never reset, so a false view result leaves it in an INITIALIZING state.
     */
    private static volatile int initState = UNINIT;

    public static class X5ExtractedEvent {
    }

    /**
     * onLocalX5Extracted fires only on the extraction branch, after core_info is written and
     * before initX5Environment runs.
     */
    public interface InitializeX5Callback extends QbSdk.PreInitCallback {
        void onLocalX5Extracted();
    }

    public static int getInitState() {
        return initState;
    }

    /**
     * Returns at once; each call starts its own thread, and nothing here checks initState first.
     */
    public static void initializeX5(final Context context, final boolean forceUserLocal, final InitializeX5Callback callback) {
        Log.i(TAG, "initializeX5 forceUserLocal:" + forceUserLocal);
        // X5 初始化放到新线程执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mode 0 is MODE_PRIVATE. A version of 0, the default when the key is absent,
                // means no extraction yet: on first launch ver is 0 so extraction runs; later ver
                // is 20020 and, unless forceUserLocal is true, the shared branch skips the files.
                SharedPreferences preferences = context.getSharedPreferences(PREF, 0);
                int ver = preferences.getInt(PREF_KEY_VERSION, 0);
                if (ver != 0 && !forceUserLocal) {
                    initState = INITIALIZING_SHARED_X5;
                } else {
                    initState = INITIALIZING_LOCAL_X5;
                    Log.i(TAG, "x5 core is not extracted, try to extract...");
                    // Both steps return a boolean that is not checked, so the callback and
                    // initialisation follow even if extraction failed.
                    extractX5Files(context);
                    createCoreInfo(context);
                    if (callback != null) {
                        callback.onLocalX5Extracted();
                    }
                }

                Log.i(TAG, "begin initX5Environment");

                QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                        if (callback != null) {
                            callback.onCoreInitFinished();
                        }
                    }

                    @Override
                    public void onViewInitFinished(boolean b) {
                        if (callback != null) {
                            callback.onViewInitFinished(b);
                        }
                        // Only a true result moves the state to INITIALIZED.
                        if (b) {
                            initState = INITIALIZED;
                        }
                    }
                });
            }
        }, "Initialize X5 Thread").start();
    }

    /**
     * 将 tbs x5 内核解压到特定的目录
     */
    public static boolean extractX5Files(Context context) {
        Log.i(TAG, "extractX5Files begin");

        try {
            // app_tbs sits beside the files directory; mkdir's result is ignored since the folder
            // may already exist.
            File fileRoot = new File(context.getFilesDir().getParent(), "app_tbs");
            fileRoot.mkdir();

            unZipAssetsFolder(context,"app_tbs.zip", fileRoot.getAbsolutePath());

            SharedPreferences preferences = context.getSharedPreferences(PREF, 0);
            SharedPreferences.Editor editor = preferences.edit();
            // This non-zero version is what sends later calls down the shared branch. It is
            // written only when the unzip did not throw.
            editor.putInt(PREF_KEY_VERSION, 20020);
            editor.putBoolean(PREF_KEY_NEED_DOWNLOAD, false);
            editor.apply();

            Log.i(TAG, "extractX5Files successful");
            return true;
        } catch (Exception e) {
            // On failure, entries already written stay on disk and the preferences are left
            // unchanged.
            Log.e(TAG, "unzip file failed.", e);
            return false;
        }
    }

    /**
     * Exceptions reach the caller after both streams are closed by the finally blocks.
     */
    public static void unZipAssetsFolder(Context context, String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(context.getAssets().open(zipFileString));
        try {
        ZipEntry zipEntry;
        String szName;

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            // Directory entry names end in a slash, which is cut off: "core_share/" becomes
            // "core_share".
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName);
                folder.mkdirs();
            } else {
                File file = new File(outPathString + File.separator + szName);
                if (file.exists()) {
                    Log.i(TAG, "delete existed file:" + file.getAbsolutePath());
                    file.delete();
                }
                Log.i(TAG, "create the file:" + outPathString + File.separator + szName);
                // Parents are made here too, since a file entry can come before its directory
                // entry or have none.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                try {
                // 读取（字节）字节到缓冲区
                int len;
                // 创建缓冲区
                byte[] buffer = new byte[1024];
                // read returns bytes of the current entry only and -1 at its end, so each loop
                // copies one file.
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            inZip.close();
        }
    }

    /**
     * Writes key=value lines naming this package, its version code and a core path under
     * app_tbs/core_share; it logs any exception and returns false.
     */
    private static boolean createCoreInfo(Context context) {
        try {
            File coreShareDir = new File(context.getFilesDir().getParent(), "app_tbs/share");
            coreShareDir.mkdirs();

            String coreInfoMessage = "#Sat Oct 23 09:57:21 GMT+08:00 2021\n" +
                    "core_packagename=" + context.getPackageName() + "\n" +
                    "app_version=" + VersionUtils.getAppVersionCode(context) + "\n" +
                    "core_disabled=false\n" +
                    "core_version=45714\n" +
                    "core_path=" + context.getFilesDir().getParent() + "/app_tbs/core_share\n";
            File coreInfo = new File(coreShareDir, "core_info");
            if (coreInfo.exists()) {
                Log.i(TAG, "delete existed file:" + coreInfo.getAbsolutePath());
                coreInfo.delete();
            }
            Log.i(TAG, "write info to core_info:\n" + coreInfoMessage);
            FileOutputStream out = new FileOutputStream(coreInfo);
            try {
                out.write(coreInfoMessage.getBytes());
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createCoreInfo failed", e);
            return false;
        }
    }
}
