package com.jm.gzb.ui.browser.model;

/**
 * A recorded video and its thumbnail on their way to the file server. The two upload flags tell
 * that each upload has finished; failed and the error tell how.
 */
public class VideoParcel {

    private String jId;
    private String videoPath;
    private String videoName;
    private long videoSize;
    private int videoLength;
    private String thumbnailPath;
    private String thumbnailName;
    private long thumbnailSize;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private String videoFileId;
    private String thumbnailFileId;
    private int errorCode;
    private String message;
    private boolean uploadVideoSuccess;
    private boolean uploadThumbNailSuccess;
    private boolean failed;

    public String getjId() {
        return jId;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public long getThumbnailSize() {
        return thumbnailSize;
    }

    public void setThumbnailSize(long thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public String getVideoFileId() {
        return videoFileId;
    }

    public void setVideoFileId(String videoFileId) {
        this.videoFileId = videoFileId;
    }

    public String getThumbnailFileId() {
        return thumbnailFileId;
    }

    public void setThumbnailFileId(String thumbnailFileId) {
        this.thumbnailFileId = thumbnailFileId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isUploadVideoSuccess() {
        return uploadVideoSuccess;
    }

    public void setUploadVideoSuccess(boolean uploadVideoSuccess) {
        this.uploadVideoSuccess = uploadVideoSuccess;
    }

    public boolean isUploadThumbNailSuccess() {
        return uploadThumbNailSuccess;
    }

    public void setUploadThumbNailSuccess(boolean uploadThumbNailSuccess) {
        this.uploadThumbNailSuccess = uploadThumbNailSuccess;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
