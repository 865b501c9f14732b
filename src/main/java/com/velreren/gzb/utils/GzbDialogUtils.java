/*
 * Builds light-themed MaterialDialog instances for tips, confirmations, indeterminate progress and
 * a permission prompt. Each button callback is wired to an optional View.OnClickListener, which
 * receives that button as its view. The create methods only build the dialog and leave showing it
 * to the caller. showPermissionsDeniedDialog also opens the system application list from its
 * positive button, and shows itself unless its Activity is finishing. The seven-argument
 * createCommonDialog checks the context, then delegates to the eight-argument one with cancelable
 * set to true.
 */
package com.velreren.gzb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.velreren.gzb.R;

/**
 * 对话框工具类.
 *
 */
public class GzbDialogUtils {
    private static final String TAG = GzbDialogUtils.class.getSimpleName();

    /**
     * A one-button tip dialog titled with R.string.tip; a null context is logged and returns null
     * instead of a dialog.
     */
    public static Dialog createCommonDialog(final Context context, final String message, boolean cancelable, final View.OnClickListener listener) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }

        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.tip)
                .content(message)
                .cancelable(cancelable)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The listener runs after the library's own onPositive handling and
                        // receives the positive button, so it can be handled like an ordinary
                        // click.
                        super.onPositive(dialog);
                        if (listener != null) {
                            listener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
                        }
                    }
                })
                .build();

    }

    /**
     * An indeterminate progress dialog with a title and a message; built only, the caller shows it.
     */
    public static Dialog createProgressDialog(final Context context, final String title, final String message) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(title)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * Only this overload rejects a null context; calling the eight-argument one directly skips
     * that check.
     */
    public static Dialog createCommonDialog(final Context context, final String title, final String message, String positiveText, String negativeText, final View.OnClickListener positiveClickListener, final View.OnClickListener negativeClickListener) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return null;
        }
        return createCommonDialog(context, title, message, true, positiveText, negativeText, positiveClickListener, negativeClickListener);
    }

    /**
     * Either listener may be null, and the button then has only the library's default behaviour.
     */
    public static Dialog createCommonDialog(final Context context, final String title, final String message, boolean cancelable, String positiveText, String negativeText, final View.OnClickListener positiveClickListener, final View.OnClickListener negativeClickListener) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(title)
                .content(message)
                .cancelable(cancelable)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (positiveClickListener != null) {
                            positiveClickListener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        if (negativeClickListener != null) {
                            negativeClickListener.onClick(dialog.getActionButton(DialogAction.NEGATIVE));
                        }
                    }
                })
                .build();
    }

    /**
     * 显示权限设置对话框
     *
     * @param context
     * @param message
     * @return
     */
    public static MaterialDialog showPermissionsDeniedDialog(final Context context, final String message, final View.OnClickListener positiveClickListener, final View.OnClickListener negativeClickListener) {
        // With cancelable(false), back or an outside touch does not dismiss the dialog, so the
        // user must choose one of the two buttons.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.apply_for_permission_dialog_title)
                .content(message)
                .positiveText(R.string.goto_to_app_list_in_setting)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // FLAG_ACTIVITY_NEW_TASK is needed because context may be an application
                        // or service context, from which Android will not start an activity
                        // outside a new task; the settings screen opens before the caller's
                        // listener runs.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (positiveClickListener != null) {
                            MDButton start = dialog.getActionButton(DialogAction.POSITIVE);
                            positiveClickListener.onClick(start);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        if (negativeClickListener != null) {
                            MDButton mdButton = dialog.getActionButton(DialogAction.NEGATIVE);
                            negativeClickListener.onClick(mdButton);
                        }
                    }
                })
                .build();
        // A finishing Activity no longer has a usable window and showing a dialog on it can throw,
        // so the dialog is returned unshown in that case; non-Activity contexts are shown without
        // a check.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }

        return dialog;
    }
}
