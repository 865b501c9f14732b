/*
 * Reads image dimensions and EXIF orientation from a file path, and re-encodes an image file as a
 * JPEG. getImageSize first asks the EXIF header, whose width and height are swapped for rotated
 * photos. It decodes the file's bounds with BitmapFactory only when EXIF gives nothing or 0 by 0,
 * and falls back to a 0 by 0 Size if that also gives null. jpegRepresentation decodes the whole
 * image, writes it at full quality beside the source or into a given folder, and returns the
 * output path.
 */
package com.velreren.gzb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Size;

import com.jiahe.gzb.logger.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 *
 */
public class ImageUtils {
    public static final String TAG = "ImageUtils";

    /**
     * 获取图片的长、宽
     *
     * @param imageFilePath 图片地址
     * @return 图片的 Size 。长：width。宽：height 。{@link android.util.Size#getHeight()}
     *         or {@link android.util.Size#getWidth()}
     */
    public static Size getImageSize(String imageFilePath) {

        // 先使用 ExifInterface 获取，如果失败 ，再使用 BitmapFactory 获取
        Size size = getImageSizeFromExifInterface(imageFilePath);
        // A (0, 0) result means the EXIF header had no size tags, since both reads default to 0,
        // so the decoder is asked instead.
        if (size == null
                || (size.getHeight() == 0 && size.getWidth() == 0)) {
            size = getImageSizeFromBitmapFactory(imageFilePath);
            if (size == null
                    ) {
                // A bounds-only decode that fails leaves outWidth and outHeight at -1 instead of
                // throwing, so a file that is not an image can come back as (-1, -1) and never
                // reach this fallback.
                size = new Size(0, 0);
            }
        }

        Log.d(TAG, "getImageSize():" + size.toString());
        return size;
    }

    /**
     * 根据exif信息获取图片的大小
     *
     * @param imageFilePath 图片地址
     * @return 图片的 Size 。none：错误
     */
    public static Size getImageSizeFromExifInterface(String imageFilePath) {
        Log.e(TAG, "getImageSizeFromExifInterface");
        Size size = null;
        try {
            ExifInterface exifInterface = new ExifInterface(imageFilePath);

            int imageWidth = 0, imageLength = 0;

            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            imageWidth = exifInterface.getAttributeInt(
                    ExifInterface.TAG_IMAGE_WIDTH, 0);
            imageLength = exifInterface.getAttributeInt(
                    ExifInterface.TAG_IMAGE_LENGTH, 0);

            // EXIF orientations 6 and 8 mean the picture is shown turned by 90 or 270 degrees, so
            // width and height are swapped to match what is displayed; e.g. a 4000 x 3000 photo
            // with orientation 6 is reported as 3000 x 4000.
            if (orientation == 6 || orientation == 8) {
                int temp = imageWidth;
                imageWidth = imageLength;
                imageLength = temp;
            }
            size = new Size(imageWidth, imageLength);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "e:" + e.getMessage());
        }

        return size;
    }

    /**
     * 根据BitmapFactory解码信息获取图片的大小。
     *
     * @param imageFilePath 图片地址
     * @return 图片的 Size 。none：错误
     */
    public static Size getImageSizeFromBitmapFactory(String imageFilePath) {
        Log.e(TAG, "getImageSizeFromBitmapFactory");
        Size size ;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, so no pixel memory is allocated;
            // decodeFile returns null while filling outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFilePath, options);

            int imageWidth = options.outWidth;
            int imageLength = options.outHeight;
            size = new Size(imageWidth, imageLength);
        } catch (Exception e) {
            e.printStackTrace();
            size = null;
            Log.e(TAG, "getImageSizeFromBitmapFactory e:" + e.getMessage());

        }


        return size;
    }

    /**
     * 获取图片的旋转信息
     *
     * @param imageFilePath 图片地址
     * @return 图片的旋转信息。 in {@link ExifInterface#TAG_ORIENTATION}
     */
    public static int getImageOrientation(String imageFilePath) {

        try {
            ExifInterface exifInterface = new ExifInterface(imageFilePath);

            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that cannot be read is reported as not rotated.
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * 将PNG、BMP等转化为JPG
     * @param srcFilePath 源文件路径
     * @param jpgFileDir 转化后JPG文件的路径。可以为空，就转换后文件与源文件保存在同一文件夹下。
     * @return 转换后的 JPG 文件路径
     */
    public static String jpegRepresentation(String srcFilePath, String jpgFileDir) {

        File fileTest = Environment.getExternalStorageDirectory();
        Log.d(TAG,"fileTest:" + fileTest);
        Log.d(TAG,"fileTest.length():" + fileTest.length());

        File originalFile = new File(srcFilePath);
        String originalFileName = originalFile.getName();
        // Only the last extension is replaced: "a.b.png" becomes "a.b.jpeg". A name with no "."
        // gets ".jpeg" appended.
        int dotIndex = originalFileName.lastIndexOf(".");
        String jpgFileName = (dotIndex >= 0 ? originalFileName.substring(0, dotIndex) : originalFileName) + ".jpeg";
        String jpgFilePath = originalFile.getParent() + "/" + jpgFileName;

        // A non-empty jpgFileDir replaces the source's folder but keeps the derived name, e.g.
        // "/a/b/photo.png" with "/c" gives "/c/photo.jpeg".
        if (!TextUtils.isEmpty(jpgFileDir)) {
            File jpgDirFile = new File(jpgFileDir);
            File jpgFile = new File(jpgDirFile, jpgFileName);
            jpgFilePath = jpgFile.getAbsolutePath();
        }

        Log.d(TAG,"jpgFilePath:" + jpgFilePath);

        Bitmap bitmap = BitmapFactory.decodeFile(originalFile.getPath());
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(jpgFilePath));
            // Quality 100 keeps the most detail. flush runs only after a successful compress, and
            // close in finally flushes any remaining buffer either way; the path is returned
            // whether or not anything was written.
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)) {
                output.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                // The full-size bitmap is used only inside this method, so its pixel memory is
                // freed right away instead of waiting for garbage collection.
                bitmap.recycle();
            }
        }
        return jpgFilePath;
    }
}
