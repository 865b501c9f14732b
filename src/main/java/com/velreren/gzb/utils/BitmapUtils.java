/*
 * Static helpers for image files on Android. They build timestamped file names, choose decode
 * sample sizes, and decode a file scaled down and turned upright from its EXIF orientation. They
 * also scale and save bitmaps, read image MIME types from file contents, and resolve content URIs
 * to file paths. decodeBitmap is the central path: it chains getOptions for the bounds, a
 * sample-size choice, BitmapFactory decoding, getOrientationRotate and rotateBitmap, and
 * convertImageToJpeg builds on it. The only shared state is a lazily decoded default image kept in
 * a static field for the life of the process.
 */
package com.velreren.gzb.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    private static String TAG = "BitmapUtils";
    /**
     * Decoded once by getDefaultImage and then handed to every caller as the same instance.
     */
    private static Bitmap sDefaultImage;

    /** 获取拍照产生的照片文件名称 */
    public static String getPhotoFileName() {

        return getBitmapFileName("PHOTO", "jpg");
    }

    /** 获取编辑后的照片文件名称 */
    public static String getEditPhotoFileName() {

        return getBitmapFileName("EDIT", "png");
    }

    /**
     * The category and extension are quoted literals inside the SimpleDateFormat pattern, so only
     * yyyyMMdd_HHmmss is replaced by the current time. A null category falls back to "bitmap" and
     * an empty extension to "jpg", so ("PHOTO", "jpg") yields PHOTO_ followed by eight date
     * digits, an underscore, six time digits and ".jpg". Two calls within the same second produce
     * the same name.
     */
    private static String getBitmapFileName(String category, String ext) {

        String format = String.format("'%s'_yyyyMMdd_HHmmss'.%s'",
                category == null ? "bitmap" : category,
                TextUtils.isEmpty(ext) ? "jpg" : ext);

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(date);
    }

    /**
     * 根据图片大小，返回合适的BitmapOptions
     * 
     * @param filePath
     *            文件路径
     * @return Bitmap.Options
     */
    public static BitmapFactory.Options getBitmapOptions(String filePath, int max) {
        // Only the bounds are decoded first, which fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        BitmapFactory.decodeFile(filePath, options);

        File file = new File(filePath);
        // Files under 150 KB are decoded at full size whatever their dimensions. Larger ones are
        // subsampled by the integer ratio of their longer side to max: a 4000x3000 image with max
        // 1280 gets 4000 / 1280 = 3, while one whose longer side is at most max keeps 1.
        if (file.length() < 150 * 1024) { //小于150KB,不需要进行缩放
            options.inSampleSize = 1;
        } else {
            int actualWidth = 0;
            if (options.outWidth > options.outHeight) {
                actualWidth = options.outWidth;
            } else {
                actualWidth = options.outHeight;
            }
            if (actualWidth > max) {
                options.inSampleSize = 0 + actualWidth / max;
            }
        }
        // The same options object is switched to a full decode, so the caller can pass it straight
        // back to BitmapFactory.
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return options;
    }

    /**
     * Maps the EXIF orientation tag to the degrees needed to show the image upright: 90, 180 or
     * 270. It gives 0 for an empty path, a read failure, a missing tag or any mirrored
     * orientation.
     */
    public static int getOrientationRotate(final String file) {
        int rotate = 0;
        if(TextUtils.isEmpty(file)) {
            return rotate;
        }
        try {
            ExifInterface exif = new ExifInterface(file);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Bounds-only decode. Any exception is logged and the options are still returned, so callers
     * must not rely on outWidth and outHeight having been filled.
     */
    public static BitmapFactory.Options getOptions(final File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(imageFile.getCanonicalPath(), options);
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT get bitmap options", e);
        }
        return options;
    }

    /**
     * Returns the input instance itself when it is null or the angle is 0, and otherwise a new
     * filtered bitmap rotated about its centre. Callers compare identities to know whether the
     * source can be recycled, as decodeBitmap does.
     */
    public static Bitmap rotateBitmap(final Bitmap bitmap, final int rotatedDegrees) {
        Bitmap newBitmap = bitmap;
        if (bitmap != null && rotatedDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotatedDegrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return newBitmap;
    }

    /**
     * Limits of zero or less default to 300 pixels. Returns null when the file does not exist or
     * decoding throws.
     */
    public static Bitmap decodeBitmap(final String path, int maxWidth, int maxHeight) {
        File smallFile = new File(path);
        if (smallFile.exists()) {
            maxWidth = (maxWidth > 0) ? maxWidth : 300;
            maxHeight = (maxHeight > 0) ? maxHeight : 300;

            BitmapFactory.Options options = getOptions(smallFile);
            int orginalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            int widthRatio = orginalWidth / maxWidth;
            int heightRatio = originalHeight / maxHeight;
            // The sample is the larger of the two integer ratios. Ratios up to 8 are rounded up to
            // a power of two: 1200x900 into 300x300 gives ratios 4 and 3, so sample 4, and a ratio
            // of 5 becomes 8. Larger ratios are rounded up to a multiple of 8: 4000x3000 gives 13
            // and 10, and (13 + 7) / 8 * 8 = 16. A ratio of 0, for an image smaller than the
            // limits, leaves sample 1.
            int inSampleSize = (widthRatio > heightRatio) ? widthRatio : heightRatio;
            if (inSampleSize <= 8) {
                options.inSampleSize = 1;
                while (options.inSampleSize < inSampleSize) {
                    options.inSampleSize = options.inSampleSize << 1;
                }
            } else {
                options.inSampleSize = (inSampleSize + 7) / 8 * 8;
            }
            // getOptions left the bounds-only flag set, so it must be cleared before the real
            // decode.
            options.inJustDecodeBounds = false;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // The EXIF tag is applied after decoding because BitmapFactory ignores it. The
                // unrotated decode is recycled only when rotation produced a separate bitmap; a
                // null decode passes through unchanged.
                int rotatedDegrees = getOrientationRotate(path);
                Bitmap newBitmap = rotateBitmap(bitmap, rotatedDegrees);
                if (newBitmap != bitmap) {
                    bitmap.recycle();
                }
                return newBitmap;
            } catch (Exception e) {
                Log.e(TAG, "decodeBitmap failed. ", e);
                return null;
            }
        }
        Log.e(TAG, "decodeBitmap failed. path is not exist:" + path);
        return null;
    }

    /**
     * Scales by the smaller of the two factors, keeping the aspect ratio and never enlarging:
     * 800x600 into 400x400 uses 0.5 and yields 400x300. The source itself is returned when it is
     * strictly smaller than both bounds or when either bound is not positive, and null when
     * scaling throws. Callers must therefore check identity before recycling src.
     */
    public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        if (w < width && h < height) {
            return src;
        }

        Bitmap dst = src;
        if (width > 0 && height > 0) {
            float widthzoomscale = (float) width / w;
            float heightzoomscale = (float) height / h;
            try {
                Matrix matrix = new Matrix();
                if (widthzoomscale < heightzoomscale) {
                    matrix.postScale(widthzoomscale, widthzoomscale);
                } else {
                    matrix.postScale(heightzoomscale, heightzoomscale);
                }
                dst = Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return dst;
    }

    /**
     * Creates the directory and file as needed and writes the compressed bitmap, returning null
     * only when an argument is missing. Once the File object exists it is returned even if a later
     * step threw, so a non-null result does not by itself show the write succeeded.
     */
    public static File saveBitmapToFile(final Bitmap bitmap, final int quality, final Bitmap.CompressFormat format, final String directory, final String fileName) {

        File savedFile = null;
        if (bitmap == null || TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "THE ARGS ARE WRONG.");
            return savedFile;
        }
        FileOutputStream stream = null;
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            savedFile = new File(dir, fileName);
            if (!savedFile.exists()) {
                savedFile.createNewFile();
            }

            savedFile.setReadable(true);
            savedFile.setWritable(true);

            stream = new FileOutputStream(savedFile);
            bitmap.compress(format, quality, stream);
        } catch (Throwable t) {
            Log.e(TAG, "# saveSmallBmp : ", t);
        } finally {
            // Flush and close are attempted independently and their errors are swallowed, so the
            // stream is still closed when flush fails.
            if (stream != null) {
                try {
                    stream.flush();
                } catch (Throwable ex) {
                } finally {
                    try {
                        stream.close();
                    } catch (Throwable ex) {
                    }
                }
            }
        }
        return savedFile;
    }

    /**
     * Reads the type from the file header through a bounds-only decode, so the result reflects the
     * contents rather than the extension. Returns null when the file cannot be decoded or any
     * exception occurs.
     */
    public static String getImageMimeType(final File file) {
        String mimeType = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(file.getCanonicalPath(), options);
            mimeType = options.outMimeType;
        } catch (Exception ex) {
        }

        return mimeType;
    }

    /**
     * Matches case-insensitively by prefix, so an expected "image/jpeg" accepts a reported
     * "image/jpeg" or any longer type starting with it. A null or empty list, or an unknown type,
     * gives false.
     */
    public static boolean isSpecificImageMimeType(final File file, final String[] expectedMimeTypes) {
        boolean isExpected = false;
        if (expectedMimeTypes != null && expectedMimeTypes.length > 0) {
            String mimeType = getImageMimeType(file);
            if (!TextUtils.isEmpty(mimeType)) {
                for (String expectedMimeType : expectedMimeTypes) {
                    if (mimeType.toLowerCase().startsWith(expectedMimeType.toLowerCase())) {
                        isExpected = true;
                        break;
                    }
                }
            }
        }
        return isExpected;
    }

    public static boolean isGifByMimeType(final String filePath) {
        return isGifByMimeType(new File(filePath));
    }

    public static boolean isGifByMimeType(final File file) {
        String[] expectedMimeTypes = { "image/gif" };
        return isSpecificImageMimeType(file, expectedMimeTypes);
    }

    public static boolean isJpegByMimeType(final String filePath) {
        return isJpegByMimeType(new File(filePath));
    }

    public static boolean isJpegByMimeType(final File file) {
        String[] expectedMimeTypes = { "image/jpeg", "image/jpg" };
        return isSpecificImageMimeType(file, expectedMimeTypes);
    }

    public static boolean isPngByMimeType(final String filePath) {
        return isPngByMimeType(new File(filePath));
    }

    public static boolean isPngByMimeType(final File file) {
        String[] expectedMimeTypes = { "image/png" };
        return isSpecificImageMimeType(file, expectedMimeTypes);
    }

    public static boolean isBmpByMimeType(final File file) {
        String[] expectedMimeTypes = { "image/bmp" };
        return isSpecificImageMimeType(file, expectedMimeTypes);
    }

    /**
     * Checks only the path's extension, case-insensitively, unlike the ByMimeType variants, which
     * read the file.
     */
    public static boolean isGif(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase(Locale.ENGLISH).endsWith(".gif");
    }

    /**
     * Decodes through decodeBitmap, so the JPEG is already scaled to the limits and turned upright
     * before it is written at the given quality. Returns false when decoding yields null or an
     * IOException occurs while creating or writing the target. An IOException on close is only
     * printed, while a RuntimeException there propagates.
     */
    public static boolean convertImageToJpeg(final Context context, final File sourceFile, final File targetFile, int limitWidth, int limitHeight, int quality) {
        boolean isSucceed = false;

        Bitmap bitmap = decodeBitmap(sourceFile.getPath(), limitWidth, limitHeight);
        if (bitmap != null) {
            OutputStream out = null;
            try {
                targetFile.createNewFile();
                out = new FileOutputStream(targetFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                isSucceed = true;
            } catch (IOException ex) {
                Log.e(TAG, "CAN NOT convert '" + sourceFile.getAbsolutePath() + "' to '" + targetFile.getAbsolutePath() + "'. Error:", ex);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (RuntimeException ex) {
                        throw ex;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return isSucceed;
    }


    /**
     * Decodes the drawable once and caches it statically, so every caller shares one bitmap. A
     * later context is used only if the earlier decode returned null.
     */
    public static Bitmap getDefaultImage(final Context context) {
        if (sDefaultImage == null) {
            sDefaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.gzb_default_image);
        }
        return sDefaultImage;
    }


    /**
     * 获取 绝对路径
     */
    public static String getRealPath(Context context, Uri uri) {
        // A null URI gives an empty string, as does a document URI with no matching MediaStore
        // row.
        if (uri == null) {
            return "";
        }
        String filePath = "";
        // Document URIs carry an id such as "image:42". The part after the first colon, or the
        // whole id when there is no colon, is looked up as an _ID among external MediaStore images
        // to read its DATA column.
        if (AndroidVersion.isKitKatOrHigher() && DocumentsContract.isDocumentUri(context, uri)) {
            String wholeId = DocumentsContract.getDocumentId(uri);
            String id = wholeId.substring(wholeId.indexOf(':') + 1);
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{id}, null);
            int columnIndex = cursor != null ? cursor.getColumnIndex(column[0]) : -1;
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } else {
            String[] c =     {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Video.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, c, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } else {
                filePath = Uri.decode(uri.toString().replaceFirst("file:///", "/"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return filePath;
    }


    /**
     * 获取bitmap所占内存大小
     */
    public static int getBitmapSize(Bitmap bitmap) {
        //API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the allocation size is reported, which can exceed the pixel size when a
            // bitmap reuses a larger buffer. Older levels fall back to the pixel byte count, or to
            // row stride times height.
            return bitmap.getAllocationByteCount();
        }
        //API 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static String getEditPhotoFolderName() {
        String editFolder = "EDIT";
        return editFolder;
    }
}
