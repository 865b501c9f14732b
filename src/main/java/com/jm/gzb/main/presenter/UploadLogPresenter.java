package com.jm.gzb.main.presenter;

import android.text.TextUtils;

import com.jm.toolkit.Log;
import com.velreren.gzb.GzbFlutterApplication;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the app's log files (the "log" folder of the external files directory) to the URL the
 * server asked for, as one multipart POST with a "file" part per log file. The result goes to the
 * view when there is one.
 */
public class UploadLogPresenter {

    private static final String TAG = "UploadLogPresenter";

    public interface IUploadLogView {
        void onUploadLogResult(boolean success);
    }

    private final IUploadLogView mView;
    private final OkHttpClient mClient = new OkHttpClient();
    private String mBackupUploadLogUrl = "";

    public UploadLogPresenter(IUploadLogView view) {
        mView = view;
    }

    public void setBackupUploadLogUrl(String url) {
        mBackupUploadLogUrl = url == null ? "" : url;
    }

    public void uploadLogs() {
        String docDir = GzbFlutterApplication.getPathProviderStorageDirectory();
        File[] files = docDir == null ? null : new File(docDir, "log").listFiles();
        if (TextUtils.isEmpty(mBackupUploadLogUrl) || files == null || files.length == 0) {
            Log.w(TAG, "nothing to upload or no url");
            report(false);
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int added = 0;
        for (File file : files) {
            if (file.isFile()) {
                body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file));
                added++;
            }
        }
        if (added == 0) {
            Log.w(TAG, "nothing to upload or no url");
            report(false);
            return;
        }
        Request request = new Request.Builder().url(mBackupUploadLogUrl).post(body.build()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "upload logs failed:" + e);
                report(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i(TAG, "upload logs answered " + response.code());
                report(response.isSuccessful());
                response.close();
            }
        });
    }

    private void report(boolean success) {
        if (mView != null) {
            mView.onUploadLogResult(success);
        }
    }
}
