/*
 * Serves a Flutter method channel that takes calls named "Type.job" and sends each one to a
 * handler for media, image, album, APK or file work. Every reply is a map with either a "result"
 * key or an "error" key that holds a serialized ChannelError. Synchronous handlers return their
 * value directly. The album, thumbnail and recent-image jobs return the marker "GZB_ASYN_TAG" and
 * reply later through the callback. attachActivity must run before the album and recent-image
 * jobs, because it creates mainHandler and the AlbumsLoader; until then those jobs answer with
 * error 703. AlbumsLoader queries MediaStore and groups the rows it gets into albums, one per
 * parent directory, plus virtual "all" albums.
 */
package com.velreren.gzb.channel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.alert.SystemAlert;
import com.velreren.gzb.channel.bean.ChannelError;
import com.velreren.gzb.channel.bean.GzbAlbum;
import com.velreren.gzb.channel.bean.GzbImageInfo;
import com.velreren.gzb.channel.bean.GzbMediaInfo;
import com.velreren.gzb.music.Song;
import com.velreren.gzb.utils.ApkUtils;
import com.velreren.gzb.utils.BitmapUtils;
import com.velreren.gzb.utils.FileManageUtils;
import com.velreren.gzb.utils.ImageUtils;
import com.velreren.gzb.utils.MediaUtils;
import com.jm.gzb.chatting.ui.model.GzbVideoInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messenger and the channel name go to BaseChannel, which also supplies setMethodCallHandler,
 * getActivity and runOnBackground.
 */
public class MediaChannel extends BaseChannel {

    public static final String TAG = "MediaChannel";


    /**
     * The application context outlives any activity, so it is used for the work that does not need
     * one: Glide setup and cache clearing, the ring and vibrate settings, and APK info.
     */
    private Context appContext;
    /**
     * Stays null until attachActivity runs; getAlbums and getRecentImage check it and reply with
     * error 703 while it is null.
     */
    Handler mainHandler;


    /**
     * Replaced with a new loader each time an activity is attached; it holds that activity only
     * through a weak reference.
     */
    AlbumsLoader albumsLoader;

    /**
     * Field initializers run before the constructor body, so callHandler is already set when it is
     * registered here. The Glide memory category applies to the Glide instance for the whole
     * application, not only to this channel.
     */
    public MediaChannel(Context appContext, BinaryMessenger messenger) {
        super(messenger, "MediaChannel");
        this.appContext = appContext;
        this.setMethodCallHandler(callHandler);
        Glide.get(appContext).setMemoryCategory(MemoryCategory.HIGH);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mainHandler = new Handler(activity.getMainLooper());
        // Built here because it needs the activity's ContentResolver and a handler on the main
        // thread.
        albumsLoader = new AlbumsLoader(activity,mainHandler);
    }

    /**
     * Adapts a Flutter Result to ResultCallBack. Errors also go through result.success, as an
     * "error" entry in the map rather than as a Flutter error.
     */
    MethodChannel.MethodCallHandler callHandler = new MethodChannel.MethodCallHandler() {
        @Override
        public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
            handlerMethod(methodCall, new ResultCallBack() {
                @Override
                public void onResult(Object resultObj) {
                    result.success(resultObj);
                }
            });
        }
    };

    /**
     * obj starts as "", so an unknown type, or any exception thrown while dispatching, ends as the
     * reply {"result": ""}. For example, "Image.getImageInfo" splits into type "Image" and job
     * "getImageInfo". A name with no dot throws ArrayIndexOutOfBoundsException at the second
     * index, and that is caught below.
     */
    public void handlerMethod(MethodCall methodCall, ResultCallBack resultCallBack) {
        Object obj = "";
        String method = methodCall.method;
        Log.d(TAG, "handlerMethod() method:" + method);
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // method names have the form "<Type>.<job>"
            String type = method.split("\\.")[0];
            // Only the first two segments are used, so for "Album.getAlbums.x" the job is
            // "getAlbums".
            String job = method.split("\\.")[1];
            switch (type) {
                case "Media":
                    // The arguments are cast to a map without a check. If they are null, the
                    // handler throws a NullPointerException as soon as it reads a key, and that is
                    // caught below.
                    obj = handlerMedia(job, (Map<String, Object>) methodCall.arguments);
                    break;
                case "Image":
                    obj = handlerImage(job, (Map<String, Object>) methodCall.arguments);
                    break;
                case "Album":
                    obj = handlerAlbum(job, (Map<String, Object>) methodCall.arguments, resultCallBack);
                    break;
                case "Apk":
                    obj = handlerApk(job, (Map<String, Object>) methodCall.arguments);
                    break;
                case "File":
                    obj = handlerFile(job, (Map<String, Object>) methodCall.arguments);
                    break;
                default:
            }
        } catch (Exception error) {
            Log.e(TAG, "handlerMethod() failed method:" + method, error);
        }
        // asynchronous handlers answer through the callback themselves
        if ("GZB_ASYN_TAG".equals(obj)) {
            return;
        }
        // A ChannelError is turned into a JSON string so that it can cross the channel as plain
        // text.
        if (obj instanceof ChannelError) {
            resultMap.put("error", JSONObject.toJSONString((ChannelError) obj));
            resultCallBack.onResult(resultMap);
        } else {
            resultMap.put("result", obj);
            resultCallBack.onResult(resultMap);
        }
    }


    /**
     * An unknown job returns true. getMusicCover returns an empty string when the path is missing
     * or empty, and a JSON string otherwise.
     */
    public Object handlerMedia(String job, Map<String, Object> param) {
        switch (job) {
            case "getMusicCover":
                String path = (String) param.get("path");
                if (TextUtils.isEmpty(path)) return "";
                return JSONObject.toJSONString(Song.getMusicCover(path));
            case "getSystemAlert":
                return JSONObject.toJSONString(SystemAlert.getRingAndVibrate(appContext));
            case "getVideoCodecFormat":
                String inputPath = (String) param.get("path");
                return MediaUtils.getVideoCodecFormat(inputPath);
            default:

        }
        return true;
    }

    /**
     * A missing path makes new File throw a NullPointerException, which handlerMethod catches, so
     * the caller gets an empty result. An unknown job returns true.
     */
    public Object handlerFile(String job, Map<String, Object> param) {
        switch (job) {

            case "isSupportX5OpenFile":
                String path = (String) param.get("path");
                File file = new File(path);
                boolean isOpen = FileManageUtils.isSupportX5OpenFile(getActivity(),file);
                return isOpen;
            case "openFileByTypeOnThirdApp":
                String path1 = (String) param.get("path");
                File file1 = new File(path1);
                return FileManageUtils.openFileByTypeOnThirdApp(getActivity(),file1);
            default:
        }
        return true;
    }

    /**
     * An unknown job returns false.
     */
    public Object handlerImage(String job, Map<String, Object> param) {
        switch (job) {
            case "getJpegRepresentation":
                Log.d(TAG, "jpegRepresentation()");
                String gifPath = (String) param.get("path");
                String imgDir = (String) param.get("imgDir");
                return ImageUtils.jpegRepresentation(gifPath, imgDir);
            case "createThumbnailImage":
                String thumbnailImagePath = (String) param.get("thumbnailImagePath");
                String imagePath = (String) param.get("imagePath");
                // The (int) casts unbox the values, so a missing width, height or quality key
                // throws a NullPointerException before the inner try, and handlerMethod catches
                // it.
                int setWidth = (int) param.get("width");
                int setHeight = (int) param.get("height");
                int quality = (int) param.get("quality");
                Log.d(TAG, "createThumbnailImage() width:" + setWidth + ",height:" + setHeight + ",quality:" + quality);
                try {
                    File file = new File(imagePath);
                    File outfile = new File(thumbnailImagePath);
                    // Needs an attached activity for its Application. If getActivity() returns
                    // null, the call throws, the inner catch logs it, and the job returns false.
                    boolean createSuccess = BitmapUtils.convertImageToJpeg(getActivity().getApplication(), file, outfile, setWidth, setHeight, quality);
                    return createSuccess;
                } catch (Exception e) {
                    Log.d(TAG, "createThumbnailImage() Exception e:" + e.getMessage());
                }
                return false;

            // The width and height come from ImageUtils, and the byte size from File.length, which
            // is 0 for a missing file. The dimensions are stored as doubles in the JSON.
            case "getImageInfo":
                String imagePathInfo = (String) param.get("path");
                Size size = ImageUtils.getImageSize(imagePathInfo);
                int width = size.getWidth();
                int height = size.getHeight();
                File file = new File(imagePathInfo);
                long length = file.length();
                GzbImageInfo gzbImageInfo = new GzbImageInfo();
                gzbImageInfo.imageHeight = height * 1.0;
                gzbImageInfo.imageWidth = width * 1.0;
                gzbImageInfo.dataSize = length;
                return JSONObject.toJSONString(gzbImageInfo);
            default:

        }
        return false;
    }



    /**
     * An unknown job returns false synchronously. Every known job replies later through the
     * callback, unless setup throws first; in that case it returns error 702 at once.
     */
    public Object handlerAlbum(String job, Map<String, Object> param, ResultCallBack resultCallBack) {
        switch (job) {
            case "getAlbums":{
                try {
                    // Records the start time in the static field that load() later reads to log
                    // the elapsed time.
                    start= System.currentTimeMillis();
                    Log.d(TAG, "handlerAlbum() ->getAlbums()");
                    // order defaults to 1, which sorts newest first, and infoType defaults to 0,
                    // which means images and videos. getOrDefault fills in only absent keys; a key
                    // present with a null value still fails to unbox and becomes error 702.
                    getAlbums((String) param.get("path"), (int) param.getOrDefault("order", 1), (int) param.getOrDefault("infoType", 0),resultCallBack);
                    return "GZB_ASYN_TAG";
                } catch (Exception e) {
                    Log.e(TAG, "getAlbums(): exception:" + e.getMessage());
                    return new ChannelError(702, e.getMessage());
                }
            }
            case "getThumbnail":{
                try {
                    String path = (String) param.get("path");
                    int width = (int) param.getOrDefault("width",0);
                    int height = (int) param.getOrDefault("height",0);
                    int quality = (int) param.getOrDefault("quality",0);
                    // A zero value stands for "not given". For example, width 0, height 300 and
                    // quality 0 become 200, 300 and 95, so a quality of 0 can never be requested.
                    if (width==0){
                        width= 200;
                    }
                    if (height==0){
                        height= 200;
                    }
                    if (quality==0){
                        quality=95;
                    }
                    Log.d(TAG, "getThumbnail():path"+path+",width:" + width + ",height:" + height + ",quality:" + quality);
                    getThumbnail(path,width,height,quality,resultCallBack);
                    return "GZB_ASYN_TAG";
                } catch (Exception e) {
                    Log.e(TAG, "getThumbnail(): exception:" + e.getMessage());
                    return new ChannelError(702, e.getMessage());
                }

            }
            // Always answers asynchronously; the null checks and the query happen inside
            // getRecentImage.
            case "getRecentImage":{
                getRecentImage(resultCallBack);
                return "GZB_ASYN_TAG";
            }
            default:

        }
       return false;
    }



    /**
     * Maps an image path to the callback waiting for it. GetThumbnailRequestListener looks up the
     * entry for its path and removes it.
     */
    Map<String,ResultCallBack> getThumbnailMap = new  LinkedHashMap<>();

    /**
     * FutureTarget.get() blocks until Glide finishes decoding, and Glide does not allow a blocking
     * get on the main thread, so the work runs on a background thread. The bitmap is requested at
     * the target size, encoded as JPEG, and sent back as a byte array under "result".
     */
    private void getThumbnail(String path,final int width,final int height,final int quality,final ResultCallBack callBack) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Glide.with needs a live activity; without one the reply is error 703.
                    if (getActivity() != null) {
                         int setWidth=width;
                         int setHeight=height;
                         int setQuality=quality;
                        if (setWidth==0){
                            setWidth=200;
                        }
                        if (setHeight==0){
                            setHeight=200;
                        }
                        if (setQuality==0){
                            setQuality=95;
                        }
                        FutureTarget<Bitmap> bitmapFuture = Glide.with(getActivity())
                                .asBitmap()
                                .load(path).submit(setWidth, setHeight);
                        final Bitmap bitmap = bitmapFuture.get();
                        // 转文件格式输出
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The compression has to happen before clear(), because clearing hands the
                        // bitmap back to Glide, which may reuse or recycle it.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, setQuality, out);
                        Glide.with(appContext).clear(bitmapFuture);
                        Map<String, Object> result = new HashMap<>();
                        result.put("result", out.toByteArray());
                        // The reply is posted to the main thread because the callback ends in a
                        // Flutter Result.
                        replyOnMain(callBack, result);
                    }else{
                        Log.e(TAG, "getThumbnail(): getActivity() == null");
                        Map<String, Object> result = new HashMap<>();
                        result.put("error",JSONObject.toJSONString(new ChannelError(703,"getActivity() == null")));
                        replyOnMain(callBack, result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e.getMessage());
                    Map<String, Object> result = new HashMap<>();
                    result.put("error",JSONObject.toJSONString(new ChannelError(702,e.getMessage())));
                    replyOnMain(callBack, result);
                }
            }
        });
    }


    /**
     * Uses the main looper directly instead of mainHandler, so it works even before attachActivity
     * has run.
     */
    private void replyOnMain(final ResultCallBack callBack, final Map<String, Object> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(result);
            }
        });
    }

    /**
     * Replies with the newest image as a JSON string, error 704 when there is none, or error 702
     * when the query throws. The MediaStore query runs on the main thread through mainHandler.
     */
    private void getRecentImage(ResultCallBack callBack) {
        if (mainHandler == null) {
            Log.e(TAG, "mainHandler == null");
            Map<String, Object> result = new HashMap<>();
            result.put("error",JSONObject.toJSONString( new ChannelError(703,"getRecentImage() mainHandler == null")));
            if (callBack != null) {
                callBack.onResult(result);
            }
            return;
        }
        if (albumsLoader == null) {
            Log.e(TAG, "getAlbums() albumsLoader == null");
            Map<String, Object> result = new HashMap<>();
            result.put("error",JSONObject.toJSONString( new ChannelError(703,"getRecentImage() albumsLoader == null")));
            if (callBack != null) {
                callBack.onResult(result);
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack == null) {
                        Log.e(TAG, "getAlbums()->onAlbumsCall() callBack == null");
                        Map<String, Object> result1 = new HashMap<>();
                        result1.put("error",JSONObject.toJSONString( new ChannelError(703,"getRecentImage() callBack == null")));
                    } else {
                        List<GzbMediaInfo> gzbResList = albumsLoader.loadRecentImage();
                        // loadRecentImage returns at most one element, so only the first item is
                        // serialized.
                        if (gzbResList != null && gzbResList.size()>0) {
                            GzbMediaInfo gzbMediaInfo = gzbResList.get(0);
                            String jsonStr = JSONObject.toJSONString(gzbMediaInfo);
                            Map<String, Object> result1 = new HashMap<>();
                            result1.put("result",jsonStr);
                            callBack.onResult(result1);
                        }else{
                            Map<String, Object> result1 = new HashMap<>();
                            result1.put("error",JSONObject.toJSONString( new ChannelError(704,"getRecentImage() result is null")));
                            callBack.onResult(result1);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getAlbums()->onAlbumsCall() e:" + e.getMessage());
                    Map<String, Object> result = new HashMap<>();
                    result.put("error",JSONObject.toJSONString( new ChannelError(702,e.getMessage())));
                    if (callBack != null) callBack.onResult(result);
                }
            }
        });
    }


    /**
     * Static, so it is shared by all instances. handlerAlbum sets it and load() uses it for its
     * timing log.
     */
    static long start;


    /**
     * Checks the handler and the loader first (error 703), then posts load() to the main thread.
     * load() calls onAlbumsCall on that same thread before it returns, so the reply is sent from
     * the main thread. Exceptions thrown inside load() are caught and become error 702.
     */
    private void getAlbums(String imagePath, int order, int infoType, ResultCallBack callBack) {
        if (mainHandler == null) {
            Log.e(TAG, "mainHandler == null");
            Map<String, Object> result = new HashMap<>();
            result.put("error",JSONObject.toJSONString( new ChannelError(703,"getAlbums() mainHandler == null")));
            if (callBack != null) {
                callBack.onResult(result);
            }
            return;
        }
        if (albumsLoader == null) {
            Log.e(TAG, "getAlbums() albumsLoader == null");
            Map<String, Object> result = new HashMap<>();
            result.put("error",JSONObject.toJSONString( new ChannelError(703,"getAlbums() albumsLoader == null")));
            if (callBack != null) {
                callBack.onResult(result);
            }
            return;
        }
        Log.e(TAG, "getAlbums() infoType:"+infoType);
        OnAlbumsCall onAlbumsCall = new OnAlbumsCall() {
            @Override
            public void onAlbumsCall(List<GzbAlbum> albums) {
                Log.e(TAG, "getAlbums() OnAlbumsCall : albums"+albums.size());
                // Each album is converted through fastjson, and the whole array is sent as one
                // JSON string; an empty album list produces "[]".
                JSONArray array = new JSONArray();
                if (albums != null && albums.size() > 0) {
                    for (GzbAlbum album : albums) {
                        JSONObject albumJson = (JSONObject) JSONObject.toJSON(album);
                        array.add(albumJson);
                    }
                }
                if (callBack == null) {
                    Log.e(TAG, "getAlbums()->onAlbumsCall() callBack == null");
                    Map<String, Object> result1 = new HashMap<>();
                    result1.put("error",JSONObject.toJSONString( new ChannelError(703,"getAlbums()->onAlbumsCall() callBack == null")));
                } else {
                    Map<String, Object> result1 = new HashMap<>();
                    result1.put("result",array.toString());
                    callBack.onResult(result1);
                }
            }
        };
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    albumsLoader.load(imagePath, order, infoType, onAlbumsCall);
                } catch (Exception e) {
                    Log.e(TAG, "getAlbums()->onAlbumsCall() e:" + e.getMessage());
                    Map<String, Object> result = new HashMap<>();
                    result.put("error",JSONObject.toJSONString( new ChannelError(702,e.getMessage())));
                    if (callBack != null) callBack.onResult(result);
                }
            }
        });
    }

    public Object handlerApk(String job, Map<String, Object> param) {
        switch (job) {
            case "getApkInfo":
                String path = (String) param.get("path");
                return ApkUtils.getApkInfo(appContext, path);
            default:
        }
        return false;
    }



    /**
     * Glide request listener for one path. When its bitmap is ready, it encodes the bitmap as JPEG
     * at quality 30 and answers the callback stored in getThumbnailMap for that path. Returning
     * false lets Glide carry on with its normal handling of the target. startTime is taken when
     * the listener is built, for the timing logs.
     */
    class GetThumbnailRequestListener implements RequestListener<Bitmap> {

        String path;

        public GetThumbnailRequestListener(String path) {
            this.path = path;
        }

        long startTime = System.currentTimeMillis();

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (TextUtils.isEmpty(path)){
                return false;
            }
            if(getThumbnailMap==null){
                return false;
            }
            ResultCallBack resultCallBack = getThumbnailMap.get(path);
            if (resultCallBack != null) {
                Map<String, Object> result = new HashMap<>();
                getThumbnailMap.remove(path);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            Log.e(TAG, "useTimes1:" + (System.currentTimeMillis() - startTime));
            if (TextUtils.isEmpty(path)){
                return false;
            }
            if(getThumbnailMap==null){
                return false;
            }
            ResultCallBack resultCallBack = getThumbnailMap.get(path);
            if (resultCallBack != null) {
                Map<String, Object> result = new HashMap<>();
                ByteArrayOutputStream out = null;
                try {
                    out = new ByteArrayOutputStream();
                    resource.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    result.put("result", out.toByteArray());
                    resultCallBack.onResult(result);
                }catch (Exception e){
                    Log.e(TAG, "runTimeError:" + e.getMessage()+"path:"+path);
                }
                getThumbnailMap.remove(path);
            }

            Log.e(TAG, "useTimes2:" + (System.currentTimeMillis() - startTime));
            return false;
        }
    }

    /**
     * Static, so it holds no reference to the channel. The activity and the handler are held
     * weakly. Once the activity has been collected, get() returns null, getContentResolver throws,
     * and the callers turn that into error 702.
     */
    static class AlbumsLoader{
        WeakReference<Activity> activityWeakReference;
        WeakReference<Handler> mainHandlerWeakReference;
        private static final int LOADER_ALL_ALBUMS = 0;
        WeakReference<OnAlbumsCall> onAlbumsCallWeakReference;

        public AlbumsLoader(Activity activity,Handler mainHandler) {
            activityWeakReference = new WeakReference<>(activity);
            mainHandlerWeakReference= new WeakReference<>(mainHandler);
        }

        /**
         * Returns a list with the most recently modified image whose width and height are
         * positive, or an empty list. On API 26 and later the limit goes into the query Bundle;
         * before that, " LIMIT 1" is appended to the sort-order string.
         */
        public List<GzbMediaInfo> loadRecentImage(){
            ContentResolver contentResolver = activityWeakReference.get().getContentResolver();
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                // DATE_MODIFIED is stored in seconds, so the current time is divided by 1000; for
                // example, 12345678 ms becomes 12345. The condition leaves out files dated in the
                // future.
                String dateSelection = MediaStore.Files.FileColumns.DATE_MODIFIED + " <= " + System.currentTimeMillis()/1000
                        + " AND " + MediaStore.Files.FileColumns.WIDTH + " > 0 AND " + MediaStore.Files.FileColumns.HEIGHT + " > 0";
                queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        dateSelection);
                queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        MediaStore.Files.FileColumns.DATE_MODIFIED+" "+"DESC");
                queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_LIMIT,
                        ""+1);
                data = contentResolver.query(images, PROJECTION, queryArgs, null);
            }else{
                String selection = "date_modified<="+ System.currentTimeMillis()/1000
                        + " AND " + MediaStore.Files.FileColumns.WIDTH + " > 0 AND " + MediaStore.Files.FileColumns.HEIGHT + " > 0";
                String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED+" "+"DESC"+" LIMIT " + 1;
                data = contentResolver.query(images, PROJECTION, selection,null, sortOrder);
            }
            List<GzbMediaInfo> gzbResList = new ArrayList<>();
            // A null cursor, for example from a failed query, gives an empty list instead of an
            // exception.
            if (data == null) {
                Log.e(TAG, "data is null");
                return gzbResList;
            }

            // moveToFirst on an empty cursor would return false; the count check keeps the
            // do-while from reading a row that does not exist.
            if (data.getCount() > 0) {
                data.moveToFirst();
                do {
                    // A row whose MIME type is not image/ leaves this null, so it is neither
                    // tagged with an album nor added.
                    GzbImageInfo gzbMediaInfo = null;
                    String mimeType = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    if (mimeType != null && mimeType.length() != 0) {
                            if (mimeType.startsWith("image/")) {
                                String id = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                double imageWidth = data.getDouble(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH));
                                double imageHeight = data.getDouble(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT));
                                long dateModified = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                                long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                                gzbMediaInfo = new GzbImageInfo();
                                gzbMediaInfo.id = id;
                                gzbMediaInfo.path = path;
                                gzbMediaInfo.name = name;
                                gzbMediaInfo.imageHeight = imageHeight;
                                gzbMediaInfo.imageWidth = imageWidth;
                                gzbMediaInfo.createTime = dateModified;
                                gzbMediaInfo.dataSize = size;
                                gzbMediaInfo.mediaType = 1;
                                Log.d(TAG, "gzbMediaInfo.path:" + gzbMediaInfo.path);
                                Log.d(TAG, "gzbMediaInfo.createTime:" + gzbMediaInfo.createTime);
                                if (imageHeight==0||imageWidth==0){
                                    // Inside a do-while, continue jumps to the moveToNext()
                                    // condition, so the cursor still advances. A row with zero
                                    // width or height is dropped. The query already excludes
                                    // such rows, so this only guards against inconsistent values.
                                    continue;
                                }
                            }

                        // The album is the full path of the file's parent directory, for example
                        // /sdcard/DCIM/Camera for /sdcard/DCIM/Camera/a.jpg.
                        if (gzbMediaInfo != null&& !TextUtils.isEmpty(gzbMediaInfo.getPath())) {
                            File file = new File(gzbMediaInfo.getPath());
                            String albumName = file.getParent();
                            File albumFile = new File(albumName);
                            gzbMediaInfo.album = albumName;
                        }
                        if (gzbMediaInfo != null) {
                            gzbResList.add(gzbMediaInfo);
                        }
                    } else {
                        Log.d(TAG, "load() mimeType is null");
                    }
                } while (data.moveToNext());
            }
            data.close();
            return gzbResList;
        }

        /**
         * infoType 1 queries images only, 2 queries videos only, and any other value queries both.
         * Rows are grouped by parent directory, collected into the virtual GZB_ALL album and, for
         * videos, into GZB_ALL_VIDEO. Then onAlbumsCall is called once, on the calling thread.
         * With a null callback it returns before querying.
         */
        public void load(String imagePath, int order, int infoType, OnAlbumsCall onAlbumsCall) {
            if (onAlbumsCall==null){
                return;
            }
            Log.d(TAG, "load():infoType-:"+infoType);
            ContentResolver contentResolver = activityWeakReference.get().getContentResolver();
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Produces "date_modified DESC" when order is 1. Any other value gives
            // "date_modified", which SQL sorts in ascending order.
            String orderStr = getOrder(order);
            // Sized to the number of URIs queried: one for a single media type, two for both.
            Cursor[] datas = new Cursor[1];
            if (infoType == 1) {
                datas[0] = contentResolver.query(images, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + orderStr);
            } else if (infoType == 2) {
                datas[0] = contentResolver.query(videos, PROJECTION2, null, null, MediaStore.Images.Media.DATE_MODIFIED + orderStr);
            } else {
                datas = new Cursor[2];
                datas[0] = contentResolver.query(images, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + orderStr);
                datas[1] = contentResolver.query(videos, PROJECTION2, null, null, MediaStore.Images.Media.DATE_MODIFIED + orderStr);
            }
            Map<String, GzbAlbum> gzbVirtualAlbumMap = new HashMap<>();
            // Both virtual albums get createTime values larger than any file timestamp. Where they
            // land after the final sort depends on GzbAlbum's ordering.
            GzbAlbum gzbAllimages = new GzbAlbum();
            gzbAllimages.setGzbAlbumType(1);
            gzbAllimages.setPath("GZB_ALL");
            gzbAllimages.setName("GZB_ALL");
            gzbAllimages.setCreateTime(Long.MAX_VALUE);

            GzbAlbum gzbVirtualAllvideos = new GzbAlbum();
            gzbVirtualAllvideos.setCreateTime(Long.MAX_VALUE - 1);
            gzbVirtualAllvideos.setGzbAlbumType(2);
            gzbVirtualAllvideos.setPath("GZB_ALL_VIDEO");
            gzbVirtualAllvideos.setName("GZB_ALL_VIDEO");
            // Collects every kept row from all cursors and becomes GZB_ALL's list, so for infoType
            // 0 that album holds both images and videos.
            List<GzbMediaInfo> gzbResList = new ArrayList<>();
            if (datas.length == 0) {
                return;
            }
            for (int i = 0; i < datas.length; i++) {
                Cursor data = datas[i];
                if (data == null) {
                    Log.e(TAG, "data is null");
                    continue;
                }

                if (data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        GzbMediaInfo gzbMediaInfo = null;
                        String mimeType = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                        if (mimeType != null && mimeType.length() != 0) {
                            if (mimeType.startsWith("image/")) {
                                // With infoType 2, only the video cursor is queried; this skip
                                // still advances the cursor through the loop condition.
                                if (infoType == 2) continue;
                                String id = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                double imageWidth = data.getDouble(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH));
                                double imageHeight = data.getDouble(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT));
                                long dateModified = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                                long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                                gzbMediaInfo = new GzbImageInfo();
                                gzbMediaInfo.id = id;
                                gzbMediaInfo.path = path;
                                gzbMediaInfo.name = name;
                                gzbMediaInfo.imageHeight = imageHeight;
                                gzbMediaInfo.imageWidth = imageWidth;
                                gzbMediaInfo.createTime = dateModified;
                                gzbMediaInfo.dataSize = size;
                                gzbMediaInfo.mediaType = 1;
                                // Images with a zero dimension are skipped before they reach any
                                // album or GZB_ALL.
                                if (imageHeight==0||imageWidth==0){
                                    continue;
                                }
                            } else if (mimeType.startsWith("video/")) {
                                if (infoType == 1) continue;
                                String id = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                double videoWidth = data.getDouble(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH));
                                double videoHeight = data.getDouble(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT));
                                long dateModified = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                                // MediaStore gives DURATION in milliseconds. Only PROJECTION2 has
                                // this column, so this branch depends on the video cursor.
                                long videoPlayTime = data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                                long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                                data.getString(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM));
                                GzbVideoInfo gzbVideoInfo = new GzbVideoInfo();
                                gzbVideoInfo.createTime = dateModified;
                                gzbVideoInfo.id = id;
                                gzbVideoInfo.path = path;
                                gzbVideoInfo.name = name;
                                gzbVideoInfo.imageHeight = videoHeight;
                                gzbVideoInfo.imageWidth = videoWidth;
                                gzbVideoInfo.dataSize = size;
                                gzbVideoInfo.videoPlayTime = videoPlayTime;
                                gzbVideoInfo.mediaType = 2;
                                // A video whose duration is 0 is dropped after its object has been
                                // built, so it appears in no album.
                                if (videoPlayTime == 0) continue;
                                gzbMediaInfo = gzbVideoInfo;
                                Log.d(TAG, "video gzbMediaInfo:" + gzbVideoInfo);
                                // Every kept video goes into GZB_ALL_VIDEO, as well as into its
                                // directory album below.
                                gzbVirtualAllvideos.getMediaInfoList().add(gzbMediaInfo);
                            } else {
                                Log.d(TAG, "other");
                                try {
                                    gzbMediaInfo = new GzbMediaInfo();
                                    String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                    String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                    gzbMediaInfo.path = path;
                                    gzbMediaInfo.name = name;
                                } catch (Exception e) {
                                    Log.d(TAG, "other  e:" + e.getMessage());
                                }
                            }
                            // An album is created the first time its directory is seen. On API 26
                            // and later, its createTime is the creation time of that first file,
                            // in milliseconds, and it depends on the cursor order. Otherwise
                            // createTime keeps GzbAlbum's default.
                            if (gzbMediaInfo != null && !TextUtils.isEmpty(gzbMediaInfo.getPath())) {
                                File file = new File(gzbMediaInfo.getPath());
                                String albumName = file.getParent();
                                File albumFile = new File(albumName);
                                gzbMediaInfo.album = albumName;
                                GzbAlbum gzbAlbum = gzbVirtualAlbumMap.get(albumName);
                                if (gzbAlbum == null) {
                                    gzbAlbum = new GzbAlbum();
                                    gzbAlbum.setPath(albumName);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        try{
                                            BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                                            FileTime creationTime = attrs.creationTime();
                                            long l = creationTime.toMillis();
                                            Log.d(TAG, "gzbAlbum createdAt:" + l);
                                            gzbAlbum.setCreateTime(l);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    gzbAlbum.setName(albumFile.getName());
                                    gzbVirtualAlbumMap.put(albumName, gzbAlbum);
                                    // Exact, case-sensitive matches on the directory name. For
                                    // example, /sdcard/Pictures/Foo gets type 7 because its parent
                                    // ends with "Pictures". A directory named "Pictures" is
                                    // matched earlier, so it gets type 6. Other names keep
                                    // GzbAlbum's default type.
                                    if (albumFile.getName().equals("Camera")) {
                                        gzbAlbum.setGzbAlbumType(3);
                                    } else if (albumFile.getName().equals("Screenshots")) {
                                        gzbAlbum.setGzbAlbumType(4);
                                    } else if (albumFile.getName().equals("ScreenRecorder")) {
                                        gzbAlbum.setGzbAlbumType(5);
                                    } else if (albumFile.getName().equals("Pictures")) {
                                        gzbAlbum.setGzbAlbumType(6);
                                    } else if (albumFile.getParent()!=null&&albumFile.getParent().endsWith("Pictures")) {
                                        gzbAlbum.setGzbAlbumType(7);
                                    }
                                }
                                gzbAlbum.getMediaInfoList().add(gzbMediaInfo);
                            }
                            if (gzbMediaInfo != null) {
                                gzbResList.add(gzbMediaInfo);
                            }
                        } else {
                            Log.d(TAG, "load() mimeType is null");
                        }
                    } while (data.moveToNext());
                }
                data.close();
            }
            // The sorting here uses GzbMediaInfo's compareTo, so that ordering, not only the
            // query's sort order, decides the final order of each list.
            gzbAllimages.setMediaInfoList(gzbResList);
            Collections.sort(gzbAllimages.getMediaInfoList());

            // GZB_ALL_VIDEO is sorted and returned only when videos were asked for. With infoType
            // 2, the result is GZB_ALL (videos only), GZB_ALL_VIDEO and the directory albums.
            if (infoType != 1) {
                Collections.sort(gzbVirtualAllvideos.getMediaInfoList());
            }
            Log.d(TAG, "耗时:end"+(System.currentTimeMillis()-start));
            List<GzbAlbum> albums = new ArrayList<>();
            albums.add(gzbAllimages);
            if (infoType != 1) {
                albums.add(gzbVirtualAllvideos);
            }
            // The directory albums come from a HashMap in no fixed order; the sort below decides
            // their final position.
            for (GzbAlbum gzbAlbum : gzbVirtualAlbumMap.values()) {
                Collections.sort(gzbAlbum.getMediaInfoList());
                albums.add(gzbAlbum);
            }
            Collections.sort(albums);
            onAlbumsCall.onAlbumsCall(albums);
        }

        /**
         * Only 1 selects descending order; every other value, including 0 or 2, falls back to
         * ascending.
         */
        public String getOrder(int order) {
            if (order == 1) {
                return " DESC";
            } else {
                return "";
            }
        }
    }

    /**
     * Receives the complete album list; load() calls it once per run that completes, on the thread
     * that called load().
     */
    interface OnAlbumsCall {
        void onAlbumsCall(List<GzbAlbum> albums);
    }

    /**
     * Columns for image rows. Each column read with getColumnIndexOrThrow must be listed here,
     * otherwise that call throws IllegalArgumentException.
     */
    private static final String[] PROJECTION  = {
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
    };
    /**
     * Columns for video rows. DURATION and ALBUM must be listed, because the video branch reads
     * both with getColumnIndexOrThrow.
     */
    private static final String[] PROJECTION2 = {

            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
    };

}
