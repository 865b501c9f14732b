/*
 * A RelativeLayout that lets chosen child views be dragged by touch, all through one
 * ViewDragHelper. Captured views come from XML attributes or from addCapturedView calls. XML ids
 * are cached during construction and resolved in onFinishInflate, once the children exist. Each
 * captured view gets its own VdhCbDelegator, stored as a view tag; the shared
 * ViewDragHelperCallback looks that tag up on each helper callback and forwards the call to it.
 * Delegators clamp positions inside the parent and record the origin and last position, so
 * onLayout can put a dragged view back after relayout; with auto back on, they post a delayed
 * AutoBackRunnable that slides the view to its origin while an IProgressPresenter child shows
 * progress.
 */
package com.velreren.gzb.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.MotionEventCompat;
import androidx.customview.widget.ViewDragHelper;

import com.velreren.gzb.R;
import com.velreren.gzb.utils.WeakReferenceHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 拖动容器控件。
 *
 * 支持功能：拖动、边缘拖动、拖动捕获{@link #setDragCaptureEnabled(boolean)}
 *     、拖动后松手自动回弹{@link VdhCbDelegator#setAutoBackEnabled(boolean)}、
 *     弹回动画进度展示{@link IProgressPresenter}、
 */
public class DragRelativeLayout extends RelativeLayout {

    /**
     * Initial capacity for the LinkedHashSets holding captured views and cached ids; the sets grow
     * past it when more are added.
     */
    private static final int CAPACITY                   = 5;

    /**
     * Log tag, also used by the log call in VdhCbDelegator.onViewCaptured.
     */
    private static final String TAG                     = "DragRelativeLayout";

    /**
     * One helper handles interception, dragging and settling for every captured view of this
     * layout, so only one view is dragged or settled at a time.
     */
    private ViewDragHelper mDragHelper;
    /**
     * Shared callback given to mDragHelper; it finds each view's delegator through a view tag
     * rather than keeping a map.
     */
    private ViewDragHelperCallback<VdhCbDelegator> mDragHelperCallBack;
    /**
     * Created lazily by getCapturedViews; insertion order is kept, so the loops below visit views
     * in the order they were added.
     */
    private Set<View> mCapturedViews;
    /**
     * Ids read from XML during construction, held until onFinishInflate when findViewById can
     * resolve them; null after they are resolved.
     */
    private Set<Integer> mCapturedViewsIdsCache;
    /**
     * Handed to each delegator created after it is set; delegators created earlier keep whatever
     * listener they had.
     */
    private OnViewPositionChanged mViewPositionChangedListener;

    /** 默认关闭边缘拖动 */
    private boolean mIsDragEdgeEnable;
    /** 默认仅左边缘 */
    private int mAffectedDragEdgeFlag;
    /**
     * Axis and capture flags are layout-wide values copied into each new delegator; their setters
     * also push the new value into every existing delegator.
     */
    private boolean mIsDragHorizontalEnabled;
    private boolean mIsDragVerticalEnabled;
    /**
     * Has no XML attribute; true unless setDragCaptureEnabled changes it.
     */
    private boolean mIsDragCaptureEnabled;


    /**
     * Code-only path: chains with null attributes, so init still runs and every flag takes its
     * default.
     */
    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The three- and four-argument constructors run init after super; the two shorter ones end up
     * here.
     */
    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Throws NullPointerException on null and otherwise returns the argument, so a check and its
     * use fit in one expression.
     */
    public static <T> T checkNotNull(@Nullable T reference){
        return Objects.requireNonNull(reference);
    }

    /**
     * Defaults are set before the attributes are read because they serve as the fallbacks for
     * getBoolean and getInt; edge tracking is applied last, once both the edge flag and the edge
     * set are known.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The callback is stored and passed in one expression, so the helper and this layout share
        // one instance; sensitivity 1.0 keeps the helper's normal touch slop.
        mDragHelper = ViewDragHelper.create(this, 1.f, mDragHelperCallBack = new ViewDragHelperCallback<>());
        mIsDragEdgeEnable = false;
        mAffectedDragEdgeFlag = ViewDragHelper.EDGE_LEFT;
        mIsDragHorizontalEnabled = true;
        mIsDragVerticalEnabled = true;
        mIsDragCaptureEnabled = true;
        Resources res = getResources();
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ViewDragHelper, defStyleAttr, defStyleRes);
        // Stays null unless multiple_captured_views names an array, so the finally block recycles
        // it only when it was obtained.
        TypedArray arrayRes = null;
        try{
            mIsDragEdgeEnable = arr.getBoolean(R.styleable.ViewDragHelper_is_drag_edge_enable, mIsDragEdgeEnable);
            mAffectedDragEdgeFlag = arr.getInt(R.styleable.ViewDragHelper_affected_drag_edge, mAffectedDragEdgeFlag);
            mIsDragHorizontalEnabled = arr.getBoolean(R.styleable.ViewDragHelper_is_drag_horizontal_enable, mIsDragHorizontalEnabled);
            mIsDragVerticalEnabled = arr.getBoolean(R.styleable.ViewDragHelper_is_drag_vertical_enable, mIsDragVerticalEnabled);

            // The attribute refers to an array resource of view ids; 0 means the attribute is
            // absent, and then no array is opened.
            int capturedViewRes = arr.getResourceId(R.styleable.ViewDragHelper_multiple_captured_views, 0);
            if(capturedViewRes > 0){
                arrayRes = res.obtainTypedArray(capturedViewRes);
                int length = arrayRes.length();
                Log.i(TAG, "The id's name of captured views defined by 'Attribute:multiple_captured_views' int XML: " + "\n" +
                        "(Total count = " + length + ")");

                int[] capturedViewsIds = new int[length];
                for (int i = 0; i < length; ++i) {
                    int id = arrayRes.getResourceId(i, 0);
                    capturedViewsIds[i] = id;
                    Log.i(TAG, "capturedViewsIds[" + i + "] = " + res.getResourceName(id) + "(" + Integer.toHexString(id) + ")");

                    // 缓冲资源id，因为{@link addCapturedView(int resource)}是在 inflate 过程之后，此时尚未找到相应的控件
                    cacheCapturedViewId(id);
                }
            }

            // single_captured_view adds one more id to the same cache; an id that also appears in
            // the array is kept once, because the cache is a set.
            int capturedViewRes0 = arr.getResourceId(R.styleable.ViewDragHelper_single_captured_view, 0);
            if(capturedViewRes0 > 0){
                Log.i(TAG, "The id's name of single captured view defined by 'Attribute:single_captured_view' int XML: " + "\n" +
                        res.getResourceName(capturedViewRes0) + "(" + Integer.toHexString(capturedViewRes0) + ")");

                // 缓冲资源id，因为{@link addCapturedView(int resource)}是在 inflate 过程之后，此时尚未找到相应的控件
                cacheCapturedViewId(capturedViewRes0);
            }

        } finally {
            // TypedArrays are recycled after use; doing it in finally also covers a throw while
            // reading.
            if(arrayRes != null){
                arrayRes.recycle();
            }
            arr.recycle();
        }
        // With edge dragging off, 0 disables tracking but the XML edge flags are kept for a later
        // setDragEdgeEnabled(true); for example, enabled with the default EDGE_LEFT tracks only
        // the left edge.
        mDragHelper.setEdgeTrackingEnabled(mIsDragEdgeEnable ? mAffectedDragEdgeFlag : 0);
    }

    /**
     * Creates the cache on first use; the LinkedHashSet drops repeated ids and keeps XML order.
     */
    private void cacheCapturedViewId(@IdRes int resource){
        if(mCapturedViewsIdsCache == null) mCapturedViewsIdsCache = new LinkedHashSet<>(CAPACITY);
        mCapturedViewsIdsCache.add(resource);
    }

    /**
     * Each cached id goes through addCapturedView(int); an id with no matching view returns false
     * and is dropped without notice, and nulling the cache makes a second call return at once.
     */
    private void addCapturedViewFromIdsCache(){
        if(mCapturedViewsIdsCache == null || mCapturedViewsIdsCache.isEmpty()) return;

        for(int id : mCapturedViewsIdsCache){
            addCapturedView(id);
        }
        mCapturedViewsIdsCache.clear();
        mCapturedViewsIdsCache = null;
    }

    /**
     * 添加被拖拽的视图，但必须是此视图容器的内部孩子。
     * 注意：子视图不能与父容器的 View.getPadding() 重叠(除非item较大，超出此区域)，否则，结果无法预期。
     *
     * @param resource 拖动视图的资源id
     * @return 若已添加 或 资源id无效，返回 false
     */
    public boolean addCapturedView(@IdRes int resource){
        // findViewById also matches deeper descendants, but the View overload accepts only direct
        // children, so a grandchild match throws IllegalArgumentException.
        View view = findViewById(resource);
        if(view != null){
            // The id's resource name becomes the view_name tag, which names the view in exception
            // messages.
            String tag = getResources().getResourceName(resource);
            return addCapturedView(view, tag);
        }
        return false;
    }

    /**
     * 添加被拖拽的视图，但必须是此视图容器的内部孩子。
     * 注意：子视图不能与父容器的 View.getPadding() 重叠(除非item较大，超出此区域)，否则，结果无法预期。
     *
     * @param cv 拖动视图
     * @return 若已添加，返回 false
     */
    protected boolean addCapturedView(@NonNull View cv){
        // Accepts only a direct child: it must have a parent and a non-negative index in this
        // layout. The delegator gets the current layout-wide flags and listener before it is
        // registered.
        if(cv.getParent() != null && indexOfChild(cv) != -1){
            final VdhCbDelegator delegator = new VdhCbDelegator(cv, mDragHelper);
            // hideProgress is posted to the view, so an IProgressPresenter child starts with
            // progress hidden.
            delegator.hideProgress();
            delegator.setDragEdgeEnable(mIsDragEdgeEnable);
            delegator.setDragCaptureEnabled(mIsDragCaptureEnabled);
            delegator.setDragHorizontalEnabled(mIsDragHorizontalEnabled);
            delegator.setDragVerticalEnabled(mIsDragVerticalEnabled);
            if(mViewPositionChangedListener != null) {
                delegator.setOnViewPositionChangedListener(mViewPositionChangedListener);
            }
            // The tag is written before the set is updated, so adding a view that is already
            // captured installs a fresh delegator (new origin, auto back off, no drag history)
            // while the set is unchanged and false is returned.
            mDragHelperCallBack.registerDelegator(cv, delegator);
            return getCapturedViews().add(cv);
        }
        else {
            // A detached view or a child of another group throws; the view_name tag names it in
            // the message, and it is null if no tag was set.
            final Object cvTag = cv.getTag(R.id.view_name);
            if(cv.getParent() == null) throw new IllegalArgumentException("captureChildView(parent == null): parameter(" + cvTag + " must be a descendant of the ViewDragHelper's tracked parent view (" + toString() + ")");
            else if(indexOfChild(cv) == -1) throw new IllegalArgumentException("captureChildView(parent == other ViewGroup): parameter(" + cvTag + " must be a descendant of the ViewDragHelper's tracked parent view (" + toString() + ")");
        }
        return false;
    }

    /**
     * 设置被拖拽的视图，但必须是此视图容器的内部孩子。
     * 注意：子视图不能与父容器的 View.getPadding() 重叠，否则，结果无法预期。
     *
     * @param cv 拖动视图
     * @param tag 拖动视图的 TAG，用于在异常信息中标识该视图
     * @return 若已设置，返回 false
     */
    public boolean addCapturedView(@NonNull View cv, @NonNull String tag){
        // The tag is stored before the parent check so a thrown exception can name the view.
        cv.setTag(R.id.view_name, tag);
        return addCapturedView(cv);
    }

    /**
     * 移除拖动视图
     *
     * @param resource 已使用{@link #addCapturedView(View)}或{@link #addCapturedView(View, String)}
     *                 或 {@link #addCapturedView(int)}添加
     * @return 成功移除 -> true
     */
    public boolean removeCapturedView(@IdRes int resource){
        // An id with no matching view returns false with nothing changed.
        View view = findViewById(resource);
        if(view != null){
            return removeCapturedView(view);
        }
        return false;
    }

    /**
     * 移除拖动视图
     *
     * @param cv 已使用{@link #addCapturedView(View)}或{@link #addCapturedView(View, String)}
     *                或 {@link #addCapturedView(int)}添加
     * @return 成功移除 -> true
     */
    public boolean removeCapturedView(@NonNull View cv){
        checkNotNull(cv);
        // Clearing the tag stops helper callbacks from forwarding for this view at once; the set
        // removal still returns false if the view was never captured.
        mDragHelperCallBack.unRegisterDelegator(cv);
        return getCapturedViews().remove(cv);
    }

	/**
     * 若无子视图添加，则返回的数据长度为 0，不为 null
     *
     * @return 拖动视图集合。
     */
    protected Set<View> getCapturedViews() {
        // Created on first call, so callers get an empty set rather than null.
        if(mCapturedViews == null){
            mCapturedViews = new LinkedHashSet<>(CAPACITY);
        }
        return mCapturedViews;
    }

    /**
     * Exposes the helper shared by all captured views; calls made on it affect any drag or settle
     * in progress.
     */
    public ViewDragHelper getDragHelper() {
        return mDragHelper;
    }

    /**
     * 一次快照。返回的是一个快照，而不是视图的真实引用
     *
     * @return 若尚未添加可拖动视图，则返回的数组长度为 0，不为 null
     */
    @UiThread
    public View[] getCapturedViewsSnap(){
        // Copies the current members into a new array, so later adds and removes leave it
        // unchanged; the View objects are the same instances.
        return getCapturedViews().toArray(new View[0]);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addCapturedViewFromIdsCache();
        mDragHelper.abort();
    }

    /**
     * 设置可水平方向拖拽
     * @param enable true ->可拖拽
     */
    public void setDragHorizontalEnabled(boolean enable){
        mIsDragHorizontalEnabled = enable;
        // The value is stored for future delegators and pushed to each existing one; every member
        // of the set has a delegator tag, because add registers before inserting and remove
        // unregisters.
        Set<View> capturedViews = getCapturedViews();
        if(capturedViews != null && !capturedViews.isEmpty()){
            for(final View cv : capturedViews){
                final VdhCbDelegator delegator = mDragHelperCallBack.getDelegator(cv);
                delegator.setDragHorizontalEnabled(enable);
            }
        }
    }

    /**
     * 设置可垂直方向拖拽
     * @param enable true ->可拖拽
     */
    public void setDragVerticalEnabled(boolean enable){
        mIsDragVerticalEnabled = enable;
        // Same pattern as the horizontal setter, for the vertical axis read by
        // clampViewPositionVertical.
        Set<View> capturedViews = getCapturedViews();
        if(capturedViews != null && !capturedViews.isEmpty()){
            for(final View cv : capturedViews){
                final VdhCbDelegator delegator = mDragHelperCallBack.getDelegator(cv);
                delegator.setDragVerticalEnabled(enable);
            }
        }
    }

    /**
     * 开启或关闭从边缘滑动捕获选项功能，并重新应用当前的边缘设置。
     *
     * @param enable 是否开启边缘拖动；可拖动的边缘由 {@link #setEdgeTrackingEnabled(int)} 设置
     */
    public void setDragEdgeEnabled(boolean enable){
        // The helper tracks the stored edge flags when enabled and no edges otherwise. enable is
        // also stored for delegators created afterwards.
        mIsDragEdgeEnable = enable;
        // With EDGE_LEFT | EDGE_TOP stored, true tracks both edges; false tracks none but keeps
        // the flags.
        mDragHelper.setEdgeTrackingEnabled(enable ? mAffectedDragEdgeFlag : 0);
    }

    /**
     * 设置影响滑动的边缘，默认 {@link ViewDragHelper#EDGE_LEFT}。
     *
     * @param edgeFlags {@link ViewDragHelper#EDGE_LEFT}, {@link ViewDragHelper#EDGE_RIGHT},
     * {@link ViewDragHelper#EDGE_TOP}, {@link ViewDragHelper#EDGE_BOTTOM}, {@link ViewDragHelper#EDGE_ALL}
     */
    public void setEdgeTrackingEnabled(int edgeFlags){
        mAffectedDragEdgeFlag = edgeFlags;
        // Applied to the helper at once regardless of mIsDragEdgeEnable, so calling this while
        // edge dragging is off still turns tracking on for these edges.
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * 开启或关闭拖动捕获，默认 true。如果关闭了拖动捕获，则只能由程序自动触发
     *
     * @param enable true -> 可拖拽, false -> 不可拖拽
     */
    public void setDragCaptureEnabled(boolean enable){
        mIsDragCaptureEnabled = enable;
        // Each delegator's tryCaptureView returns this value, so false stops touch capture for
        // every captured view; the helper can still move views from code, as in
        // smoothSlideCaptureViewToOriginPos.
        Set<View> capturedViews = getCapturedViews();
        if(capturedViews != null && !capturedViews.isEmpty()){
            for(final View cv : capturedViews){
                final VdhCbDelegator delegator = mDragHelperCallBack.getDelegator(cv);
                delegator.setDragCaptureEnabled(enable);
            }
        }
    }

    public boolean getDragCaptureEnabled(){
        return mIsDragCaptureEnabled;
    }

    /**
     * 设置指定视图的松手后自动回弹效果，默认 false
     *
     * @param view 指定视图, 必须是已经通过{@link #addCapturedView(View)} 或 {@link #addCapturedView(int)}已添加
     * @param enable true -> 可回弹
     * @return 若视图已添加为待拖动视图，返回 true，否则，返回 false
     */
    public boolean setAutoBackEnabledFor(@NonNull View view, boolean enable){
        // Changes nothing and returns false unless the view is in the set and still has a
        // delegator tag.
        checkNotNull(view);
        if(getCapturedViews().contains(view)){
            final VdhCbDelegator delegator = mDragHelperCallBack.getDelegator(view);
            if(delegator != null) {
                delegator.setAutoBackEnabled(enable);
                return true;
            }
        }
        return false;
    }

    /**
     * 当拖拽视图松开手指时回弹再原点的同时，不恢复 top 位置，即回弹至当前 top，仅恢复 left，设置后，后者属性覆盖前者。
     * 注意：此方法多用于拖动列表子项时的回弹效果，若需动画效果，请调用{@link #smoothSlideCaptureViewToOriginPos()}
     *
     * @param view 指定视图, 必须是已经通过{@link #addCapturedView(View)} 或 {@link #addCapturedView(int)}已添加
     * @param enable true -> 可回弹
     * @return 若视图已添加为待拖动视图，返回 true，否则，返回 false
     */
    public boolean setAutoToCurrentTopEnabledFor(@NonNull View view, boolean enable){
        // Enabling also turns auto back on, because setAutoToCurrentTop sets both flags; released
        // views then slide back horizontally only.
        checkNotNull(view);
        if(getCapturedViews().contains(view)){
            final VdhCbDelegator delegator = mDragHelperCallBack.getDelegator(view);
            if(delegator != null) {
                delegator.setAutoToCurrentTop(enable);
                // The delay is set to 0 on enable and on disable, so a later setAutoBackEnabledFor
                // no longer waits the default 2000 ms.
                delegator.setAutoBackDelayMillis(0L);
                return true;
            }
        }
        return false;
    }

    /**
     * 设置指定视图的松手后自动回弹效果，默认 false
     *
     * @param view 指定视图, 必须是已经通过XML{@code Attribute: multiple_captured_views}
     *             或 {@linkplain #addCapturedView(View)} 或 {@link #addCapturedView(int)}已添加
     * @param enable true -> 可回弹
     * @return 若视图已添加为待拖动视图，返回 true，否则，返回 false
     */
    public boolean setAutoBackEnabledFor(@IdRes int view, boolean enable){
        View capturedView;
        // Resolved through findViewById; a descendant that is not captured gives false from the
        // View overload.
        if((capturedView = findViewById(view)) != null){
            return setAutoBackEnabledFor(capturedView, enable);
        }
        return false;
    }

    public void abortCapture(){
        // Cancels any drag or settle in progress and returns the helper to idle; cancleCapture
        // does the same.
        mDragHelper.abort();
    }

    public void cancleCapture(){
        mDragHelper.abort();    // 终止当前拖拽视图的所有触摸解除
    }

    /**
     * 顺滑回弹全部子视图至原点。
     */
    @CallSuper
    public void smoothSlideCaptureViewToOriginPos(){
        // Each view slides toward its own delegator's origin; a view already at its origin makes
        // the helper return false, and then its parent is not invalidated.
        Set<View> capturedViews = getCapturedViews();
        if(capturedViews != null && !capturedViews.isEmpty()){
            for(final View cv : capturedViews) {
                mDragHelperCallBack.getDelegator(cv).smoothSlideViewTo(cv);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //noinspection deprecation
        final int action = MotionEventCompat.getActionMasked(ev);
        // On up or cancel the helper is reset and the event is not intercepted, so the children
        // receive the end of the gesture normally.
        if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            mDragHelper.cancel();
            return false;
        }
        // True once the helper has captured a view after the move passed the touch slop; later
        // events then go to onTouchEvent.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returns true for every event, so the layout keeps receiving the rest of a gesture that
        // began on it, even with no captured view under the finger.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After RelativeLayout places the children, each delegator either records the new place as
        // its origin (never dragged) or moves the view back to its last dragged position.
        super.onLayout(changed, l, t, r, b);
        final Set<View> capturedViews = getCapturedViews();
        if(capturedViews != null && !capturedViews.isEmpty()){
            for(final View cv : capturedViews){
                if(cv.getParent() != null && indexOfChild(cv) != -1){
                    final VdhCbDelegator delegator = mDragHelperCallBack.getDelegator(cv);
                    delegator.onLayout();
                }
                else {
                    // A captured view that has since been detached or moved to another group makes
                    // layout throw, with the view_name tag in the message.
                    final Object cvTag = cv.getTag(R.id.view_name);
                    if(cv.getParent() == null) throw new IllegalArgumentException("captureChildView(parent == null): parameter(" + cvTag + " must be a descendant of the ViewDragHelper's tracked parent view (" + toString() + ")");
                    else if(indexOfChild(cv) == -1) throw new IllegalArgumentException("captureChildView(parent == other ViewGroup): parameter(" + cvTag + " must be a descendant of the ViewDragHelper's tracked parent view (" + toString() + ")");
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the helper's scroller; while it reports more work the layout
        // redraws, and drawing calls computeScroll again, which chains the animation frames.
        if (mDragHelper.continueSettling(true)) {
            postInvalidate();
        }
    }

    public void setOnViewPositionChangedListener(OnViewPositionChanged listener){
        // Affects only delegators created afterwards by addCapturedView.
        mViewPositionChangedListener = listener;
    }

    /**
     * Receives the same arguments ViewDragHelper gives onViewPositionChanged, after the delegator
     * has recorded the last position.
     */
    interface OnViewPositionChanged{
        void onPositionChanged(View changedView, int left, int top, int dx, int dy);
    }

    /**
     * Schedules a delayed slide back for one delegator through a main-looper handler. Delegator
     * and view are held weakly, so a pending message does not keep them alive, and run does
     * nothing if either has been collected.
     */
    public static class AutoBackRunnable<DELEGATOR extends VdhCbDelegator> implements Runnable {
        private WeakReference<DELEGATOR> mDelegator;
        private WeakReference<View> mReleasedChild;
        private WeakReferenceHandler<AutoBackRunnable> mUIHandler;

        /**
         * Messages also carry this runnable as obj, so handleMessage and removeSelf match only
         * this instance's messages.
         */
        private static final int MSG_AUTO_BACK = 0x7;

        public AutoBackRunnable(DELEGATOR delegator) {
            this.mDelegator = new WeakReference<>(delegator);
            // Bound to the main looper, so the slide runs on the UI thread whichever thread posts
            // it.
            mUIHandler = new WeakReferenceHandler<AutoBackRunnable>(this, Looper.getMainLooper()){
                @Override
                protected void handleMessage(AutoBackRunnable ref, Message msg) {
                    // Both the code and the obj must match, so a message for another runnable with
                    // the same code is ignored.
                    boolean b = msg.what == MSG_AUTO_BACK && msg.obj == ref;
                    if(b){
                        ref.run();
                    }
                }
            };
        }

        /**
         * 顺滑回弹动作，在主线程中执行
         *
         * @param releasedView 松手后需回弹的视图
         * @param delayMillis 延迟
         * @return 成功添加到消息队列，执行 “自动回弹” 任务
         */
        public boolean postDelayedSelf(@NonNull View releasedView, long delayMillis){
            // The view is stored first, so run slides the view released most recently; the result
            // is the handler's sendMessageDelayed result.
            setReleasedChild(releasedView);
            final Message msg = mUIHandler.obtainMessage(MSG_AUTO_BACK, this);
            return mUIHandler.sendMessageDelayed(msg, delayMillis);
        }

        /**
         * @return  true if a message was removed
         */
        public boolean removeSelf(@NonNull View releasedView){
            // Returns true only if a slide was still pending; onViewCaptured uses this to hide the
            // progress of the cancelled slide.
            boolean b = mUIHandler.hasMessages(MSG_AUTO_BACK, this);
            if(b) {
                mUIHandler.removeMessages(MSG_AUTO_BACK, this);
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            // Either weak reference may have been cleared; then the slide is skipped.
            final DELEGATOR delegator = mDelegator.get();
            final View releasedChild = mReleasedChild.get();
            if(delegator != null && releasedChild != null){
                delegator.smoothSlideViewTo(releasedChild);
            }
        }

        public void setReleasedChild(@NonNull View releasedChild) {
            this.mReleasedChild = new WeakReference<>(releasedChild);;
        }
    }

    /**
     * Per-view callback state: axis and capture flags, origin and last positions, auto back
     * settings. ViewDragHelperCallback calls it with the view it manages, and it holds that view
     * and the helper weakly.
     */
    public static class VdhCbDelegator extends ViewDragHelper.Callback {

        private WeakReference<View> mCapturedView;
        private WeakReference<ViewDragHelper> mViewDragHelper;
        /**
         * Target of auto back slides: the view's position at the last layout before its first
         * drag.
         */
        private Point mAutoBackOriginPos;
        /**
         * Last left and top reported by the helper; onLayout reapplies it, so relayout does not
         * snap a dragged view back.
         */
        private Point mLastPos;
        /**
         * Delay before the slide back and also the duration passed to showProgress.
         */
        private long mAutoBackDelayMillis;
        private boolean mIsAutoBackEnabled;
        private boolean mIsAutoToCurrentTop;
        /**
         * 回弹逻辑装置
         */
        private AutoBackRunnable<VdhCbDelegator> mAutoBackRunnable;
        /**
         * Static, so one value serves all delegators: it is set true when any view is captured and
         * set false whenever any delegator is constructed.
         */
        private static boolean IS_DRAGED_AT_LEAST_ONCE;
        /**
         * Per-delegator record of whether this view has been dragged.
         */
        private boolean mIsDragedAtLeastOnce;
        public static final long DEFAULT_AUTO_BACK_DELAY_MILLIS = 2000L;

        /**
         * Optional; called after each position change once the last position has been recorded.
         */
        private OnViewPositionChanged mViewPositionChangedListener;

        private boolean mIsDragEdgeEnable;
        /**
         * Read by the clamp methods; when false, the view keeps its current coordinate on that
         * axis.
         */
        private boolean mIsDragHorizontalEnabled;
        private boolean mIsDragVerticalEnabled;
        private boolean mIsDragCaptureEnabled;

        /**
         * 托管视图及其拖拽 listener
         * @param capturedView 当前待托管的拖动视图
         */
        public VdhCbDelegator(@NonNull View capturedView, @NonNull ViewDragHelper viewDragHelper) {
            // Origin and last position start at (0,0) until the first onLayout records real
            // values; the capture flag starts false until addCapturedView copies in the layout's
            // value.
            this.mCapturedView = new WeakReference<>(capturedView);
            this.mViewDragHelper = new WeakReference<>(viewDragHelper);
            this.mAutoBackRunnable = new AutoBackRunnable<>(this);
            this.IS_DRAGED_AT_LEAST_ONCE = false;
            this.mIsAutoBackEnabled = false;
            this.mIsAutoToCurrentTop = false;
            this.mAutoBackOriginPos = new Point(0, 0);
            this.mAutoBackDelayMillis = DEFAULT_AUTO_BACK_DELAY_MILLIS;
            this.mLastPos = new Point(0, 0);
        }

        public void setOnViewPositionChangedListener(OnViewPositionChanged listener){
            mViewPositionChangedListener = listener;
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Ignores the child and pointer; the shared callback calls this only for views with a
            // delegator tag, that is, captured views.
            return mIsDragCaptureEnabled;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Records every helper-driven move, including settle steps, so onLayout restores where
            // the view finally stopped.
            setLastPos(left, top);
            if(mViewPositionChangedListener != null){
                mViewPositionChangedListener.onPositionChanged(changedView, left, top, dx, dy);
            }
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            if(!isDragedAtLeastOnce()){
                IS_DRAGED_AT_LEAST_ONCE = true;
            }
            // Marks this view as dragged, which switches onLayout from recording an origin to
            // restoring the last position.
            mIsDragedAtLeastOnce = true;
            // A new grab cancels a pending slide back; progress is hidden only when one was
            // actually pending.
            if(mAutoBackRunnable.removeSelf(capturedChild)){
                Log.i(TAG, "cancel the previous \"auto back animation\" schedule("
                        + capturedChild.getTag(R.id.view_name)
                        + " success !");
                hideProgress();
            }

            final ViewGroup parent = (ViewGroup)capturedChild.getParent();
            if(parent != null) parent.postInvalidate();
        }

        /**
         * 如果启动了边界手势拖拽，该事件首先被调用，如果事件测试成功，再触发 {@link #onViewCaptured(View, int)}
         *
         * @param edgeFlags 被检测到的边缘手势。如果可拖拽，其值在{@link ViewDragHelper#EDGE_LEFT},
         *                  {@link ViewDragHelper#EDGE_RIGHT},
         *                  {@link ViewDragHelper#EDGE_TOP},
         *                  {@link ViewDragHelper#EDGE_BOTTOM}之一。其中可能包含一个或多个标志。
         * @param pointerId 被检测到边缘手势的指针
         */
        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            super.onEdgeDragStarted(edgeFlags, pointerId);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // With auto back on, the slide is scheduled after the delay and progress starts with
            // the same duration; otherwise the view stays where it was dropped and only a redraw
            // is requested.
            if(mIsAutoBackEnabled){
                mAutoBackRunnable.postDelayedSelf(releasedChild, mAutoBackDelayMillis);
                showProgress(mAutoBackDelayMillis);
            }
            else {
                final ViewGroup parent = (ViewGroup)releasedChild.getParent();
                if(parent != null) parent.postInvalidate();
            }
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left between the parent's left padding and parent width minus child width;
            // e.g. parent 1080, padding 24, child 300: -50 becomes 24, 900 becomes 780, 500 stays
            // 500.
            final ViewGroup parent = (ViewGroup)child.getParent();
            if(parent != null){
                if(mIsDragHorizontalEnabled){
                    final int leftBound = parent.getPaddingLeft();
                    final int rightBound = parent.getWidth() - child.getWidth();
                    return Math.min(Math.max(left, leftBound), rightBound);
                }
                else{
                    // 不可水平方向拖拽，保持当前水平位置
                    return child.getLeft();
                }
            }
            // Without a parent the base callback's value is used, which is 0.
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Same bounds on the vertical axis; e.g. parent 1920 high, top padding 0, child 200:
            // 1800 becomes 1720, -10 becomes 0.
            final ViewGroup parent = (ViewGroup)child.getParent();
            if(parent != null){
                if(mIsDragVerticalEnabled){
                    final int topBound = parent.getPaddingTop();
                    final int bottomBound =  parent.getHeight() - child.getHeight();
                    return Math.min(Math.max(top, topBound), bottomBound);
                }
                else{
                    // 不可垂直方向拖拽，保持当前垂直位置
                    return child.getTop();
                }
            }
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range tells the helper this axis can move, which it checks when deciding
            // whether a touch passed the slop; e.g. parent 1080 and child 300 give 780.
            final ViewGroup parent = (ViewGroup)child.getParent();
            if(parent != null){
                int horizontalRange = parent.getWidth() - child.getWidth();
                return horizontalRange;
            }
            return super.getViewHorizontalDragRange(child);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            final ViewGroup parent = (ViewGroup)child.getParent();
            if(parent != null){
                int verticalRange = parent.getHeight() - child.getHeight();
                return verticalRange;
            }
            return super.getViewVerticalDragRange(child);
        }

        /**
         * 父容器 layout 后会重置该视图的 left & top。
         * 尚未拖动过时记录初始位置作为回弹原点，否则恢复到上次拖动后的位置。
         */
        public final void onLayout(){
            if(!mIsDragedAtLeastOnce){
                initialize();
            }
            else {
                reapplyCapturedViewPos();
            }
        }

        protected void initialize(){
            // The weak reference may be cleared; then nothing is recorded.
            if(mCapturedView == null || mCapturedView.get() == null) return;

            final View v = mCapturedView.get();

            int left = v.getLeft();
            int top = v.getTop();
            setAutoBackOriginPos(left, top);
            setLastPos(left, top);
        }

        protected void reapplyCapturedViewPos(){
            if(mCapturedView == null || mCapturedView.get() == null) return;

            final View v = mCapturedView.get();

            int ox = mLastPos.x;
            int oy = mLastPos.y;

            // The view is offset by the difference, without another layout pass; e.g. last
            // (200,400) and layout placed it at (24,0): offsets of 176 and 400.
            int diffx = ox - v.getLeft();
            int diffy = oy - v.getTop();
            if(diffx != 0){
                v.offsetLeftAndRight(diffx);
            }
            if(diffy != 0){
                v.offsetTopAndBottom(diffy);
            }
        }

        public void showProgress(@IntRange(from = 0L) final long timeMillis){
            if(mCapturedView == null || mCapturedView.get() == null) return;

            // Posted to the view's queue, so the presenter runs on the UI thread after the current
            // work; the view is read again inside because the reference may clear before then.
            mCapturedView.get().post(new Runnable() {
                @Override
                public void run() {
                    final View cv = mCapturedView.get();
                    if(cv instanceof IProgressPresenter){
                        ((IProgressPresenter)cv).showProgress(timeMillis);
                    }
                }
            });
        }

        /**
         * Same posting pattern as showProgress; only views implementing IProgressPresenter react.
         */
        public void hideProgress(){
            if(mCapturedView == null || mCapturedView.get() == null) return;

            mCapturedView.get().post(new Runnable() {
                @Override
                public void run() {
                    final View cv = mCapturedView.get();
                    if(cv instanceof IProgressPresenter){
                        ((IProgressPresenter)cv).hideProgress();
                    }
                }
            });
        }

        /**
         * 滑动回弹至原点，使用 {@link ViewDragHelper#smoothSlideViewTo(View, int, int)}
         */
        @UiThread
        protected final void smoothSlideViewTo(View releasedChild){
            if(mViewDragHelper != null && mViewDragHelper.get() != null){
                // Horizontal target is origin x; vertical target is the current top in
                // auto-to-current-top mode, else origin y. E.g. origin (24,0), released at
                // (500,300): normal goes to (24,0), current-top goes to (24,300).
                boolean b = mViewDragHelper.get().smoothSlideViewTo(releasedChild,
                        mAutoBackOriginPos.x, mIsAutoToCurrentTop ? releasedChild.getTop() : mAutoBackOriginPos.y);
                // The helper returns false when the view is already there; otherwise computeScroll
                // drives the slide after this invalidate.
                if(b) {
                    final ViewGroup parent = (ViewGroup) releasedChild.getParent();
                    if (parent != null) parent.postInvalidate();
                }
            }
        }

        //*******************************************************Getter&Setter************************************************************************

        public final boolean isAutoBackAniRunning(){
            // True while the shared helper is settling any view, not only this delegator's.
            return mViewDragHelper != null
                    && mViewDragHelper.get() != null
                    && mViewDragHelper.get().getViewDragState() == ViewDragHelper.STATE_SETTLING;
        }

        public static final boolean isDragedAtLeastOnce(){
            return IS_DRAGED_AT_LEAST_ONCE;
        }

        public void setLastPos(int lastLeft, int lastTop){
            mLastPos.set(lastLeft, lastTop);
        }

        public Point getLastPos(){
            // Returns a copy, so callers cannot change the stored position; getAutoBackOriginPos
            // does the same.
            return new Point(mLastPos);
        }

        public void setAutoBackEnabled(boolean mIsAutoBackEnabled) {
            this.mIsAutoBackEnabled = mIsAutoBackEnabled;
        }

        public void setAutoToCurrentTop(boolean isAutoToCurrentTop) {
            // Both flags take the same value, so enabling turns auto back on and disabling turns
            // it off.
            mIsAutoBackEnabled = isAutoToCurrentTop;
            mIsAutoToCurrentTop = isAutoToCurrentTop;
        }

        public boolean getAutoBackEnabled() {
            return mIsAutoBackEnabled;
        }

        /**
         * 设置自动回弹的原点位置
         */
        public void setAutoBackOriginPos(int autoBackOriginX, int autoBackOriginY) {
            mAutoBackOriginPos.set(autoBackOriginX, autoBackOriginY);
        }

        public Point getAutoBackOriginPos() {
            return new Point(mAutoBackOriginPos);
        }

        /**
         * 设置自动回弹时间
         */
        public void setAutoBackDelayMillis(long autoBackDelayMillis){
            // Also used as the showProgress duration; 0 posts the slide with no delay.
            mAutoBackDelayMillis = autoBackDelayMillis;
        }

        public long getAutoBackDelayMillis(){
            return mAutoBackDelayMillis;
        }

        /**
         * 决定是否可拖拽标签.
         *
         * @param dragCaptureEnabled true, 可拖拽; false, 不可拖拽
         */
        public void setDragCaptureEnabled(boolean dragCaptureEnabled) {
            mIsDragCaptureEnabled = dragCaptureEnabled;
        }

        /**
         * 设置是否开启边缘拖动
         *
         * @param edgeTrackingEnabled true -> 开启
         */
        public void setDragEdgeEnable(boolean edgeTrackingEnabled) {
            mIsDragEdgeEnable = edgeTrackingEnabled;
        }

        public void setDragVerticalEnabled(boolean verticalEnable){
            mIsDragVerticalEnabled = verticalEnable;
        }

        public void setDragHorizontalEnabled(boolean horizontalEnable){
            mIsDragHorizontalEnabled = horizontalEnable;
        }

        @Override
        public int getOrderedChildIndex(int index) {
            if(this.mCapturedView != null && this.mCapturedView.get() != null){
                final View cv = this.mCapturedView.get();
                ViewGroup parent = (ViewGroup)cv.getParent();
                View drawingChild = parent != null ? parent.getChildAt(index) : null;
            }
            // The result is the base class value, which leaves the index as given.
            return super.getOrderedChildIndex(index);
        }
    }

    /**
     * 加载条展示接口
     */
    public interface IProgressPresenter{
        /**
         * Called with the auto back delay, so a presenter can show progress until the slide
         * starts.
         */
        void showProgress(long durationMillis);
        /**
         * Called when the view is added and when a grab cancels a pending slide back.
         */
        void hideProgress();
    }

    /**
     * 拖动代理类
     */
    public static class ViewDragHelperCallback<DELEGATOR extends VdhCbDelegator> extends ViewDragHelper.Callback{

        /**
         * Last delegator looked up; getOrderedChildIndex uses it, so it belongs to whichever view
         * the previous callback handled.
         */
        DELEGATOR mCbDelegator;

        public DELEGATOR getDelegator(@NonNull View view){
            // Reads the tag written by registerDelegator through an unchecked cast; views never
            // registered or since unregistered give null.
            Object tag = view.getTag(R.id.viewdraghelper_callback_delegator);
            mCbDelegator = (DELEGATOR)tag;
            return mCbDelegator;
        }

        public void registerDelegator(@NonNull View view, DELEGATOR delegator){
            view.setTag(R.id.viewdraghelper_callback_delegator, delegator);
        }

        public void unRegisterDelegator(@NonNull View view){
            view.setTag(R.id.viewdraghelper_callback_delegator, null);
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            mCbDelegator = getDelegator(child);
            // Views without a delegator cannot be captured, so non-captured children stay in
            // place.
            return mCbDelegator != null ? mCbDelegator.tryCaptureView(child, pointerId) : false;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            mCbDelegator = getDelegator(changedView);
            if(mCbDelegator != null) mCbDelegator.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            mCbDelegator = getDelegator(capturedChild);
            if(mCbDelegator != null) mCbDelegator.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            mCbDelegator = getDelegator(releasedChild);
            if(mCbDelegator != null) mCbDelegator.onViewReleased(releasedChild, xvel, yvel);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // Not forwarded to any delegator; the base callback does nothing with edge starts.
            super.onEdgeDragStarted(edgeFlags, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            mCbDelegator = getDelegator(child);
            // Unregistered views fall back to the base range of 0, which marks the axis as not
            // draggable.
            return mCbDelegator != null ? mCbDelegator.getViewHorizontalDragRange(child) : super.getViewHorizontalDragRange(child);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            mCbDelegator = getDelegator(child);
            return mCbDelegator != null ? mCbDelegator.getViewVerticalDragRange(child) : super.getViewVerticalDragRange(child);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            mCbDelegator = getDelegator(child);
            return mCbDelegator != null ? mCbDelegator.clampViewPositionHorizontal(child, left, dx) : super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            mCbDelegator = getDelegator(child);
            return mCbDelegator != null ? mCbDelegator.clampViewPositionVertical(child, top, dy) : super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public int getOrderedChildIndex(int index) {
            // Uses the delegator from the most recent lookup, or the base index when none has been
            // looked up yet.
            return mCbDelegator != null ?  mCbDelegator.getOrderedChildIndex(index)
                    : super.getOrderedChildIndex(index);
        }
    }
}
