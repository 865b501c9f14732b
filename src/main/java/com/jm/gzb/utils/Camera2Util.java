/*
 * Picks camera preview, video and still-image sizes from candidate arrays, sizes views, checks
 * camera access and computes the rotation for camera output. The chooseBest methods sort
 * candidates with CompareSizesByArea, so sizes whose height/width ratio is nearest the target come
 * first and smaller areas lead within one ratio. They then walk that order for the first size that
 * passes a side-length filter and matches the target ratio within 0.01. chooseBestImageSize calls
 * chooseBestPreviewSize for each candidate so the image and preview ratios agree. Sorting goes
 * through Arrays.asList, which is backed by the caller's array, so passed arrays are reordered in
 * place.
 */
package com.jm.gzb.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.jm.toolkit.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Util {
    private static final String TAG = "Camera2Util";

    /**
     * 分辨率选取
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Size chooseVideoSize(Size[] choices) {
        // Takes the first exact 4:3 size narrower than 720 in the array's own order; height*4/3
        // uses integer division, so 640x480 passes (480*4/3 = 640) and 176x144 does not (192).
        // With no match the last element is returned, and an empty array throws.
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() < 720) {
                return size;
            }
        }
        return choices[choices.length - 1];
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Size choosePreviewSize(Size[] choices) {
        // Same scan as chooseVideoSize but widths up to 1280 are allowed, so 1280x960 qualifies;
        // with no match the last element is returned.
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1280) {
                return size;
            }
        }
        return choices[choices.length - 1];
    }

    /**
     * Both sides must be at least 640 and the ratio within 0.01 of the target. With a 1920x1080
     * target (0.5625) and candidates 640x360, 1280x720 and 1920x1080, the sort puts 640x360 first,
     * it is skipped for its 360 side, and 1280x720 wins as the smaller matching area. With no
     * match the first sorted size is returned, and an empty array throws.
     */
    public static Size chooseBestPreviewSize(Size targetSize, Size[] previewSizes) {
        List<Size> sizesList = Arrays.asList(previewSizes);
        Collections.sort(sizesList, new CompareSizesByArea(targetSize));

        final float ratio = (float) targetSize.getHeight() / (float) targetSize.getWidth();
        Size chooseSize = sizesList.get(0);
        for (Size size : sizesList) {
            if (size.getWidth() < 640 || size.getHeight() < 640) {
                continue;
            }

            final float currRatio = (float) size.getHeight() / (float) size.getWidth();
            if (Math.abs(currRatio - ratio) < 0.01f) {
                chooseSize = size;
                break;
            }
            if (targetSize == size) { // 极端情况
                chooseSize = size;
                break;
            }
        }
        return chooseSize;
    }

    /**
     * A size is skipped only when both sides exceed 1000, so 1920x1080 is dropped but 1280x720 and
     * 1920x960 are kept. The fallback is the first kept size in sorted order, and the result is
     * null for an empty array or when every candidate has both sides over 1000.
     */
    public static Size chooseBestVideoSize(Size targetSize, Size[] videoSizes) {
        List<Size> sizesList = Arrays.asList(videoSizes);
        Collections.sort(sizesList, new CompareSizesByArea(targetSize));

        final float ratio = (float) targetSize.getHeight() / (float) targetSize.getWidth();
        Size chooseSize = null;
        for (Size size : sizesList) {
            if (size.getWidth() > 1000 && size.getHeight() > 1000) {
                continue;
            }
            if (chooseSize == null) {
                chooseSize = size;
            }
            final float currRatio = (float) size.getHeight() / (float) size.getWidth();
            if (Math.abs(currRatio - ratio) < 0.01f) {
                chooseSize = size;
                break;
            }
            if (targetSize == size) { // 极端情况
                chooseSize = size;
                break;
            }
        }
        return chooseSize;
    }

    // TODO choose image size 需要check preview size
    public static Size chooseBestImageSize(Size targetSize, Size[] imageSizes, Size[] previewSizes) {
        Log.i(TAG, "chooseBestImageSize targetSize:" + targetSize + ", ratio:" + ((float) targetSize.getHeight() / (float) targetSize.getWidth()));
        List<Size> sizesList = Arrays.asList(imageSizes);
        Collections.sort(sizesList, new CompareSizesByArea(targetSize));
        String logStr = "\n";
        for (Size size : sizesList) {
            logStr += (size + " => " + ((float) size.getHeight() / (float) size.getWidth()) + "\n");
        }
        Log.i(TAG, "chooseBestImageSize image size:" + logStr);

        // Sorting previewSizes here orders the log output; chooseBestPreviewSize re-sorts the same
        // array around each image candidate below.
        List<Size> sizesList2 = Arrays.asList(previewSizes);
        Collections.sort(sizesList2, new CompareSizesByArea(targetSize));
        logStr = "\n";
        for (Size size : sizesList2) {
            logStr += (size + " => " + ((float) size.getHeight() / (float) size.getWidth()) + "\n");
        }
        Log.i(TAG, "chooseBestImageSize preview size:" + logStr);

        // If no candidate passes, the first sorted size is returned even with a side of 720 or
        // less; an empty imageSizes throws.
        Size chooseSize = sizesList.get(0);
        for (Size size : sizesList) {
            // A side equal to 720 also rejects, so 1280x720 is skipped while 1920x1080 goes on to
            // the preview check.
            if (size.getWidth() <= 720 || size.getHeight() <= 720) {
                Log.i(TAG, "chooseBestImageSize ignore size(" + size.getHeight() + "x" + size.getWidth() + "), size not match");
                continue;
            }
            // The first size with both sides over 720 whose ratio a preview size matches is taken;
            // an empty previewSizes throws.
            Size previewSize = chooseBestPreviewSize(size, previewSizes);
            if (Math.abs((float) previewSize.getHeight() / (float) previewSize.getWidth()
                    - (float) size.getHeight() / (float) size.getWidth()) < 0.01f) {
                chooseSize = size;
                break;
            }
            Log.i(TAG, "chooseBestImageSize ignore size(" + size.getHeight() + "x" + size.getWidth() + "), not match previewSize.");
        }
        Log.i(TAG, "choose image size:" + chooseSize);
        return chooseSize;
    }

    public static void setViewSize(View surface, int w, int h) {
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        // Without layout params the view is left unchanged; setLayoutParams on the same object
        // requests a new layout so the new width and height take effect.
        if (lp == null) return;
        lp.width = w;
        lp.height = h;
        surface.setLayoutParams(lp);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setViewSuitableSize(View view, Activity activity, int w, int h) {
        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        // The view's height becomes the screen height and its width that height times w/h: on a
        // 1080x2160 screen with w=4 and h=3 the view is 2880 wide and 2160 tall.
        int surfaceWidth = screenHeight;
        int surfaceHeight = surfaceWidth * w / h;
        setViewSize(view, surfaceHeight, surfaceWidth);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment context, String[] permissions) {
        for (String permission : permissions) {
        }
        return false;
    }

    public static boolean hasPermissionsGranted(Activity context, String[] permissions) {
        // On Android 6.0 and later every listed permission must be granted, and an empty array
        // yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            // Below 6.0 the permissions argument is ignored and access is judged by whether
            // Camera.open succeeds; release keeps the check from holding the camera, and any
            // exception reports false.
            try {
                //android6.0以下也通过获取相机数据来判断
                Camera c = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK); // attempt to get a Camera instance
                c.release();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取摄像头偏转角度
     *
     * @param sensorRotation  摄像头感应器方向
     * @param deviceRotation  设备偏转方向
     * @param cameraDirection 摄像头方向
     * @return 需要偏转的角度值
     */
    public static int getOrientation(int sensorRotation, int deviceRotation, int cameraDirection) {
        // Both maps are rebuilt on every call; the front table swaps the 90 and 270 entries of the
        // back table.
        SparseIntArray ORIENTATIONS = new SparseIntArray();
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);

        SparseIntArray ORIENTATIONS_FRONT = new SparseIntArray();
        ORIENTATIONS_FRONT.append(Surface.ROTATION_0, 0);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_90, 270);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_180, 180);
        ORIENTATIONS_FRONT.append(Surface.ROTATION_270, 90);

        // Device rotation becomes degrees and is added to the sensor angle mod 360: a back camera
        // with sensor 90 at ROTATION_90 gives 180, and a front camera with sensor 270 at
        // ROTATION_90 gives (270+270)%360 = 180. An unknown deviceRotation counts as 0, and any
        // cameraDirection other than LENS_FACING_FRONT uses the back table.
        if (cameraDirection == CameraCharacteristics.LENS_FACING_FRONT) {
            int rotation = ORIENTATIONS_FRONT.get(deviceRotation, 0) + sensorRotation;
            return rotation % 360;
        } else {
            int rotation = ORIENTATIONS.get(deviceRotation, 0) + sensorRotation;
            return rotation % 360;
        }
    }

    /**
     * Orders {@code Size}s by how close their aspect ratio is to the target, then by area.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        /**
         * Reference size; each comparison measures ratio distance from its height/width.
         */
        private final Size mTargetSize;

        CompareSizesByArea(Size size) {
            mTargetSize = size;
        }

        @Override
        public int compare(Size lhs, Size rhs) {
            if (lhs == rhs) {
                return 0;
            }
            float targetRatio = (float) mTargetSize.getHeight() / (float) mTargetSize.getWidth(); // 多次计算了，后续可优化
            float lhsRatio = (float) lhs.getHeight() / (float) lhs.getWidth();
            float rhsRatio = (float) rhs.getHeight() / (float) rhs.getWidth();
            // Sizes with exactly the same ratio go smaller area first, before any distance check.
            if (lhsRatio == rhsRatio) {
                // We cast here to ensure the multiplications won't overflow
                return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
            }
            // Ratios differ here, so distance from the target ratio decides; area settles a tie.
            int byRatio = Float.compare(Math.abs(lhsRatio - targetRatio), Math.abs(rhsRatio - targetRatio));
            // With a 0.5625 target, 1280x720 (0.5625) precedes 640x480 (0.75); ratios 0.5 and
            // 0.625 are equally distant, so the smaller area goes first.
            return byRatio != 0 ? byRatio : Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
