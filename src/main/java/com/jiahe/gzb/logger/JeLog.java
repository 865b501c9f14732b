package com.jiahe.gzb.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file logger behind the app's loggers. Lines are buffered until JNI_fflush (the name is kept
 * from its native predecessor). Nothing is written before init.
 */
public class JeLog {

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static Writer writer;

    /** Appends to dir/fileName from now on; an earlier file is flushed and closed. */
    public static synchronized void init(String dir, String fileName) throws IOException {
        close();
        File folder = new File(dir);
        folder.mkdirs();
        writer = new BufferedWriter(new FileWriter(new File(folder, fileName), true));
    }

    static synchronized void write(char level, String tag, String msg, Throwable tr) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(TIME.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
            if (tr != null) {
                StringWriter trace = new StringWriter();
                tr.printStackTrace(new PrintWriter(trace));
                writer.write(trace.toString());
            }
        } catch (IOException e) {
            android.util.Log.e("JeLog", "write failed", e);
        }
    }

    public static synchronized void JNI_fflush() {
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
        } catch (IOException e) {
            android.util.Log.e("JeLog", "flush failed", e);
        }
    }

    private static void close() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            android.util.Log.e("JeLog", "close failed", e);
        }
        writer = null;
    }
}
