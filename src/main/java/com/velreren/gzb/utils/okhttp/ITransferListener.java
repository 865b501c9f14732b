package com.velreren.gzb.utils.okhttp;

import java.io.File;

import okhttp3.Response;

/**
 * Progress of a download by OkHttpUtils.downloadFile; progress is in percent (0-100).
 */
public interface ITransferListener {

    void onStart();

    void onProgress(int progress);

    void onSuccess(Response response, File targetFile);

    void onFailed(Exception e);
}
