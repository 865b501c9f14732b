package com.jm.gzb.utils;

import com.jm.gzb.ui.browser.model.VideoParcel;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;

import org.greenrobot.eventbus.EventBus;

public class UploadVideoUtils {

    /**
     * Uploads the video, then its thumbnail, to the file server and posts the parcel as a sticky
     * event on the default bus once both have finished or one has failed.
     */
    public static void upload(final VideoParcel parcel) {
        JMToolkit.instance().getFileManager().uploadFile(parcel.getVideoPath(), new IJMCallback<String, JMResult>() {
            @Override
            public void onSuccess(String videoFileId) {
                parcel.setVideoFileId(videoFileId);
                parcel.setUploadVideoSuccess(true);
                JMToolkit.instance().getFileManager().uploadFile(parcel.getThumbnailPath(), new IJMCallback<String, JMResult>() {
                    @Override
                    public void onSuccess(String thumbnailFileId) {
                        parcel.setThumbnailFileId(thumbnailFileId);
                        parcel.setUploadThumbNailSuccess(true);
                        EventBus.getDefault().postSticky(parcel);
                    }

                    @Override
                    public void onError(JMResult error) {
                        fail(parcel, error);
                    }
                });
            }

            @Override
            public void onError(JMResult error) {
                fail(parcel, error);
            }
        });
    }

    private static void fail(VideoParcel parcel, JMResult error) {
        parcel.setUploadVideoSuccess(true);
        parcel.setUploadThumbNailSuccess(true);
        parcel.setFailed(true);
        parcel.setErrorCode(error.getCode().getValue());
        parcel.setMessage(error.getMessage());
        EventBus.getDefault().postSticky(parcel);
    }
}
