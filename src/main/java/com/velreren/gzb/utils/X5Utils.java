/*
 * Brings the QbSdk core up to CORE_VERSION, either by loading an installed core or by installing
 * one copied from a bundled asset. initializeLocalX5 compares the version stored through
 * LocalConfigs with CORE_VERSION. A lower value starts a thread that copies the asset to x5.apk
 * and installs it; after 8000 ms on the main thread it stores the new version and pre-initialises.
 * An equal or higher value re-enables a disabled shared core and pre-initialises at once.
 * Successful view initialisation on either path sets sInitState to INITIALIZED, while a failed
 * load resets the stored version to 0 on the direct path and calls showRestartAppTips on the
 * install path.
 */
package com.velreren.gzb.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.data.LocalConfigs;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class X5Utils
{
    /**
     * Stored versions below this value start a reinstall from assets.
     */
    private static final int CORE_VERSION = 46011;
    private static String TAG = "X5Utils";
    public static final int UNINIT = 0;
    public static final int INITIALIZING_SHARED_X5 = 1;
    public static final int INITIALIZING_LOCAL_X5 = 2;
    public static final int INITIALIZED = 3;

    public static int getInitState()
    {
        return sInitState;
    }

    /**
     * Declared volatile so a write made in a QbSdk callback is visible to getInitState on other
     * threads.
     */
    private static volatile int sInitState = 0;

    public static void initializeLocalX5(Context context, final QbSdk.PreInitCallback callback)
    {
        int localx5Version = LocalConfigs.getX5VersionCode(context);
        // A stored 0, written after a failed load or at the start of an install, falls below
        // CORE_VERSION and forces the install path.
        if (localx5Version < CORE_VERSION)
        {
            Log.i(TAG, "local x5 version is " + localx5Version + ", the newer version is " + CORE_VERSION + ", begin to upgrade");
            // Copy and install run on this new thread, which also reports a copy failure back; the
            // later load runs on the main looper.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    prepareAndInitX5(context, callback);
                }
            }, "Initialize X5 Thread").start();
        } else
        {
            Log.i(TAG, "local x5 is the newest version:" + CORE_VERSION + ", begin to load");
            // Loads on the caller's thread.
            loadX5Core(context, callback);
        }
    }

    public static class X5ExtractedEvent
    {

    }

    private static void loadX5Core(final Context context, final QbSdk.PreInitCallback callback)
    {
        Log.i(TAG, "loadX5Core");
        // preInit runs whatever setCoreEnable returns.
        setCoreEnable(context);
        QbSdk.preInit(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                if (callback != null)
                {
                    callback.onCoreInitFinished();
                }
            }

            @Override
            public void onViewInitFinished(boolean b) {
                Log.i(TAG, "onViewInitFinished:" + b);
                // The version reset and the INITIALIZED state happen whether or not a callback
                // was given.
                if (callback != null )
                {
                    callback.onViewInitFinished(b);
                }
                // Zeroing the stored version sends the next initializeLocalX5 down the install
                // path, and sInitState stays unchanged on failure.
                if (!b)
                {
                    Log.e(TAG, "load x5 core failed, set version to 0, reinstall in next time");
                    LocalConfigs.setX5VersionCode(context, 0);
                }else
                {
                    sInitState = INITIALIZED;
                }
            }
        });
    }

    private static boolean prepareAndInitX5(final Context context, final QbSdk.PreInitCallback callback) {
        Log.i(TAG, "prepareAndInitX5");
        // Kept in the app's private files directory and replaced on each install.
        File destFile = new File(context.getFilesDir(), "x5.apk");
        if (!prepareX5CoreFile(context, destFile))
        {
            if (callback != null)
            {
                // A failed copy is reported as a failed view init; nothing is installed or
                // scheduled, and the stored version is untouched.
                callback.onViewInitFinished(false);
            }
            return false;
        }
        // Zeroed before installing, so a process that dies before the delayed task runs will
        // reinstall on the next start.
        LocalConfigs.setX5VersionCode(context, 0);
        QbSdk.reset(context);
        QbSdk.installLocalTbsCore(context, CORE_VERSION, destFile.getAbsolutePath());
        Log.i(TAG, "prepareAndInitX5 finish");
        // 延迟写入内核版本号后再加载内核
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "update x5 core version to " + CORE_VERSION);
                // Written before preInit, so a failed load here keeps CORE_VERSION stored, and the
                // next start loads instead of reinstalling.
                LocalConfigs.setX5VersionCode(context, CORE_VERSION);
                Log.i(TAG, "delayed to load x5 core");
                QbSdk.preInit(context, new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                        if (callback != null) {
                            callback.onCoreInitFinished();
                        }
                    }

                    @Override
                    public void onViewInitFinished(boolean b) {
                        Log.i(TAG, "onViewInitFinished:" + b);
                        if (callback != null) {
                            callback.onViewInitFinished(b);
                        }
                        if (b) {
                            sInitState = INITIALIZED;
                        } else {
                            Log.i(TAG, "load x5 core failed, request restart app");
                            try
                            {
                                // Without a channel the failure is only logged, and errors while
                                // showing the tips are caught and logged too.
                                if (MethodChannelUtils.getGzbChannel() == null)
                                {
                                    Log.e(TAG, "oad x5 core failed: MethodChannelUtils.getGzbChannel() == null");
                                    return;
                                }
                                MethodChannelUtils.getGzbChannel().showRestartAppTips();
                            }catch (Exception e)
                            {
                                Log.i(TAG, "showRestartAppTips failed.", e);
                            }
                        }
                    }
                });
            }
        }, 8000);

        // True means only that the install ran and the load was scheduled; the load result arrives
        // through the callback.
        return true;
    }

    private static boolean prepareX5CoreFile(Context context, File destFile)
    {
        Log.i(TAG, "prepareX5CoreFile");
        try
        {
            // If the old file stays, the FileOutputStream in copyAssetFile truncates it.
            destFile.delete();
            String assetFile = "046307_x5_arm64.tbs";
            if (!copyAssetFile(context, assetFile, destFile.getAbsolutePath()))
            {
                Log.e(TAG, "can not copy x5 core file");
                return false;
            }
            Log.i(TAG, "prepareX5CoreFile successful, tbs file copied to " + destFile.getAbsolutePath());
            return true;
        } catch (Exception e)
        {
            Log.e(TAG, "can not prepare x5 core file.", e);
            return false;
        }
    }

    /**
     * Streams the asset in 1 KB chunks and returns true only once every byte is written. Any
     * exception returns false and may leave a partial dest file. Both streams are closed in
     * finally, with close errors ignored.
     */
    public static boolean copyAssetFile(Context context, String assetFileName, String dest) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetFileName);
            fileOutputStream = new FileOutputStream(new File(dest));
            byte[] buffer = new byte[1024];
            int cnt = 0;
            // read returns -1 at end of stream, and cnt limits each write to the bytes actually
            // read.
            while ((cnt = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, cnt);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copy asset file failed:" + e);
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clears a core_disabled=true flag in share/core_info under the QbSdk core folder. Returns
     * true when the folder, file or flag needs no change or the rewrite succeeds, and false for a
     * null core folder or any exception.
     */
    private static boolean setCoreEnable(Context context)
    {
        Log.i(TAG, "setCoreEnable");
        BufferedInputStream bufferedInputStream = null;
        try
        {
            File tbsCoreFolder = QbSdk.getTbsFolderDir(context);
            if (tbsCoreFolder == null)
            {
                Log.e(TAG, "setCoreEnable failed, tbsFolder is null");
                return false;
            }
            File shareFolder = new File(tbsCoreFolder, "share");
            if (!shareFolder.exists())
            {
                Log.i(TAG, "setCoreEnable no need to set core to enable, app_tbs/share folder not exist:" + shareFolder);
                return true;
            }
            File coreInfoFile = new File(shareFolder, "core_info");
            if (!coreInfoFile.exists())
            {
                Log.i(TAG, "setCoreEnable no need to set core to enable, core_info file not exist:" + coreInfoFile);
                return true;
            }

            bufferedInputStream = new BufferedInputStream(new FileInputStream(coreInfoFile));
            Properties coreInfos = new Properties();
            coreInfos.load(bufferedInputStream);
            String disabled = coreInfos.getProperty("core_disabled", "");
            // Only "true" in any letter case triggers a rewrite; a missing key reads as "" and is
            // left alone.
            if (!"true".equalsIgnoreCase(disabled))
            {
                Log.i(TAG, "setCoreEnable no need to set core to enable, the raw value is " + disabled);
                return true;
            }
            // Other properties are written back as loaded, and store also adds a timestamp comment
            // line.
            coreInfos.setProperty("core_disabled", "false");
            FileOutputStream fileOutputStream = new FileOutputStream(coreInfoFile);
            try
            {
                coreInfos.store(fileOutputStream, null);
                fileOutputStream.flush();
            } finally
            {
                // This stream closes in its own finally, while the input stream closes in the
                // outer one.
                fileOutputStream.close();
            }
            Log.i(TAG, "setCoreEnable reset core_disabled=false successful!");
            return true;
        }catch (Exception e)
        {
            Log.e(TAG, "setCoreEnable failed.", e);
        } finally
        {
            if (bufferedInputStream != null)
            {
                try
                {
                    bufferedInputStream.close();
                } catch (Exception ex)
                {
                    Log.e(TAG, "bufferedInputStream failed", ex);
                }
            }
        }
        // Reached only after an exception.
        return false;
    }
}
