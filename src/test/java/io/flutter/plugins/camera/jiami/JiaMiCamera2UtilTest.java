package io.flutter.plugins.camera.jiami;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera size pickers. */
@RunWith(RobolectricTestRunner.class)
public class JiaMiCamera2UtilTest {

    static Size[] sizes() {
        return new Size[]{new Size(1920, 1080), new Size(1280, 960), new Size(640, 480),
                new Size(1280, 720), new Size(800, 800)};
    }

    @Test
    public void fourToThreeSizesUnderTheLimit() {
        assertEquals(new Size(640, 480), JiaMiCamera2Util.chooseVideoSize(sizes()));
        assertEquals(new Size(1280, 960), JiaMiCamera2Util.choosePreviewSize(sizes()));
        // No 4:3 size: the last one.
        assertEquals(new Size(800, 800), JiaMiCamera2Util.chooseVideoSize(new Size[]{new Size(1280, 720), new Size(800, 800)}));
    }

    @Test
    public void bestSizesFollowTheTargetRatio() {
        assertEquals(new Size(1280, 720), JiaMiCamera2Util.chooseBestVideoSize(new Size(1920, 1080), sizes()));
        // Capture and preview keep sizes over 720 on both sides, closest ratio first.
        assertEquals(new Size(1920, 1080), JiaMiCamera2Util.chooseBestCaptureSize(new Size(1920, 1080), sizes()));
        assertEquals(new Size(1280, 960), JiaMiCamera2Util.chooseBestPreviewSize(new Size(640, 480), sizes()));
        // A camera with no size over 720 on both sides: the closest ratio.
        Size[] small = {new Size(640, 480), new Size(1280, 720)};
        assertEquals(new Size(1280, 720), JiaMiCamera2Util.chooseBestCaptureSize(new Size(1920, 1080), small));
        assertEquals(new Size(640, 480), JiaMiCamera2Util.chooseBestPreviewSize(new Size(640, 480), small));
    }
}
