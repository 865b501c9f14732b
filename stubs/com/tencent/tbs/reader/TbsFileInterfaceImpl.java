// Stand-in for the Tencent TBS file-reader SDK (outside code, not served): a document renderer that
// has no licence here, so its engine never initialises and it opens no file.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class TbsFileInterfaceImpl {

    /** Action reported to initEngineAsync's callback when initialisation ends; args 0 = success. */
    public static final int ACTION_INIT_ENGINE = 7002;
    /** Error code: the engine is not licensed and not loaded. */
    public static final int ERROR_NOT_LICENSED = -1;

    private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();
    private static String sLicenseKey;

    private TbsFileInterfaceImpl() {
    }

    public static TbsFileInterfaceImpl getInstance() {
        return INSTANCE;
    }

    public static void setLicenseKey(String licenseKey) {
        sLicenseKey = licenseKey;
    }

    /** Always false: no renderer engine exists here. */
    public static boolean isEngineLoaded() {
        return false;
    }

    /** Refuses: answers ACTION_INIT_ENGINE with ERROR_NOT_LICENSED on the main thread. */
    public static void initEngineAsync(Context context, final ITbsReaderCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallBackAction(ACTION_INIT_ENGINE, ERROR_NOT_LICENSED, "no licensed reader engine (key set: " + (sLicenseKey != null) + ")");
            }
        });
    }

    /** No file type can be opened while the engine is not loaded. */
    public static boolean canOpenFileExt(String ext) {
        return isEngineLoaded();
    }

    /** Opens nothing and returns ERROR_NOT_LICENSED. */
    public int openFileReader(Context context, Bundle bundle, ITbsReaderCallback callback, FrameLayout container) {
        return ERROR_NOT_LICENSED;
    }

    public void closeFileReader() {
    }
}
