package com.velreren.jmrtc_flutter_plugin.utils;

import org.webrtc.EglBase;

/**
 * One root EGL context for the process, shared by all renderers.
 */
public class EglUtils {
    private static EglBase rootEglBase;

    public static synchronized EglBase.Context getRootEglBaseContext() {
        if (rootEglBase == null) {
            rootEglBase = EglBase.create();
        }
        return rootEglBase.getEglBaseContext();
    }
}
