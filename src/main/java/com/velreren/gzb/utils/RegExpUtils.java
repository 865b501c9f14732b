/*
 * Derives a download's file name from its URL, Content-Type and Content-Disposition values. The
 * charset comes from the Content-Type. The name is taken from Content-Disposition, where a
 * filename*= parameter overrides filename=, and URL-decoded with the chosen charset. When that
 * yields nothing, the last path segment of the URL is decoded as UTF-8. Any exception is logged,
 * and whatever name was assigned before it is returned.
 */
package com.velreren.gzb.utils;

import android.text.TextUtils;

import com.jiahe.gzb.logger.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtils {

    public static String TAG = "RegExpUtils";
    /**
     * Captures the value after charset=, optionally quoted, up to whitespace, ';' or a quote; e.g.
     * "text/html; charset=utf-8" gives "utf-8", later upper-cased to "UTF-8".
     */
    private final static Pattern charsetPattern = Pattern.compile(
            "(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
    /**
     * Matches the charset'language'value form: group 1 is the charset, group 2 the language and
     * group 3 the encoded name, e.g. filename*=UTF-8''a%20b.txt gives "UTF-8" and "a%20b.txt".
     */
    private final static Pattern filenameStarPattern = Pattern.compile(
            "(?i)\\bfilename\\*=([^']+)'([^']*)'\"?([^\";]+)\"?");
    /**
     * The lookbehind makes the first branch apply only after an opening quote, so a quoted name
     * may contain ';'. An unquoted name stops at ';' or a quote.
     */
    private final static Pattern filenamePattern = Pattern.compile(
            "(?i)\\bfilename=\"?((?<=\")[^\"]+|[^\";]+)\"?");

    public static String getFileName(String url,String mimeType, String disposition) {
        Log.d(TAG,"RegExpUtils getFileName() url:" + url);
        String filename = "";
        String charset = getCharsetFromContentType(mimeType);
        try {
            if (disposition != null && disposition.length() > 0) {
                filename = getFileNameFromContentDisposition(disposition,charset);
                Log.d(TAG,"RegExpUtils getFileName() filename:" + filename);
            }
            // Falls back to the URL when the header gave no name; e.g. a URL ending in
            // /docs/a%20b.pdf yields "a%20b.pdf", then "a b.pdf". With no '/' at all, lastIndexOf
            // gives -1 and the whole URL is used.
            if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(disposition)) {

                int index = url.lastIndexOf("/");
                filename = url.substring(index + 1);
                Log.d(TAG,"RegExpUtils getFileName() filename == null || disposition.length() == 0 :" + filename);
                filename = URLDecoder.decode(filename, "UTF-8");
            }

        } catch (Exception error) {
            Log.d(TAG,"RegExpUtils getFileName() exception:" + error.getMessage());
        }
        Log.d(TAG,"RegExpUtils getFileName() filename:" + filename);
        return filename;
    }

    private static String getCharsetFromContentType(String contentType) {
        Log.d(TAG,"RegExpUtils getCharsetFromContentType() contentType:" + contentType );
        if (contentType == null) {
            Log.d(TAG,"RegExpUtils getCharsetFromContentType() contentType == null");
            return "";
        }
        String charset = null;
        Matcher m = charsetPattern.matcher(contentType);
        if (m.find()) {
            // Trimmed and upper-cased so it can be passed straight to URLDecoder as a charset
            // name.
            charset = m.group(1).trim().toUpperCase();
        } else {
            Log.d(TAG,"RegExpUtils getCharsetFromContentType() matcher !find()");
            charset = "";
        }
        return charset;
    }

    private static String getFileNameFromContentDisposition(String disposition,String contentCharset) throws UnsupportedEncodingException {

        Log.d(TAG,"RegExpUtils getFileNameFromContentDisposition() disposition:" + disposition + ",contentCharset:" + contentCharset);
        if (disposition == null) {
            Log.d(TAG,"RegExpUtils getFileNameFromContentDisposition() disposition == null");
            return "";
        }
        String name = "";
        String charset = contentCharset;

        Matcher m = filenamePattern.matcher(disposition);
        if (m.find()) {
            name = m.group(1);
            Log.d(TAG,"RegExpUtils getFileNameFromContentDisposition() plainMatcher.find() name:" + name);
        } else {
            Log.d(TAG,"RegExpUtils getFileNameFromContentDisposition() !plainMatcher.find()");
        }

        // Checked after the plain pattern so a filename*= value, and its charset, replace what
        // filename= produced.
        m = filenameStarPattern.matcher(disposition);
        if (m.find()) {
            charset = m.group(1).toUpperCase();
            name = m.group(3);
            Log.d(TAG,"RegExpUtils getFileNameFromContentDisposition() starMatcher.find() name:" + name + ",charset:" + charset);
        } else {
            Log.d(TAG,"RegExpUtils getFileNameFromContentDisposition() !starMatcher.find()");
        }

        Log.d(TAG,"RegExpUtils getFileNameFromContentDisposition() name:" + name + "charset:" + charset);
        // With no charset the name is returned raw; otherwise URLDecoder also turns '+' into a
        // space.
        if (!TextUtils.isEmpty(charset)) {
            try {
                name = URLDecoder.decode(name, charset);

            } catch (UnsupportedEncodingException e) {
                // Rethrown so getFileName's catch logs it and keeps the name it had before this
                // call.
                throw e;
            }
        }
        return name;
    }
}
