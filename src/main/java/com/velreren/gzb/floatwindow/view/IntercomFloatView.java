/*
 * Draggable floating intercom button shown in a system overlay window. Its touch listener turns
 * each gesture into one of three outcomes: a tap opens MainActivity and reports onClick 100 ms
 * later; a press held 300 ms without leaving a 30 dp radius reports onLongClickDown and, on
 * release, onLongClickUp; a finger that leaves that radius drags the window instead. The listener,
 * the delayed long-click runnable and the release path share the state, everMove and
 * isLongClickIng flags plus the tracking fields inherited from GzbFloatView. setIntercomRoleState
 * swaps the icon and its size for a role code.
 */
package com.velreren.gzb.floatwindow.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.R;
import com.velreren.gzb.floatwindow.GzbFloatViewOnTouchListener;
import com.velreren.gzb.floatwindow.MotionEventListener;
import com.velreren.gzb.skin.SkinManager;
import com.velreren.gzb.utils.DensityUtils;

/**
 * @Description:
 * intercom floatview
 */
public class IntercomFloatView extends GzbFloatView {

    private static final String TAG = "IntercomFloatView";


    /** 0: no touch in progress, 1: touch in progress */
    int state = 0;

    /** handler */
    Handler handler = new Handler();
    /** longclick delay  ->  300*/
    private static final int clickIntervalTime = 300;
    /** click or longclick  30*/
    private static final int rangeDp = 30;
    /** over range */
    boolean everMove;
    /** is longclick*/
    boolean isLongClickIng;


    public IntercomFloatView(Context context, int statusBarHeight, MotionEventListener motionEventListener) {
        // Field initializers here, such as handler and the long-click runnable, run only after
        // super() returns; the listener created during super() reads them only when a touch
        // arrives.
        super(context, statusBarHeight, motionEventListener);
        /** set imageView */
        ImageView img = floatRootView.findViewById(R.id.img);
        img.setImageResource(R.drawable.icon_float_intercom_n);
    }

    public IntercomFloatView(Context context, int floatRootViewWidth, int floatRootViewHeight, int statusBarHeight, MotionEventListener motionEventListener) {
        super(context, floatRootViewWidth, floatRootViewHeight, statusBarHeight, motionEventListener);
        /** set imageView */
        ImageView img = floatRootView.findViewById(R.id.img);
        img.setImageResource(R.drawable.icon_float_intercom_n);
    }

    /** init LayoutParams */
    @Override
    WindowManager.LayoutParams getLayoutParams() {
        // Runs once from the superclass constructor, before floatRootView has been laid out, and
        // again on each show(); a new object is returned every time.
        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();

        /** set params for android version */
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParam.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParam.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        /** set params */
        layoutParam.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the button reach the windows behind it, and
        // NOT_FOCUSABLE keeps key input and focus away from the overlay.
        layoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        /** set wrap_content for width and height if am not set */
        if (floatRootView == null || floatRootView.getWidth() == 0 ) {
            // Before layout the root view's width is 0, so the window wraps its content; after
            // layout its measured size is reused.
            layoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        else {
            layoutParam.width = floatRootView.getWidth();
            layoutParam.height = floatRootView.getHeight();
        }
        layoutParam.gravity = Gravity.LEFT | Gravity.TOP;


        int displayHeight = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        int displayWidth = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int px = DensityUtils.dip2px(context,20);
        Log.d(TAG, "px : "+px);

        Log.d(TAG, "width : "+displayWidth);

        // Places the button 20 dp in from the right edge. When width is WRAP_CONTENT (the constant
        // -2) this becomes displayWidth + 2 - px: for a 1080 px display and px of 60, x = 1022.
        layoutParam.x = displayWidth- layoutParam.width -px;
        Log.d(TAG, "layoutParam.x : layoutParam.x"+ layoutParam.x);
        // Three quarters of the way down from the top: for a 2400 px display, y = 2400 - 600 =
        // 1800.
        layoutParam.y = displayHeight  -  displayHeight /4;
        return layoutParam;
    }


    /**
     * Returns the larger of the display's two dimensions, whatever the current orientation.
     */
    private float getScreenLongerSize(){
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        if (outSize.y > outSize.x)
            return outSize.y;
        else
            return outSize.x;

    }

    @Override
    View.OnTouchListener getGzbFloatViewOnTouchListener() {
        // The anonymous onTouch decides every outcome itself; the drag code reads the layoutParam
        // field directly, which show() refreshes.
        return new GzbFloatViewOnTouchListener(layoutParam, windowManager) {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    /** on down */
                    case MotionEvent.ACTION_DOWN:

                        /** ignore a down within 800ms of the previous one */
                        double touchIntervalTimes = System.currentTimeMillis() - touchDownTimes;
                        // touchDownTimes returns to 0 on every up or cancel, so this only rejects
                        // a second down that comes within 800 ms while the earlier gesture never
                        // ended. The rejected down changes no tracking state.
                        if(touchIntervalTimes < 800)
                            return true;
                        else {
                            state = 1;
                            // The grab offset lets a drag move the window without jumping its
                            // corner to the finger.
                            xInView = motionEvent.getX();
                            yInView = motionEvent.getY();
                            xDownInScreen = motionEvent.getRawX();
                            yDownInScreen = motionEvent.getRawY() - statusBarHeight;
                            touchDownTimes = System.currentTimeMillis();
                            // Schedules the long-click check 300 ms ahead; a release before then
                            // removes it.
                            isLongClick(clickIntervalTime);
                            break;
                        }

                    /** on motion */
                    case MotionEvent.ACTION_MOVE:

                        // Moves with no accepted down in progress are swallowed.
                        if(state == 0)
                            return true;

                        state = 1;

                        /** the mov xy in screen */
                        float rawX = motionEvent.getRawX();
                        float rawY = motionEvent.getRawY() - statusBarHeight;

                        /** check if over the range */
                        if (!isInRange((int) SkinManager.getInstance().dp2px(rangeDp), xDownInScreen, yDownInScreen, rawX, rawY)) {
                            // The radius is 30 dp in pixels. Example: if that is 90 px, a move of
                            // 60 px across and 70 px down gives 3600 + 4900 = 8500, not below
                            // 8100, so the gesture becomes a drag.
                            everMove = true;
                        }


                        // everMove stays true until release, so once dragging starts every later
                        // move repositions the window, even back inside the radius.
                        if (everMove) {
                            xInScreen = rawX;
                            yInScreen = rawY;
                            updateViewPosition();
                        }
                        break;

                    /** on up */
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        if(state == 0)
                            return true;

                        state = 0;


                        // Removes a long-click check that has not fired yet, so a short press
                        // never reports a long click.
                        handler.removeCallbacks(onGzbFloatLongClickRunnable);


                        /** isLongClick is true ,process*/
                        if (isLongClickIng) {
                            // A long click that already fired is closed with onLongClickUp on
                            // release or cancel, whether or not the finger moved afterwards.
                            motionEventListener.onLongClickUp();
                        }else {
                            // A tap needs no drag and a real ACTION_UP; a cancelled gesture
                            // reports nothing.
                            if(!everMove && motionEvent.getAction() == MotionEvent.ACTION_UP)
                                onGzbFloatClick(view);
                        }



                        /** reset isLongClick */
                        isLongClickIng = false;

                        /** over range */
                        everMove = false;


                        /** time */
                        touchDownTimes = 0;
                        /** xyview */
                        xInView = 0;
                        /** xyview */
                        yInView = 0;
                        /** xy down */
                        xDownInScreen = 0;
                        /** xy down */
                        yDownInScreen = 0;
                        /** xy screen */
                        xInScreen = 0;
                        /** xy screen */
                        yInScreen = 0;
                        break;

                }
                // Returning false also passes each event to the view's own touch handling, which
                // leads to the empty onClick and onLongClick overrides below.
                return false;
            }
        };
    }

    /** Runs after the long-press delay; triggers a long click if the finger has not moved out of range */
    Runnable onGzbFloatLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            if(state == 0)
                return;

            // Fires only if the press has not turned into a drag before the delay ran out.
            if (!everMove){
                if (xInScreen == 0 && yInScreen == 0 || isInRange((int) SkinManager.getInstance().dp2px(rangeDp), xDownInScreen, yDownInScreen, xInScreen, yInScreen)) {
                    onGzbFloatLongClick();
                }
            }
        }
    };

    /** call onGzbFloatLongClickRunnable */
    private void isLongClick(int longClickTime) {
        handler.postDelayed(onGzbFloatLongClickRunnable, longClickTime);
    }

    /** called on touch up without long click or move */
    public void onGzbFloatClick(final View v) {
        Intent intent = new Intent(context, MainActivity.class);
        /** on a no activity context */
        if (context instanceof Application)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity starts first; the listener's onClick is posted on the handler 100 ms later.
        context.startActivity(intent);

        /** onClick first*/
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                motionEventListener.onClick(v);
            }
        }, 100);


    }

    public void onGzbFloatMove() {
    }

    /** call by longclickrunnable , onGzbFloatLongClick */
    public void onGzbFloatLongClick(){

        /** you were on a long press */
        isLongClickIng = true;

        /** notify listener */
        motionEventListener.onLongClickDown();;

    }


    private void updateViewPosition() {
        /** update move position */
        layoutParam.x = (int) (xInScreen - xInView);
        // Example: a finger at raw (500, 900) with a 60 px status bar gives yInScreen 840; with a
        // grab offset of (40, 30) the window moves to x = 460, y = 810.
        layoutParam.y = (int) (yInScreen - yInView);
        // updateViewLayout needs the root view to be attached, so dragging only works between
        // show() and hide().
        windowManager.updateViewLayout(floatRootView, layoutParam);
    }

    /**
     * set intercom role state
     *
     * @param role
     * 0-3 select the icon; 3 also shows the reconnecting indicator
     * @param width  width in dp, default used when width and heigh are 0
     * @param heigh  height in dp, default used when width and heigh are 0
     */
    public void setIntercomRoleState(int role,int width,int heigh) {

        if(floatRootView == null )
            return;

        /** floatRootView views */
        ImageView img = floatRootView.findViewById(R.id.img);
        ImageView img_sub = floatRootView.findViewById(R.id.img_sub);
        TextView textShow = floatRootView.findViewById(R.id.textShow);
        int imgRes = R.drawable.icon_float_intercom_n;
        // Defaults apply only when width and heigh are both 0: roles 1 and 2 get 120 dp, and roles
        // 0 and 3 and unknown codes get 100 dp; a single 0 is used as given.
        switch (role) {
            case 0:
                imgRes = R.drawable.icon_float_intercom_n;
                if(width == 0 && heigh == 0) {
                    width = 100;
                    heigh = 100;
                }
                img_sub.setVisibility(View.GONE);
                textShow.setVisibility(View.GONE);
                break;
            case 1:
                imgRes = R.drawable.icon_float_intercom_s;
                if(width == 0 && heigh == 0) {
                    width = 120;
                    heigh = 120;
                }
                img_sub.setVisibility(View.GONE);
                textShow.setVisibility(View.GONE);
                break;
            case 2:
                imgRes = R.drawable.icon_float_intercom_d;
                if(width == 0 && heigh == 0) {
                    width = 120;
                    heigh = 120;
                }
                img_sub.setVisibility(View.GONE);
                textShow.setVisibility(View.GONE);
                break;
            case 3:
                imgRes = R.drawable.icon_float_intercom_reconnect;
                if(width == 0 && heigh == 0) {
                    width = 100;
                    heigh = 100;
                }
                // Only role 3 shows the extra views, with Glide loading a GIF from the app assets
                // into img_sub; roles 0 to 2 hide them again.
                img_sub.setVisibility(View.VISIBLE);
                textShow.setVisibility(View.VISIBLE);
                textShow.setText(R.string.intercom_reconnecting_2);
                Glide.with(context).load("file:///android_asset/loading.gif").into(img_sub);
                break;

            // Unknown codes keep the idle icon and leave img_sub and textShow as an earlier call
            // set them.
            default:
                if(width == 0 && heigh == 0) {
                    width = 100;
                    heigh = 100;
                }
                break;
        }
        img.setImageResource(imgRes);
        // Sizes go from dp to pixels and are applied to the icon's own layout params, not to the
        // window's.
        int widthPx = DensityUtils.dip2px(context, width);
        int heightPx = DensityUtils.dip2px(context, heigh);
        ViewGroup.LayoutParams layoutParamImg = img.getLayoutParams();
        layoutParamImg.width = widthPx;
        layoutParamImg.height = heightPx;
        img.setLayoutParams(layoutParamImg);
    }

    public boolean isInRange(int range, float x1, float y1, float x2, float y2) {
        // Compares squared distances, so no square root is needed; a point exactly range away
        // counts as outside. Example: range 10 with offsets 6 and 8 gives 100, not below 100.
        return Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2) < Math.pow(range, 2);
    }

    /**
     * Taps are handled in the touch listener, so the view's own click does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Returning true marks the framework long press as handled; long-click reporting comes from
     * the delayed runnable instead.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
