/*
 * Puts text on the system clipboard as a plain-text clip with no label and confirms with a short
 * toast.
 */
package com.jm.gzb.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.jm.gzb.R;

public class ClipboardUtils {
    public static void copyText(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        try {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            // A SecurityException still shows the same copied toast; other exceptions are only
            // printed.
            if (e instanceof SecurityException) {
                Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
