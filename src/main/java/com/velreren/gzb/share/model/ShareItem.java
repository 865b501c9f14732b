package com.velreren.gzb.share.model;

/**
 * One item shared into the app: shareType is a ShareItemType index, shareContent the text or
 * the path of the copied file.
 */
public class ShareItem {
    private int shareType;
    private String shareContent;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
