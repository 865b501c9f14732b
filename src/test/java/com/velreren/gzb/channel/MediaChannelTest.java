package com.velreren.gzb.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velreren.gzb.start.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;

/** MediaChannel's jobs, each called from Dart on the started app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaChannelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Object call(AppHost host, String method, String args) {
        return AppHost.result(host.call("MediaChannel", method, args));
    }

    private String png(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void musicCoverSystemAlertAndVideoCodec() {
        ShadowMediaMetadataRetriever.addMetadata("/music/song.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE, "Song One");
        ShadowMediaMetadataRetriever.addMetadata("/music/song.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        AppHost host = AppHost.launch();
        JSONObject song = JSON.parseObject((String) call(host, "Media.getMusicCover", "{\"path\":\"/music/song.mp3\"}"));
        assertEquals("Song One", song.getString("title"));
        assertEquals(61000, song.getLongValue("duration"));
        assertEquals("", call(host, "Media.getMusicCover", "{\"path\":\"\"}"));

        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        JSONObject alert = JSON.parseObject((String) call(host, "Media.getSystemAlert", "{}"));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        JSONObject loud = JSON.parseObject((String) call(host, "Media.getSystemAlert", "{}"));
        assertEquals(alert.get("vibrate"), loud.get("vibrate"));
        assertTrue(!alert.get("ring").equals(loud.get("ring")));

        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/video/clip.mp4"),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 320, 240), new byte[0]);
        assertEquals("video/hevc", call(host, "Media.getVideoCodecFormat", "{\"path\":\"/video/clip.mp4\"}"));
        assertEquals("", call(host, "Media.getVideoCodecFormat", "{\"path\":\"/video/none.mp4\"}"));
    }

    @Test
    public void imagesConvertScaleAndMeasure() throws Exception {
        AppHost host = AppHost.launch();
        String photo = png("photo.png", 40, 30);
        String out = folder.newFolder("out").getAbsolutePath();
        String jpeg = (String) call(host, "Image.getJpegRepresentation",
                "{\"path\":\"" + photo + "\",\"imgDir\":\"" + out + "\"}");
        assertEquals(new File(out, "photo.jpeg").getAbsolutePath(), jpeg);
        assertEquals(40, BitmapFactory.decodeFile(jpeg).getWidth());
        // a name without extension gets ".jpeg" added
        String scan = png("scan", 40, 30);
        assertEquals(new File(out, "scan.jpeg").getAbsolutePath(), call(host, "Image.getJpegRepresentation",
                "{\"path\":\"" + scan + "\",\"imgDir\":\"" + out + "\"}"));

        String thumb = new File(out, "thumb.jpg").getAbsolutePath();
        assertEquals(true, call(host, "Image.createThumbnailImage", "{\"thumbnailImagePath\":\"" + thumb
                + "\",\"imagePath\":\"" + photo + "\",\"width\":20,\"height\":20,\"quality\":80}"));
        Bitmap small = BitmapFactory.decodeFile(thumb);
        assertTrue(small.getWidth() <= 20 && small.getHeight() <= 20);
        // a missing size argument answers ""
        assertEquals("", call(host, "Image.createThumbnailImage", "{\"thumbnailImagePath\":\"" + thumb
                + "\",\"imagePath\":\"" + photo + "\"}"));

        JSONObject info = JSON.parseObject((String) call(host, "Image.getImageInfo", "{\"path\":\"" + photo + "\"}"));
        assertEquals(40, info.getIntValue("imageWidth"));
        assertEquals(30, info.getIntValue("imageHeight"));
        assertEquals(new File(photo).length(), info.getLongValue("dataSize"));
    }

    /** The media store: rows of images and videos, newest first. */
    public static class FakeMediaStore extends ContentProvider {
        static final List<Map<String, Object>> IMAGES = new ArrayList<>();
        static final List<Map<String, Object>> VIDEOS = new ArrayList<>();

        static Map<String, Object> row(String path, String mime, long modified, int width, long duration) {
            Map<String, Object> row = new HashMap<>();
            row.put("_id", String.valueOf(path.hashCode()));
            row.put("_data", path);
            row.put("_display_name", new File(path).getName());
            row.put("title", new File(path).getName());
            row.put("mime_type", mime);
            row.put("date_modified", modified);
            row.put("width", width);
            row.put("height", width / 2);
            row.put("_size", 1000L);
            row.put("duration", duration);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : uri.getPath().contains("video") ? VIDEOS : IMAGES) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryAlbumsByFolderThumbnailAndRecentImage() throws Exception {
        String camera = png("a.png", 40, 20);
        FakeMediaStore.IMAGES.clear();
        FakeMediaStore.VIDEOS.clear();
        FakeMediaStore.IMAGES.add(FakeMediaStore.row(camera.replace("a.png", "Camera/a.png"), "image/png", 300, 40, 0));
        FakeMediaStore.IMAGES.add(FakeMediaStore.row("/sdcard/Pictures/Screenshots/s.png", "image/png", 200, 40, 0));
        // no size: left out
        FakeMediaStore.IMAGES.add(FakeMediaStore.row("/sdcard/Download/z.jpg", "image/jpeg", 100, 0, 0));
        FakeMediaStore.VIDEOS.add(FakeMediaStore.row(camera.replace("a.png", "Camera/v.mp4"), "video/mp4", 250, 40, 5000));
        // no duration: left out
        FakeMediaStore.VIDEOS.add(FakeMediaStore.row("/sdcard/Movies/empty.mp4", "video/mp4", 50, 40, 0));
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        AppHost host = AppHost.launch();

        JSONArray albums = JSON.parseArray((String) call(host, "Album.getAlbums", "{\"path\":\"\",\"order\":1,\"infoType\":0}"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            names.add(albums.getJSONObject(i).getString("name") + ":" + albums.getJSONObject(i).getJSONArray("mediaInfoList").size());
        }
        assertEquals(List.of("GZB_ALL:3", "GZB_ALL_VIDEO:1", "Camera:2", "Screenshots:1"), names);
        JSONArray all = albums.getJSONObject(0).getJSONArray("mediaInfoList");
        assertEquals(List.of("a.png", "v.mp4", "s.png"), List.of(all.getJSONObject(0).getString("name"),
                all.getJSONObject(1).getString("name"), all.getJSONObject(2).getString("name")));
        assertEquals(5000, all.getJSONObject(1).getLongValue("videoPlayTime"));
        assertEquals(3, albums.getJSONObject(2).getIntValue("gzbAlbumType"));
        assertEquals(4, albums.getJSONObject(3).getIntValue("gzbAlbumType"));

        JSONArray videosOnly = JSON.parseArray((String) call(host, "Album.getAlbums", "{\"infoType\":2}"));
        assertEquals("GZB_ALL", videosOnly.getJSONObject(0).getString("name"));
        assertEquals(1, videosOnly.getJSONObject(0).getJSONArray("mediaInfoList").size());

        assertEquals("a.png", JSON.parseObject((String) call(host, "Album.getRecentImage", "{}")).getString("name"));

        byte[] jpeg = (byte[]) call(host, "Album.getThumbnail", "{\"path\":\"" + camera + "\",\"width\":20,\"height\":20}");
        Bitmap thumb = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(thumb);
        assertEquals(20, thumb.getHeight());
        DartMessenger.Reply missing = host.call("MediaChannel", "Album.getThumbnail", "{\"path\":\"/sdcard/none.png\"}");
        assertEquals(702, JSON.parseObject((String) ((Map<?, ?>) missing.getValue()).get("error")).getIntValue("code"));

        // the thumbnail is answered on the main thread, the only one the engine takes replies on
        MediaChannel channel = new MediaChannel(host.app, new DartMessenger());
        channel.attachActivity(host.controller.get());
        Thread[] replied = new Thread[1];
        channel.handlerMethod(new MethodCall("Album.getThumbnail", DartMessenger.toCodecValue(JSON.parse("{\"path\":\"" + camera + "\"}"))),
                reply -> replied[0] = Thread.currentThread());
        for (int i = 0; i < 250 && replied[0] == null; i++) {
            AppHost.idle();
            Thread.sleep(20);
        }
        assertSame(Looper.getMainLooper().getThread(), replied[0]);
    }

    @Test
    public void apkFactsAndDocuments() throws Exception {
        AppHost host = AppHost.launch();
        // the app's own resource package (made by aapt in the build) is an APK archive
        JSONObject apk = JSON.parseObject((String) call(host, "Apk.getApkInfo",
                "{\"path\":\"" + new File("target/app.ap_").getAbsolutePath() + "\"}"));
        assertEquals("com.velreren.gzb", apk.getString("packageName"));
        assertEquals("", call(host, "Apk.getApkInfo", "{\"path\":\"/sdcard/none.apk\"}"));

        File doc = new File(host.app.getFilesDir(), "report.docx");
        assertTrue(doc.createNewFile());
        // the TBS reader stand-in has no licence: it opens no type
        assertEquals(false, call(host, "File.isSupportX5OpenFile", "{\"path\":\"" + doc + "\"}"));
        assertEquals(true, call(host, "File.openFileByTypeOnThirdApp", "{\"path\":\"" + doc + "\"}"));
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.velreren.gzb.fileprovider", view.getData().getAuthority());
        assertEquals(false, call(host, "File.openFileByTypeOnThirdApp", "{\"path\":\"/sdcard/none.docx\"}"));
    }
}
