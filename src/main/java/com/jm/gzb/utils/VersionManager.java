/*
 * Checks a version record against the running app and, when it reports a newer build, shows an
 * upgrade dialog whose confirm button downloads the package and hands it to the system installer.
 * The positive button calls download, which first builds a progress notification in
 * initNotification and then streams the file through OkHttpUtils. The transfer callbacks update
 * that same notification and, on success, call installApk. The notification objects and
 * lastProgress are instance fields written by initNotification and read by the callbacks. The
 * static isDownloading flag blocks a second download until the first succeeds or fails.
 */
package com.jm.gzb.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.jm.gzb.R;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.system.AppDirectory;
import com.velreren.gzb.utils.okhttp.ITransferListener;
import com.velreren.gzb.utils.okhttp.OkHttpUtils;
import com.jm.toolkit.Log;
import com.velreren.gzb.utils.GzbDialogUtils;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.toolkit.manager.version.entity.VersionInfo;

import java.io.File;
import java.util.List;

import okhttp3.Response;

public class VersionManager {
    private static final String TAG = VersionManager.class.getSimpleName();

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private NotificationCompat.Builder mBuild;
    /**
     * Last percentage pushed to the notification; reset to 0 in onStart and compared in onProgress
     * to drop repeated values.
     */
    private int lastProgress;

    /**
     * Shared instance, created on the first instance() call and reused after that.
     */
    static VersionManager versionManager;

    public static VersionManager instance() {
        if (null == versionManager) {
            versionManager = new VersionManager();
        }

        return versionManager;
    }

    /**
     * Entry point. A null record is logged and ignored, a version that isn't newer yields a plain
     * dialog saying no update is needed, and only isNewerVersion() leads to the upgrade prompt.
     */
    public void showVersionAlertAndDownload(final Context context, final VersionInfo versionInfo) {
        if (null == versionInfo) {
            Log.e(TAG, "showVersionAlertAndDownload() versionInfo == null");
            return;
        }

        if (versionInfo.isNewerVersion()) {
            showHasNewVerAlert(context, versionInfo,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Version and URL are captured from the record here, and the download
                            // runs with the caller's context.
                            download(context, versionInfo.getVersion(),
                                    versionInfo.getUrl());
                        }
                    }, new View.OnClickListener() {

                        // Declining does nothing more here; onNegative in showHasNewVerAlert
                        // dismisses the dialog itself.
                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            // createCommonDialog may return null, so show is called only on a non-null result.
            Dialog dialog = GzbDialogUtils.createCommonDialog(context, context.getResources().getString(R.string.about_us_update_no_need_update), true, null);
            if (dialog != null)
                dialog.show();
        }
    }

    /**
     * Builds and shows the version and change-log dialog and returns it once shown. Each button
     * press is forwarded to the matching listener, with the pressed action button passed as the
     * view.
     */
    private Dialog showHasNewVerAlert(Context context, VersionInfo versionInfo, final View.OnClickListener positiveClickListener, final View.OnClickListener negativeClickListener) {
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_newversion, null);
        ((TextView) customView.findViewById(R.id.version_text)).setText(versionInfo.getVersion());
        ((TextView) customView.findViewById(R.id.version_text)).setTextColor(ContextCompat.getColor(context, R.color.red_ffa00000));
        int negativeResId;
        TextView upgrade_tips = (TextView) customView.findViewById(R.id.force_tips);
        // An extControl of "force" switches the tip text and labels the negative button Cancel,
        // while any other value offers an update-later label. Both branches show the tip and keep
        // the negative button.
        if (versionInfo.getExtControl().equals("force")) {
            upgrade_tips.setText(R.string.about_us_update_need_to_download_updates);
            upgrade_tips.setVisibility(View.VISIBLE);
            negativeResId = R.string.cancel;
        } else {
            upgrade_tips.setText(R.string.about_us_update_now);
            upgrade_tips.setVisibility(View.VISIBLE);
            negativeResId = R.string.qx_updatelater;
        }

        List<String> tips = versionInfo.getVersionLogs();
        StringBuilder showTipsBuilder = new StringBuilder();
        // With no log lines a placeholder text is shown. Otherwise the lines are joined by
        // newlines and the trailing one removed, so ["fix A","fix B"] becomes "fix A\nfix B".
        if (tips.isEmpty()) {
            showTipsBuilder.append(context.getResources().getString(R.string.no_version_log));
        } else {
            for (String tip : tips) {
                showTipsBuilder.append(tip).append("\n");
            }
            showTipsBuilder.deleteCharAt(showTipsBuilder.lastIndexOf("\n"));
        }

        ((TextView) customView.findViewById(R.id.tip)).setText(showTipsBuilder.toString());

        // cancelable(false) keeps a back press or an outside tap from closing the dialog, so only
        // its buttons end it.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.about_us_update_new_version_detected)
                .customView(customView, false).positiveText(R.string.qx_updatenow)
                .negativeText(negativeResId).cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (positiveClickListener != null) {
                            View view = dialog
                                    .getActionButton(DialogAction.POSITIVE);
                            positiveClickListener.onClick(view);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (negativeClickListener != null) {
                            View view = dialog
                                    .getActionButton(DialogAction.NEGATIVE);
                            negativeClickListener.onClick(view);
                        }
                        // The negative path dismisses explicitly after its listener has run.
                        dialog.dismiss();
                    }

                }).build();
        dialog.show();
        return dialog;
    }

    /**
     * Static, so the guard holds across instances. It is set before the transfer starts and
     * cleared only in onSuccess or onFailed.
     */
    private static boolean isDownloading = false;
    public static final String DOWNLOAD_NEW_VERSION_CHANNEL = "DownloadNewVersion";

    /**
     * Progress, failure and cancel calls all use this ID, so each update replaces the single
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 18;

    /**
     * Downloads the package to a fixed file in the temp directory, reports progress through the
     * notification and launches the installer once the file is complete.
     */
    private void download(final Context context, final String mVersion, final String mDownloadUrl) {
        if (isDownloading) {
            GzbToastUtils.show(context, R.string.updating, 0);
            Log.e(TAG, "it it upgrading, no need to do again");
            return;
        }

        // Must run before the transfer so the callbacks find mNotification and
        // mNotificationManager already set.
        initNotification(context);
        final String mFileName = "gzb.apk";
        File fileDirectory = AppDirectory.getTempDirectory();
        File storeFile = new File(fileDirectory, mFileName);
        // Removes any file left by an earlier run, so the new download starts from an empty
        // target.
        storeFile.delete();

        isDownloading = true;
        OkHttpUtils.downloadFile(mDownloadUrl, storeFile.getAbsolutePath(), new ITransferListener() {
            @Override
            public void onStart() {
                Log.i(TAG, "onStart");
                // Resets the stored progress and the bar to zero; nothing is posted until the
                // first onProgress.
                lastProgress = 0;
                mNotification.contentView.setProgressBar(R.id.progressbar_load, 100, 0, false);
            }

            @Override
            public synchronized void onProgress(int progress) {
                Log.i(TAG, "progress:" + progress);

                // Skips only when the value equals the last one, since the difference is then 0.
                // Any change, such as 41 after 40, refreshes the notification.
                if (lastProgress == progress && ((progress - lastProgress) < 5)) {
                    Log.i(TAG, "return");
                    return;
                }

                lastProgress = progress;

                mNotification.contentView.setTextViewText(R.id.upgrade_version, context.getResources().getString(R.string.workbal) + " " + mVersion);
                mNotification.contentView.setProgressBar(R.id.progressbar_load, 100, progress, false);
                mNotification.contentView.setTextViewText(R.id.txtview_title, progress + "%");
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }

            @Override
            public void onSuccess(Response response, final File target) {
                Log.e(TAG, "onSuccess");
                // The flag is cleared before installing, so a new download can be requested while
                // the installer is open. The progress notification is then removed.
                isDownloading = false;
                installApk(context.getApplicationContext(), target.getAbsoluteFile());
                mNotificationManager.cancel(NOTIFICATION_ID);
            }

            @Override
            public void onFailed(Exception e) {
                Log.e(TAG, "onFailed");
                // Swaps the whole content view for the failure layout and re-posts it under the
                // same ID, replacing the progress display. Clearing the flag afterwards allows a
                // retry.
                mNotification.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.layout_upgrade_download_failed);
                mNotification.contentView.setTextViewText(R.id.show_failedReason, context.getString(R.string.retry_large_image));
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                isDownloading = false;
            }
        });
    }

    /**
     * Creates a fresh notification for each download, with the progress layout as content and a
     * tap action that opens MainActivity.
     */
    private void initNotification(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(),
                R.layout.layout_upgrade_dl);

        Intent mIntent = new Intent(context, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, 0);

        mBuild = new NotificationCompat.Builder(context.getApplicationContext());
        // On Android O and later the builder is recreated with a channel ID, because notifications
        // there need a channel. Auto-cancel is set only in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuild = new NotificationCompat.Builder(context.getApplicationContext(), "other_notification_channel");
            mBuild.setAutoCancel(true);
        }
        mBuild.setContent(contentView)
                .setTicker(context.getResources().getString(R.string.updating))
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis());

        mNotification = mBuild.build();
        // The small icon is set on the built Notification's icon field rather than through the
        // builder.
        mNotification.icon = getNotificationIcon();
    }

    /**
     * Starts the system package installer for the downloaded file.
     */
    private static void installApk(Context context, File file) {
        Intent intent = new Intent();
        // NEW_TASK is needed because onSuccess passes an application context, not an activity. The
        // grant flags let the installer open a content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        Log.e(TAG, "file:" + file.getAbsolutePath());
        // From Android N, file Uris can't be handed to other apps, so the file is wrapped by the
        // FileProvider whose authority is the package name plus ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数3 共享的文件
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    /**
     * 获取通知栏小图标
     */
    private static int getNotificationIcon() {
        // Returns the _t drawable when the Lollipop check is true and the _n drawable otherwise.
        boolean whiteIcon = com.velreren.gzb.utils.AndroidVersion.isLollipopOrHigher();
        return (whiteIcon ? R.drawable.gzb_notification_small_icon_t : R.drawable.gzb_notification_small_icon_n);
    }

}
