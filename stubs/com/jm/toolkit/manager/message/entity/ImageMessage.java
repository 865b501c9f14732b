// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a chat message carrying an
// image.
package com.jm.toolkit.manager.message.entity;

public class ImageMessage extends FileMessage {

    private String thumbnailPath;

    private String url;

    private int width;

    private int height;

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
