package com.jm.gzb.utils.LocalMusic;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

public class LocalMusicUtils {

    private static final String PREFS = "local_music";
    private static final String KEY_LAST_SONG = "last_song";

    /**
     * Null when nothing was saved or the saved entry cannot be read.
     */
    public static LocalSong getLastSong(Context context) {
        String json = prefs(context).getString(KEY_LAST_SONG, null);
        if (json == null) {
            return null;
        }
        try {
            LocalSong song = JSON.parseObject(json, LocalSong.class);
            return song == null || song.path == null ? null : song;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveLastSong(Context context, LocalSong song) {
        prefs(context).edit().putString(KEY_LAST_SONG, JSON.toJSONString(song)).apply();
    }

    public static void cleanLastSong(Context context) {
        prefs(context).edit().remove(KEY_LAST_SONG).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
