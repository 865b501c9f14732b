/*
 * Receives ACTION_SEND and ACTION_SEND_MULTIPLE intents, turns the shared content into share items
 * held by ShareMsgUtils, and then opens MainActivity with the action "gzb.intent.SHARE_ACTION".
 * onCreate only checks storage permission; doMain runs either at once or after the permission
 * result. Shared text, and files this app itself shared, are added straight away. Other streams
 * are copied on a worker thread behind a non-cancelable progress dialog. The copied paths are then
 * added as items, and the share starts on the UI thread.
 */
package com.velreren.gzb.share.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.velreren.gzb.MainActivity;
import com.velreren.gzb.R;
import com.velreren.gzb.share.model.ShareItem;
import com.velreren.gzb.share.model.ShareItemType;
import com.velreren.gzb.utils.GzbToastUtils;
import com.velreren.gzb.utils.ShareMsgUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionSendActivity extends AppCompatActivity {

    private static final String TAG = ActionSendActivity.class.getSimpleName();

    /**
     * onRequestPermissionsResult matches this request code to tell this permission request apart
     * from others.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    /**
     * Both permissions are requested together, although verifyStoragePermissions checks only the
     * write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public void verifyStoragePermissions() {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If the permission is already granted, doMain runs without any prompt.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            doMain();
        } else {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                Log.d(TAG, "onRequestPermissionsResult REQUEST_EXTERNAL_STORAGE");
                // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE. An
                // empty array (a cancelled request) counts as a denial: a toast is shown and the
                // activity closes.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult REQUEST_EXTERNAL_STORAGE SUCCESS");
                    doMain();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult REQUEST_EXTERNAL_STORAGE FAIL");
                    GzbToastUtils.show(this, R.string.permission_rationale_dialog_content, Toast.LENGTH_LONG);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_send);

        // All work goes through the permission check, so doMain never runs without storage access.
        verifyStoragePermissions();
    }

    protected void doMain() {
        Log.d(TAG, "onRequestPermissionsResult doMain()");
        Log.i(TAG, "create, process id:" + Process.myPid() + ", task id:" + getTaskId());

        // Collects the stream URIs that must be copied. For any action other than the two send
        // actions the list stays empty, and doMain does nothing more.
        final List<Uri> uris = new ArrayList<>();
        if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_SEND)) {
            // The returned int is compared against ShareItemType indices to pick the handling
            // path.
            int type = ShareMsgUtils.getShareMsgType(this, getIntent());
            if (type == ShareItemType.text.index) {
                // 分享文本
                addShareItem(type, getIntent().getStringExtra(Intent.EXTRA_TEXT));
                startShare();
                finish();
                return;
            } else if (getIntent().getBooleanExtra("gzb.intent.extra.SHARE_FROM_GZB", false)
                    && ShareMsgUtils.isOwnSharePath(getIntent().getStringExtra("gzb.intent.extra.SHARE_RAW_PATH"))) {
                //已经把路径放到了Intent中传过来
                // Only the path of a file this app shared is taken as is; any other goes the stream copy below.
                String filePath = getIntent().getStringExtra("gzb.intent.extra.SHARE_RAW_PATH");
                addShareItem(type, filePath);
                startShare();
                finish();
                return;
            }
            // A single shared stream that is neither text nor one of this app's own paths is
            // queued for copying.
            uris.add((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_SEND_MULTIPLE)) {
            // Every URI whose resolver MIME type is known must be an image or a video. URIs whose
            // type comes back null pass this check.
            ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for (Uri uri : imageUris) {
                String type = getContentResolver().getType(uri);
                if (type != null) {
                    if (!type.startsWith("image/") && !type.startsWith("video/")) {
                        GzbToastUtils.show(this, "多图分享只支持图片、视频类型格式",
                                Toast.LENGTH_LONG);
                        finish();
                        return;
                    }
                }
            }

            // More than nine URIs are rejected. For example, with 10 URIs a toast is shown and the
            // activity finishes, and because uris stays empty the copy block below is skipped.
            if (imageUris.size() > 9) {
                GzbToastUtils.show(this, "最多只能分享9个图片、视频", Toast.LENGTH_LONG);
                finish();
            } else {
                uris.addAll(imageUris);
            }
        }

        if (uris.size() > 0) {
            final ProgressDialog mDialog = new ProgressDialog(this);
            mDialog.setMessage(getResources().getString(R.string.executing));
            mDialog.setCancelable(false);
            // Copying runs off the UI thread. Because doMain runs on the UI thread, the dismiss
            // runnable posted at the end can only run after mDialog.show() below has already
            // executed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "begin copy files");
                    // 复制分享的文件
                    String[] sharePaths = ShareMsgUtils.copyFileFromUri(ActionSendActivity.this
                            , new ShareMsgUtils.CopyCallBack() {
                                @Override
                                public void onCopy(final int successNum, final int failNum) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }, uris.toArray(new Uri[0]));
                    // A null or empty result means nothing was copied. The UI step still runs
                    // afterwards, so startShare is called even when the copy fails.
                    if (sharePaths == null || sharePaths.length == 0) {
                        Log.e(TAG, "copy files failed");
                        GzbToastUtils.show(ActionSendActivity.this, R.string.share_fail, Toast.LENGTH_LONG);
                    } else {
                        Log.i(TAG, "add share items");
                        // Pairs sharePaths[i] with uris.get(i), which requires the copy result to
                        // be in input order and no longer than uris.
                        for (int i = 0; i < sharePaths.length; i++) {
                            // The type is worked out per URI, so a mixed image and video share
                            // gives each item its own type.
                            int shareType = ShareMsgUtils.getShareMsgType(ActionSendActivity.this, uris.get(i));
                            addShareItem(shareType, sharePaths[i]);
                        }
                    }
                    Log.i(TAG, "finish copy files");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            finish();
                            startShare();
                        }
                    });
                }
            }, "CopyShareContentThread").start();

            mDialog.show();
        }
    }

    /**
     * Every path through doMain adds its items before startShare is called.
     */
    private void addShareItem(int type, String path) {
        ShareItem item = new ShareItem();
        item.setShareType(type);
        item.setShareContent(path);
        ShareMsgUtils.addShareItem(item);
    }

    /**
     * The share items are not put into the intent; only the action is set before MainActivity's
     * static starter is invoked.
     */
    public void startShare() {
        Log.d(TAG, "onRequestPermissionsResult startShare()");
        Intent intent = new Intent();
        intent.setAction("gzb.intent.SHARE_ACTION");
        MainActivity.startActivity(ActionSendActivity.this, intent);
    }
}
