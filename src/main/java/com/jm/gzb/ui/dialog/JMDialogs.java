package com.jm.gzb.ui.dialog;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jm.gzb.R;

public class JMDialogs {

    /**
     * A dialog with a title, a text and OK / cancel buttons; it is not shown for a finishing
     * activity.
     */
    public static MaterialDialog showTextConfirmDialog(Activity activity, String title, String content,
                                                       MaterialDialog.SingleButtonCallback onPositive,
                                                       MaterialDialog.SingleButtonCallback onNegative) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(onPositive)
                .onNegative(onNegative)
                .show();
    }
}
