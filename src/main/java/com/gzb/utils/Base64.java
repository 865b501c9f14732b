package com.gzb.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * Throws IOException for text that is not Base64.
     */
    public static byte[] decode(String source) throws IOException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encodeFromFile(String filename) throws IOException {
        return encodeBytes(Files.readAllBytes(new File(filename).toPath()));
    }
}
