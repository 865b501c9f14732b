/*
 * Holds one media album: its list of media entries, name, path, creation time and an integer type
 * used for ordering. Albums compare first by ascending type and then by name, so a list of them
 * sorts with the album types grouped in ascending order.
 */
package com.velreren.gzb.channel.bean;

import android.icu.text.Collator;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GzbAlbum implements Comparable<GzbAlbum> {

    /**
     * Starts as an empty list, so a new album reports no media rather than null; setMediaInfoList
     * replaces it with the caller's list as given.
     */
    private List<GzbMediaInfo> mediaInfoList = new ArrayList<>();
    private String name;
    private String path;

    // 相册类型，数值小的排在前面
    private int gzbAlbumType = 10;
    private long createTime;

    public List<GzbMediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setMediaInfoList(List<GzbMediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getGzbAlbumType() {
        return gzbAlbumType;
    }

    public void setGzbAlbumType(int gzbAlbumType) {
        this.gzbAlbumType = gzbAlbumType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int compareTo(GzbAlbum gzbAlbum) {
        // Subtracting the types orders them ascending: an album of type 1 against one at the
        // default 10 returns -9, so the type 1 album comes first.
        if (this.gzbAlbumType != gzbAlbum.gzbAlbumType){
            return this.gzbAlbumType - gzbAlbum.gzbAlbumType;
        }
        // Both names must be non-null. From API 24 the names compare with an English-locale ICU
        // Collator, which orders by linguistic rules. Older devices use String.compareTo, where
        // uppercase "Z" sorts before lowercase "a".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Collator.getInstance(Locale.ENGLISH).compare(this.getName(),gzbAlbum.getName());
        }else{
            return this.getName().compareTo(gzbAlbum.getName());
        }
    }
}
