package com.jm.gzb.base;

import com.velreren.gzb.system.AppDirectory;

public class PATHConstant {

    /**
     * Folder for scratch files such as scaled images; the app's temp directory.
     */
    public static final String TEMP_FILES_PATH = AppDirectory.getTempDirectory().getAbsolutePath();
}
