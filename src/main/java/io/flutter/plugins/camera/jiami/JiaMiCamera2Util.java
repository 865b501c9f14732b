/*
 * Picks camera output sizes from arrays of supported sizes. The two simple choosers return the
 * first 4:3 size under a width limit and otherwise the array's last element. The target-based
 * choosers sort choices with CompareSizesByArea, closest aspect ratio first, then filter by size
 * limits. getScreenSize reads the default display size from the window service.
 */
package io.flutter.plugins.camera.jiami;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class JiaMiCamera2Util {
    private static final String TAG = "Camera2Util";

    public static Size chooseVideoSize(Size[] choices) {
        for (Size size : choices) {
            // Integer arithmetic: 640x480 gives 480*4/3=640 and matches; 720x540 fails the strict
            // width test. An empty array throws ArrayIndexOutOfBoundsException at the fallback.
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() < 720) {
                return size;
            }
        }
        return choices[choices.length - 1];
    }

    public static Size choosePreviewSize(Size[] choices) {
        for (Size size : choices) {
            // The limit here is inclusive, so 1280x960 is accepted.
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1280) {
                return size;
            }
        }
        return choices[choices.length - 1];
    }

    /**
     * Orders sizes by how far their height/width ratio is from the target's, then by area when
     * ratios are equal.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        private final Size mTargetSize;

        CompareSizesByArea(Size size) {
            this.mTargetSize = size;
        }

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            if (lhs == rhs)
                return 0;
            float targetRatio = mTargetSize.getHeight() / (float) mTargetSize.getWidth();
            float ratioLhs = lhs.getHeight() / (float) lhs.getWidth();
            float ratioRhs = rhs.getHeight() / (float) rhs.getWidth();
            // Equal ratios put the smaller area first, e.g. 640x480 (307200) before 1280x960
            // (1228800).
            if (ratioLhs == ratioRhs)
                return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                        (long) rhs.getWidth() * rhs.getHeight());
            else {
                // Target 1920x1080 has ratio 0.5625; 1280x720 (distance 0) sorts before 640x480
                // (ratio 0.75, distance 0.1875).
                int byDistance = Float.compare(Math.abs(ratioLhs - targetRatio), Math.abs(ratioRhs - targetRatio));
                if (byDistance != 0)
                    return byDistance;
                else
                    return Float.compare(ratioLhs, ratioRhs);
            }
        }
    }

    public static Size chooseBestVideoSize(Size mTargetSize, Size[] choices) {
        // Arrays.asList is backed by the array, so sorting reorders the caller's array too.
        List<Size> result = Arrays.asList(choices);
        Collections.sort(result, new CompareSizesByArea(mTargetSize));
        Size bestSize = null;
        float targetRatio = mTargetSize.getHeight() / (float) mTargetSize.getWidth();
        for (Size size : result) {
            // Skipped only when both sides exceed 1280; 1920x1080 is kept because its height is
            // not above 1280.
            if (size.getWidth() > 1280 && size.getHeight() > 1280)
                continue;
            // The first size not skipped, which has the closest ratio, is the fallback if no exact
            // match follows.
            if (bestSize == null) {
                bestSize = size;
            }
            // Chosen when within 0.01 of the target ratio or the very same object as the target.
            // Returns null when every choice is skipped or the array is empty.
            if (Math.abs((size.getHeight() / (float) size.getWidth()) - targetRatio) < 0.01f || mTargetSize == size) {
                bestSize = size;
                break;
            }
        }
        return bestSize;
    }

    public static Size chooseBestCaptureSize(Size mTargetSize, Size[] choices) {
        Log.i(TAG, "chooseBestImageSize targetSize:" + mTargetSize
                + ", ratio:" + (mTargetSize.getHeight() / (float) mTargetSize.getWidth()));
        List<Size> result = Arrays.asList(choices);
        Collections.sort(result, new CompareSizesByArea(mTargetSize));
        List<Size> result2 = new LinkedList<>();
        for (int i = 0; i < result.size(); i++) {
            // Keeps only sizes above 720 on both sides, in sorted order, so the first kept has the
            // closest ratio among them.
            if (result.get(i).getWidth() > 720 && result.get(i).getHeight() > 720) {
                result2.add(result.get(i));
            }
        }
        String sizeLog = "\n";
        for (Size s : result2) {
            sizeLog += s + " => " + (s.getHeight() / (float) s.getWidth()) + "\n";
        }
        Log.i(TAG, "chooseBestImageSize capture size(ignore height <=720 or width <=720):" + sizeLog);
        // Falls back to the closest-ratio size when no size exceeds 720 on both sides.
        Size bestSize = result2.isEmpty() ? result.get(0) : result2.get(0);
        Log.i(TAG, "choose camera capture size:" + bestSize);
        return bestSize;
    }

    /**
     * Same selection as chooseBestCaptureSize; only the log text differs.
     */
    public static Size chooseBestPreviewSize(Size mTargetSize, Size[] choices) {
        Log.i(TAG, "chooseBestImageSize targetSize:" + mTargetSize
                + ", ratio:" + (mTargetSize.getHeight() / (float) mTargetSize.getWidth()));
        List<Size> result = Arrays.asList(choices);
        Collections.sort(result, new CompareSizesByArea(mTargetSize));
        List<Size> result2 = new LinkedList<>();
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getWidth() > 720 && result.get(i).getHeight() > 720) {
                result2.add(result.get(i));
            }
        }
        String sizeLog = "\n";
        for (Size s : result2) {
            sizeLog += s + " => " + (s.getHeight() / (float) s.getWidth()) + "\n";
        }
        Log.i(TAG, "chooseBestImageSize preview size(ignore height <=720 or width <=720):" + sizeLog);
        // An empty choices array throws IndexOutOfBoundsException here, since result.get(0) is
        // reached.
        Size bestSize = result2.isEmpty() ? result.get(0) : result2.get(0);
        Log.i(TAG, "choose camera preview size:" + bestSize);
        return bestSize;
    }

    /**
     * The context must supply the window service; the display's x and y become the Size's width
     * and height.
     */
    public static Size getScreenSize(Context context) {
        Point size = new Point();
        context.getSystemService(Context.WINDOW_SERVICE);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(size);
        Size s = new Size(size.x, size.y);
        Log.d(TAG, "getScreenSize: " + s.toString());
        return s;
    }
}
