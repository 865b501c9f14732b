package com.velreren.gzb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jm.gzb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video player page's record button, dragged within its DragRelativeLayout. */
@RunWith(RobolectricTestRunner.class)
public class DragRelativeLayoutTest {

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void recordButtonFollowsTheDragStaysInsideAndKeepsItsPlaceOnLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_vam_video_player);
        DragRelativeLayout layout = activity.findViewById(R.id.baseLayout);
        View button = activity.findViewById(R.id.recordBtn);
        // as VamVideoPlayerActivity.initView does
        assertTrue(layout.addCapturedView(R.id.recordBtn));
        shadowOf(Looper.getMainLooper()).idle();
        int left = button.getLeft();
        int top = button.getTop();
        float x = left + button.getWidth() / 2f;
        float y = top + button.getHeight() / 2f;

        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x - 20, y - 20);
        touch(layout, MotionEvent.ACTION_MOVE, x - 50, y - 120);
        touch(layout, MotionEvent.ACTION_UP, x - 50, y - 120);
        assertEquals(left - 50, button.getLeft());
        assertEquals(top - 120, button.getTop());

        // a new layout pass puts the button back where it was dragged
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left - 50, button.getLeft());
        assertEquals(top - 120, button.getTop());

        // dragged far past the top-left corner, it stops at the layout's edge
        x = button.getLeft() + button.getWidth() / 2f;
        y = button.getTop() + button.getHeight() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x - 20, y - 20);
        touch(layout, MotionEvent.ACTION_MOVE, x - 5000, y - 5000);
        touch(layout, MotionEvent.ACTION_UP, x - 5000, y - 5000);
        assertEquals(0, button.getLeft());
        assertEquals(0, button.getTop());
    }

    @Test
    public void draggedButtonKeepsItsPlaceWhenAnotherPageAddsItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_vam_video_player);
        DragRelativeLayout layout = activity.findViewById(R.id.baseLayout);
        View button = activity.findViewById(R.id.recordBtn);
        layout.addCapturedView(R.id.recordBtn);
        shadowOf(Looper.getMainLooper()).idle();
        int left = button.getLeft();
        float x = left + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x - 20, y);
        touch(layout, MotionEvent.ACTION_MOVE, x - 50, y);
        touch(layout, MotionEvent.ACTION_UP, x - 50, y);

        // a second player page sets up its own record button
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        other.setContentView(R.layout.activity_vam_video_player);
        ((DragRelativeLayout) other.findViewById(R.id.baseLayout)).addCapturedView(R.id.recordBtn);
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left - 50, button.getLeft());
    }
}
