package com.jm.gzb.utils.LocalMusic;

/**
 * The audio file last played, with the playback offset in milliseconds.
 */
public class LocalSong {
    public String path;
    public String name;
    public String messageId;
    public int position;
}
