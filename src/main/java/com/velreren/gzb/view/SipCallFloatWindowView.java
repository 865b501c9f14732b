/*
 * Shows a small draggable overlay window that the user can move and tap. The constructor sizes it
 * from the inflated layout and builds floatWindowParams as an overlay with its initial position.
 * onTouchEvent records the press offset on ACTION_DOWN and moves the window through
 * updateViewPosition on ACTION_MOVE. On ACTION_UP it either reports a click to the stored listener
 * or starts scroll, whose ValueAnimator slides the window horizontally. All of these paths write
 * into the same floatWindowParams and push it with WindowManager.updateViewLayout, which must run
 * on the main thread.
 */
package com.velreren.gzb.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.gzb.R;

import java.lang.reflect.Field;

/**
 * 自定义SipCall小悬浮窗View<br/>  该View不支持通过public SipCallFloatWindowView(Context context, AttributeSet attrs)直接引用:<br/>
 * {@code
 * <com.velreren.gzb.view.SipCallFloatWindowView
 *                android:id="@+id/float_window_layout"
 *                android:layout_width="@dimen/dim_45_dp"
 *                android:layout_height="@dimen/dim_45_dp"
 *                android:background="@mipmap/float_window_bg"
 *                android:gravity="center"
 *                android:orientation="vertical">
 *</com.velreren.gzb.view.SipCallFloatWindowView>
 * }
 * </p>
 * 支持在屏幕上自由拖动, 松手后滑动到屏幕右侧, 注意WindowManger 中的所有操作都必须在主线程上操作.
 */
public class SipCallFloatWindowView extends LinearLayout {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public  int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public  int viewHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	public WindowManager.LayoutParams floatWindowParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	private static String TAG = "SipCallFloatWindowView";


	/**
	 * 点击回调, 避免与本身onClickEvent 冲突
	 */
	private OnClickListener listener;

	/**
	 * 透明度指示文字
	 */
	private TextView percentView;

	/**
	 * Running slide animation from the last release, kept so a new press can cancel it before it
	 * overwrites the position being dragged.
	 */
	private ValueAnimator animator;

	public SipCallFloatWindowView(Context context, int backgroundResource) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.sipcall_float_window, this);
		View view = findViewById(R.id.float_window_layout);
		// These are raw LayoutParams values, so a wrap_content or match_parent size would arrive
		// here as a negative constant and be passed to the window unchanged.
		viewWidth = view.getLayoutParams().width; /** float_window_layout 控件的宽高由布局决定 */
		viewHeight = view.getLayoutParams().height;
		// Static, so every construction overwrites the value shared by all instances; it is 0 when
		// the reflective lookup fails.
		statusBarHeight = getStatusBarHeight();
		// A resource that cannot be loaded is ignored, leaving the background from the layout in
		// place.
		try{
			Drawable drawable = context.getResources().getDrawable(backgroundResource);
			if(drawable != null){
				view.setBackground(drawable);
			}
		}catch(Exception ex){

		}
        floatWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /**android O上的特殊权限 适配*/
            floatWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            floatWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
		floatWindowParams.format = PixelFormat.RGBA_8888;
		// Not focusable keeps key input with the app underneath, and not touch-modal lets touches
		// outside this window reach the windows behind it.
		floatWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		floatWindowParams.windowAnimations = android.R.style.Animation_Translucent;
		floatWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		/** 调整悬浮窗口至屏幕右侧 */
		floatWindowParams.width = viewWidth;
		floatWindowParams.height = viewHeight;
		// The longer display side is used even in portrait, so on a 1080x1920 screen x starts at
		// 1920.
		floatWindowParams.x = (int) getScreenLongerSize();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = windowManager.getDefaultDisplay().getHeight(); /**距屏幕底部1/4屏幕高度*/
		// On a screen 1920 px high, y = 1920 - 480 = 1440, a quarter of the height above the
		// bottom edge.
		floatWindowParams.y = screenHeight - screenHeight / 4;
	}

	/**
	 * Returns the larger of the display's width and height, for example 1920 for either 1080x1920
	 * or 1920x1080.
	 */
	private float getScreenLongerSize(){
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		return point.y > point.x ? point.y: point.x;
	}


	/**
	 * 手机触摸滑动事件
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops a slide still in progress so its updates do not fight the new drag.
				if (animator != null) {
					animator.cancel();
				}
				xInView = event.getX();
				yInView = event.getY();
				xDownInScreen = event.getRawX();
				// Raw Y minus the status bar height, so the stored value matches the window y
				// coordinates that updateViewPosition writes.
				yDownInScreen = event.getRawY() - statusBarHeight;
				break;
			case MotionEvent.ACTION_MOVE:
				xInScreen = event.getRawX();
				yInScreen = event.getRawY() - statusBarHeight;
				// 手指移动的时候更新小悬浮窗的位置
				updateViewPosition();
				break;
			// A release within 10 px of the press on both axes counts as a tap: a press at (100,
			// 500) and a release at (105, 507) calls the listener, while a release at (100, 520)
			// starts the slide.
			case MotionEvent.ACTION_UP:
				/**如果视为点击事件, 执行点击 */
				if( !(Math.abs(xDownInScreen - event.getRawX()) < 10
				        && Math.abs(yDownInScreen - (event.getRawY() - getStatusBarHeight())) < 10) ){
					scroll(new MyPoint(event.getRawX(), event.getRawY()), new MyPoint(getScreenLongerSize(), event.getRawY()));
				}else if(listener != null){
					listener.onClick(this);
				}
				break;
			default:
				break;
		}
		// Consuming every event is what keeps ACTION_MOVE and ACTION_UP coming to this view after
		// ACTION_DOWN.
		return true;
	}

	/**
	 * The listener is stored here and not passed to View, so clicks are fired only from
	 * onTouchEvent when a release counts as a tap.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener){
		this.listener = listener;
	}

	public void setText(int id){
		if(percentView != null) {
			percentView.setText(id);
		}
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Subtracting the press offset keeps the same point of the view under the finger while
		// dragging.
		floatWindowParams.x = (int) (xInScreen - xInView);
		floatWindowParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, floatWindowParams);
	}

	/**
	 * 用于获取状态栏的高度。
	 *
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Reads the status bar dimension id through reflection on an internal resource class; any
		// failure is logged and 0 is returned.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = (Integer) field.get(obj);
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	class MyPoint{
		float x;
		float y;
		public MyPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "MyPoint{" +
					"x=" + x +
					", y=" + y +
					'}';
		}
	}

	/**
	 * Interpolates linearly on each axis: at fraction 0.5, a start x of 200 and an end x of 1920
	 * give 1060.
	 */
	class MyTypeEvaluator implements TypeEvaluator<MyPoint>{
		@Override
		public MyPoint evaluate(float fraction, MyPoint startValue, MyPoint endValue) {
			return new MyPoint(startValue.x + fraction * (endValue.x - startValue.x),
					startValue.y + fraction * (endValue.y - startValue.y));
		}
	}

	/**
	 * Slides the window from start to end over 500 ms.
	 */
	private void scroll(MyPoint start, MyPoint end){
		// The start and end points are raw screen coordinates; the update listener turns them into
		// window coordinates.
		animator = ValueAnimator.ofObject(new MyTypeEvaluator(), start, end);
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try{
					MyPoint t = (MyPoint) animation.getAnimatedValue();
					floatWindowParams.x = (int) (t.x- xInView);
					// The same offsets as in updateViewPosition, so the first animated frame lands
					// where the finger released the view.
					floatWindowParams.y = (int) (t.y- yInView - getStatusBarHeight());
					windowManager.updateViewLayout(SipCallFloatWindowView.this, floatWindowParams);
				}catch(Exception e){
					Log.e(TAG,"onAnimationUpdate failed");
				}

			}
		});
		animator.start();
	}




}
