package com.velreren.gzb.system;

import java.io.File;

/**
 * The app's working folders. The application sets the root (its external files directory) at
 * start; each getter returns a sub folder of it, made on first use.
 */
public class AppDirectory {

    private static String sExternalDirectory;

    public static void setExternalDirectory(String externalDirectory) {
        sExternalDirectory = externalDirectory;
    }

    public static File getMediaDirectory() {
        return getDirectory("media");
    }

    public static File getTempDirectory() {
        return getDirectory("temp");
    }

    public static File getFileDirectory() {
        return getDirectory("file");
    }

    public static File getImageDirectory() {
        return getDirectory("image");
    }

    public static File getVoiceDirectory() {
        return getDirectory("voice");
    }

    private static File getDirectory(String name) {
        File dir = new File(sExternalDirectory, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
