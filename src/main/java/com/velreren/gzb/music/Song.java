package com.velreren.gzb.music;

import android.media.MediaMetadataRetriever;

import com.jiahe.gzb.logger.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Tags of one local audio file, sent to Flutter as JSON by Media.getMusicCover. cover is the path
 * of the embedded picture written to the temp directory (on Android the app's cache directory), or
 * "" when the file has none.
 */
public class Song {
    private static final String TAG = "Song";

    private String path;
    private String title;
    private String artist;
    private String album;
    // milliseconds
    private long duration;
    private String cover = "";

    public static Song getMusicCover(String path) {
        Song song = new Song();
        song.path = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            song.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            song.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            song.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                song.duration = Long.parseLong(duration);
            }
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                File coverFile = new File(System.getProperty("java.io.tmpdir"),
                        "music_cover_" + Integer.toHexString(path.hashCode()) + ".jpg");
                FileOutputStream out = new FileOutputStream(coverFile);
                try {
                    out.write(picture);
                } finally {
                    out.close();
                }
                song.cover = coverFile.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMusicCover() path:" + path + " e:" + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "release e:" + e.getMessage());
            }
        }
        return song;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }

    public String getCover() {
        return cover;
    }
}
