package com.velreren.gzb.channel.bean;

/**
 * One picture, video or other file of the media store, as the album list sends it to Flutter.
 * Items sort newest first by createTime.
 */
public class GzbMediaInfo implements Comparable<GzbMediaInfo> {

    public String id;
    public String path;
    public String name;
    // parent directory of the file, the key of its folder album
    public String album;
    public double imageWidth;
    public double imageHeight;
    // MediaStore DATE_MODIFIED, in seconds
    public long createTime;
    public long dataSize;
    // 1 image, 2 video, 0 other
    public int mediaType;

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(GzbMediaInfo other) {
        return Long.compare(other.createTime, this.createTime);
    }
}
