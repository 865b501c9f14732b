/*
 * Shows a list menu in a bottom-sheet dialog backed by a RecyclerView. Callers build menu items
 * through MenuFactory, wrap them in a BottomSheetAdapter and pass it to setAdapter. The adapter
 * reads each item's type code, MenuFactory turns that code into the matching view holder, and the
 * holder copies the item's text, color, subtitle or icon into its views. A row click first runs
 * the item's listener and then dismisses the owner dialog when one was given and is showing. show
 * plays an entrance animation after the first layout, and dismiss is ignored while that animation
 * runs.
 */
package com.velreren.gzb.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velreren.gzb.R;
import com.velreren.gzb.utils.AndroidVersion;
import com.velreren.gzb.view.GzbRecyclerBottomSheetDialog.BaseViewHolder.OnItemClickListener;

import java.util.List;

public class GzbRecyclerBottomSheetDialog extends GzbBottomSheetDialog {

    /**
     * Marker for "not set", shared by text resource ids, text sizes and subtitle resource ids.
     * Holders compare against it to choose between the resource and the fallback.
     */
    public static final int NO_TEXT = -1;

    public static final String TAG = "GzbRecyclerBottomSheetDialog";

    /**
     * Assigned from onCreateContentView while the superclass constructor is still running. It has
     * no initializer, so that value is not overwritten when this class's own field initializers
     * run afterwards.
     */
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    /**
     * Cleared while the entrance animation plays and checked by dismiss. This initializer runs
     * after the superclass constructor, so the flag starts true.
     */
    public boolean allowDismiss = true;

    public GzbRecyclerBottomSheetDialog(Context context) {
        super(context);
    }

    /**
     * Also assigned during the superclass constructor, which is why it carries no initializer
     * either.
     */
    private LinearLayoutManager mLayoutManager;

    @Override
    protected final View onCreateContentView() {
        // Inflated with a null parent, so the layout params declared on the XML root are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_sheet, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setupRecyclerView(mRecyclerView);
        return view;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // A fixed size tells the RecyclerView that adapter changes do not alter its own
        // dimensions, so it can skip a full relayout when they happen.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Only usable after construction, because mRecyclerView is set during it.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void show() {
        // The dialog is shown first so the list is attached to a window before the layout listener
        // is registered; each show registers a fresh listener.
        super.show();
        // Waits for the first layout pass so the animation starts on a measured view.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_popup_show);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //防止中途dismiss
                        allowDismiss = false;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Detaches the finished animation from the list before dismissal is
                        // allowed again.
                        mRecyclerView.clearAnimation();
                        allowDismiss = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The listener is removed right after the animation starts, so later layout
                // passes, such as those caused by list updates, do not replay it.
                mRecyclerView.startAnimation(animation);
                // The removal method was renamed in Jelly Bean, so the older spelling is used on
                // earlier versions.
                if (AndroidVersion.isJellyBeanOrHigher()) {
                    mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // A dismiss during the entrance animation is dropped, not queued. An item click or cancel
        // in that window therefore leaves the dialog open.
        if (!allowDismiss){
            return;
        }
        super.dismiss();
        // Stops any animation still attached to the list once the dialog has closed.
        mRecyclerView.clearAnimation();
        allowDismiss = true;
    }

    /**
     * Static builders for menu items and view holders. Item overloads differ only in whether the
     * text is a string resource id or a literal String, and whether a disabled flag, text size or
     * click listener is passed. Omitted listeners are null, and the text-size option exists only
     * for String text.
     */
    public static class MenuFactory {

        public static SeparateMenuItem createSeparateMenuItem() {
            return new SeparateMenuItem();
        }

        public static WideSeparateMenuItem createWideSeparateMenuItem() {
            return new WideSeparateMenuItem();
        }

        public static TextMenuItem createTextMenuItem(int textResId, int colorResId) {
            return new TextMenuItem(textResId, colorResId, null);
        }

        public static TextMenuItem createTextMenuItem(int textResId, int colorResId, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new TextMenuItem(textResId, colorResId, onItemClickListener);
        }

        public static TextMenuItem createTextMenuItem(int textResId, int colorResId, boolean disabled) {
            return new TextMenuItem(textResId, colorResId, disabled,null);
        }
        public static TextMenuItem createTextMenuItem(int textResId, int colorResId, boolean disabled, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new TextMenuItem(textResId, colorResId, disabled,onItemClickListener);
        }
        public static TextMenuItem createTextMenuItem(String textStr, int colorResId) {
            return new TextMenuItem(textStr, colorResId, null);
        }

        public static TextMenuItem createTextMenuItem(String textStr, int colorResId, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new TextMenuItem(textStr, colorResId, onItemClickListener);
        }

        public static TextMenuItem createTextMenuItem(String textStr, int colorResId, int textSize, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new TextMenuItem(textStr, colorResId, textSize, onItemClickListener);
        }

        public static TextMenuItem createTextMenuItem(String textStr, int colorResId, boolean disabled) {
            return new TextMenuItem(textStr, colorResId, disabled, null);
        }

        public static TextMenuItem createTextMenuItem(String textStr, int colorResId, boolean disabled, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new TextMenuItem(textStr, colorResId, disabled, onItemClickListener);
        }
        public static RemarkableTextMenuItem createRemarkableTextMenuItem(int textResId, int colorResId,int subTitleResId, int iconResId) {
            return new RemarkableTextMenuItem(textResId, colorResId, subTitleResId, iconResId, null);
        }
        public static RemarkableTextMenuItem createRemarkableTextMenuItem(int textResId, int colorResId,int subTitleResId, int iconResId, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new RemarkableTextMenuItem(textResId, colorResId, subTitleResId, iconResId, onItemClickListener);
        }
        public static RemarkableTextMenuItem createRemarkableTextMenuItem(String textStr, int colorResId, int subTitleResId, int iconResId) {
            return new RemarkableTextMenuItem(textStr, colorResId, subTitleResId, iconResId, null);
        }
        public static RemarkableTextMenuItem createRemarkableTextMenuItem(String textStr, int colorResId, int subTitleResId, int iconResId, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new RemarkableTextMenuItem(textStr, colorResId, subTitleResId, iconResId, onItemClickListener);
        }
        public static TitleTextMenuItem createTitleTextMenuItem(int textResId, int colorResId,int subTitleResId) {
            return new TitleTextMenuItem(textResId, colorResId, subTitleResId, null);
        }
        public static TitleTextMenuItem createTitleTextMenuItem(int textResId, int colorResId,int subTitleResId, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new TitleTextMenuItem(textResId, colorResId, subTitleResId, onItemClickListener);
        }
        public static TitleTextMenuItem createTitleTextMenuItem(String textStr, int colorResId, int subTitleResId) {
            return new TitleTextMenuItem(textStr, colorResId, subTitleResId, null);
        }
        public static TitleTextMenuItem createTitleTextMenuItem(String textStr, int colorResId, int subTitleResId, BaseViewHolder.OnItemClickListener onItemClickListener) {
            return new TitleTextMenuItem(textStr, colorResId, subTitleResId, onItemClickListener);
        }
        /**
         * Maps an item type code from getItemViewType to its row layout and holder. Any code
         * outside the five constants throws IllegalArgumentException. Example: MENU_ITEM_TYPE_TEXT
         * (4) inflates layout_menu_text_item and casts its root to TextView, so that layout's root
         * must be a TextView.
         */
        public static <MenuItem extends BaseMenuItem> BaseViewHolder<MenuItem> createViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder;
            switch (viewType) {
                case BaseMenuItem.MENU_ITEM_TYPE_SEPARATE://分割线
                    View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ment_separate_item, parent, false);
                    viewHolder = new SeparateViewHolder(item);
                    break;
                case BaseMenuItem.MENU_ITEM_TYPE_WIDESEPARATE://宽分割线
                    item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_wide_separate_item, parent, false);
                    viewHolder = new WideSeparateViewHolder(item);
                    break;
                case BaseMenuItem.MENU_ITEM_TYPE_TEXT:
                    item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_text_item, parent, false);
                    viewHolder = new TextViewHolder((TextView) item);
                    break;
                case BaseMenuItem.MENU_ITEM_TYPE_REMARKABLE_TEXT:
                    item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_icon_item,parent,false);
                    viewHolder = new RemarkableTextViewHolder(item);
                    break;
                case BaseMenuItem.MENU_ITEM_TYPE_TITLE_TEXT:
                    item = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_title_item,parent,false);
                    viewHolder = new TitleTextViewHolder(item);
                    break;
                default:
                    throw new IllegalArgumentException("No such menu type");
            }
            return viewHolder;
        }

    }

    /**
     * Feeds a list of menu items to the RecyclerView. The Dialog constructor sets mOwner, so a
     * click also dismisses that dialog when it is showing. The Context constructor leaves mOwner
     * null, so clicks only run the item listener. A null list yields zero rows.
     */
    public static class BottomSheetAdapter<MenuItem extends BaseMenuItem> extends RecyclerView.Adapter<BaseViewHolder<MenuItem>> {

        private List<MenuItem> mMenuList;
        private Dialog mOwner;
        private Context mContext;

        public BottomSheetAdapter(Context mContext , List<MenuItem> menuList) {
            this.mContext = mContext;
            this.mMenuList = menuList;
        }

        public BottomSheetAdapter(Dialog owner , List<MenuItem> menuList) {
            this.mOwner = owner;
            this.mMenuList = menuList;
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own type code is the view type, so RecyclerView only reuses a holder for
            // items of the same kind.
            return mMenuList.get(position).getItemType();
        }

        @Override
        public BaseViewHolder<MenuItem> onCreateViewHolder(ViewGroup parent, int viewType) {
            return MenuFactory.createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<MenuItem> holder, final int position) {
            final MenuItem menuItem = mMenuList.get(position);
            // A click listener is attached to every row, separators included, so with an owner
            // set, tapping even a separator dismisses the dialog. The item listener is read at
            // click time, so one set later through setOnItemClickListener still runs.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItem.getOnItemClickListener() != null) {
                        menuItem.getOnItemClickListener().onItemClick(v);
                    }
                    // The item listener has already run by this point. If the owner is this bottom
                    // sheet and its entrance animation is still playing, this dismiss is ignored.
                    if (mOwner != null && mOwner.isShowing()) {
                        mOwner.dismiss();
                    }
                }
            });
            // Binding runs after setOnClickListener, which marks the row clickable, so any later
            // setClickable call in a holder decides the final state.
            holder.onBindViewHolder(menuItem, position);
        }

        @Override
        public int getItemCount() {
            return mMenuList != null ? mMenuList.size() : 0;
        }

    }

    /**
     * Each holder subclass fills its views from one menu item class.
     */
    public abstract static class BaseViewHolder<MenuItem extends BaseMenuItem> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindViewHolder(MenuItem menuItem, int position);

        public interface OnItemClickListener {
            /**
             * dialog 的某个条目被点击
             *
             * @param view 点击的view
             */
            void onItemClick(View view);
        }
    }

    public static class TextViewHolder extends BaseViewHolder<TextMenuItem> {

        public TextView textView;
        /**
         * The inflated layout's text size in pixels, captured once so a recycled holder can return
         * to it after showing an item with a custom size.
         */
        private final float mDefaultTextSize;

        public TextViewHolder(TextView itemView) {
            super(itemView);
            this.textView = itemView;
            this.mDefaultTextSize = itemView.getTextSize();
        }

        @Override
        public void onBindViewHolder(TextMenuItem menuItem, int position) {
            Context context = itemView.getContext();
            // The resource id wins when set; otherwise the String is used. Example:
            // createTextMenuItem("Copy", color) leaves the id at -1, so setText("Copy") runs.
            if (menuItem.getTextResId() != GzbRecyclerBottomSheetDialog.NO_TEXT) {
                textView.setText(menuItem.getTextResId());
            } else {
                textView.setText(menuItem.getTextStr());
            }
            // setTextSize(float) takes scaled pixels, so a size of 16 shows as 16sp. Without a
            // size, the captured pixel default is restored explicitly, because a recycled view may
            // still carry a previous item's size.
            if (menuItem.getTextSize() != GzbRecyclerBottomSheetDialog.NO_TEXT) {
                textView.setTextSize(menuItem.getTextSize());
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
            }
            textView.setTextColor(context.getResources().getColor(menuItem.getColorResId()));
            // For this holder itemView is the TextView, so this overrides the clickable flag that
            // the adapter's click listener turned on.
            textView.setClickable(!menuItem.isDisable());
        }
    }

    public static class RemarkableTextViewHolder extends BaseViewHolder<RemarkableTextMenuItem> {
        public TextView titleText;
        public TextView subTitleText;
        public ImageView imageView;
        public RemarkableTextViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            subTitleText = (TextView) itemView.findViewById(R.id.sub_title_text);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        @Override
        public void onBindViewHolder(RemarkableTextMenuItem menuItem, int position) {
            Context context = itemView.getContext();
            if (menuItem.getTextResId() != GzbRecyclerBottomSheetDialog.NO_TEXT) {
                titleText.setText(menuItem.getTextResId());
            } else {
                titleText.setText(menuItem.getTextStr());
            }
            titleText.setTextColor(context.getResources().getColor(menuItem.getColorResId()));
            // The subtitle is a resource id only. Visibility is set on both branches because a
            // recycled row may have hidden or shown it for an earlier item.
            if (menuItem.getSubTitleResId() != GzbRecyclerBottomSheetDialog.NO_TEXT) {
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(menuItem.getSubTitleResId());
            } else {
                subTitleText.setVisibility(View.GONE);
            }
            // The icon id is applied as given, with no NO_TEXT check.
            imageView.setImageResource(menuItem.getIconResId());
        }
    }

    public static class TitleTextViewHolder extends BaseViewHolder<TitleTextMenuItem> {
        public TextView titleText;
        public TextView subTitleText;
        public TitleTextViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            subTitleText = (TextView) itemView.findViewById(R.id.sub_title_text);
        }

        @Override
        public void onBindViewHolder(final TitleTextMenuItem menuItem, int position) {
            Context context = itemView.getContext();
            if (menuItem.getTextResId() != GzbRecyclerBottomSheetDialog.NO_TEXT) {
                titleText.setText(menuItem.getTextResId());
            } else {
                titleText.setText(menuItem.getTextStr());
            }
            titleText.setTextColor(context.getResources().getColor(menuItem.getColorResId()));
            // Same subtitle handling as the icon row, without an image.
            if (menuItem.getSubTitleResId() != GzbRecyclerBottomSheetDialog.NO_TEXT) {
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(menuItem.getSubTitleResId());
            } else {
                subTitleText.setVisibility(View.GONE);
            }
        }
    }

    public static class SeparateViewHolder extends BaseViewHolder<SeparateMenuItem> {

        public SeparateViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Separators have nothing to bind; their look comes entirely from the inflated layout.
         */
        @Override
        public void onBindViewHolder(SeparateMenuItem menuItem, int position) {

        }
    }

    public static class WideSeparateViewHolder extends BaseViewHolder<WideSeparateMenuItem> {

        public WideSeparateViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(WideSeparateMenuItem menuItem, int position) {

        }
    }


    /**
     * Carries a row's type code and an optional click listener. Subclasses fix the type through
     * the protected constructor, which every construction goes through, so the field default is
     * always replaced.
     */
    public static class BaseMenuItem {

        /**
         * Type codes returned as RecyclerView view types and switched on in createViewHolder.
         */
        public static final int MENU_ITEM_TYPE_SEPARATE = 1;
        public static final int MENU_ITEM_TYPE_WIDESEPARATE = 2;
        public static final int MENU_ITEM_TYPE_TEXT = 4;//默认类型
        public static final int MENU_ITEM_TYPE_REMARKABLE_TEXT = 8;
        public static final int MENU_ITEM_TYPE_TITLE_TEXT = 16;

        private int mItemType = MENU_ITEM_TYPE_TEXT;//默认类型

        private OnItemClickListener mOnItemClickListener;

        protected BaseMenuItem(int mItemType, OnItemClickListener onItemClickListener) {
            this.mItemType = mItemType;
            this.mOnItemClickListener = onItemClickListener;
        }

        public int getItemType() {
            return mItemType;
        }

        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }
    }

    /**
     * 分割线
     */
    public static class SeparateMenuItem extends BaseMenuItem {

        public SeparateMenuItem() {
            super(MENU_ITEM_TYPE_SEPARATE, null);
        }

    }

    /**
     * 宽分割线
     */
    public static class WideSeparateMenuItem extends BaseMenuItem {

        public WideSeparateMenuItem() {
            super(MENU_ITEM_TYPE_WIDESEPARATE, null);
        }

    }

    /**
     * 纯文本条目
     */
    public static class TextMenuItem extends BaseMenuItem {

        /**
         * An item holds either a resource id or a String: the int constructors leave mTextStr
         * null, and the String ones leave mTextResId at NO_TEXT.
         */
        public int mTextResId = NO_TEXT;
        public int mColorResId;
        public String mTextStr;
        /**
         * NO_TEXT here means the layout's default size is used.
         */
        public int mTextSize = NO_TEXT;
        /**
         * Only TextViewHolder reads this flag; the title and icon rows ignore it.
         */
        public boolean mIsDisable = false;

        //文本资源
        public TextMenuItem(int textResId, int colorResId, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_TEXT, onItemClickListener);
            this.mTextResId = textResId;
            this.mColorResId = colorResId;
        }
        public TextMenuItem(int textResId, int colorResId, boolean isDisable, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_TEXT, onItemClickListener);
            this.mTextResId = textResId;
            this.mColorResId = colorResId;
            this.mIsDisable = isDisable;
        }
        /**
         * For subclasses that need their own type code. These constructors leave the size and
         * disabled flag at their defaults.
         */
        protected TextMenuItem(int itemType, int textResId, int colorResId, OnItemClickListener onItemClickListener) {
            super(itemType, onItemClickListener);
            this.mTextResId = textResId;
            this.mColorResId = colorResId;

        }

        //文本
        public TextMenuItem(String textStr, int colorResId, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_TEXT, onItemClickListener);
            this.mTextStr = textStr;
            this.mColorResId = colorResId;
        }
        public TextMenuItem(String textStr, int colorResId, int textSize, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_TEXT, onItemClickListener);
            this.mTextStr = textStr;
            this.mColorResId = colorResId;
            this.mTextSize = textSize;
        }
        public TextMenuItem(String textStr, int colorResId, boolean isDisable, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_TEXT, onItemClickListener);
            this.mTextStr = textStr;
            this.mColorResId = colorResId;
            this.mIsDisable = isDisable;
        }

        protected TextMenuItem(int itemType, String textStr, int colorResId, OnItemClickListener onItemClickListener) {
            super(itemType, onItemClickListener);
            this.mTextStr = textStr;
            this.mColorResId = colorResId;
        }

        public int getTextResId() {
            return mTextResId;
        }

        public int getColorResId() {
            return mColorResId;
        }

        public String getTextStr() {
            return mTextStr;
        }

        public int getTextSize() {
            return mTextSize;
        }

        public void setTextSize(int textSize) {
            this.mTextSize = textSize;
        }

        public boolean isDisable() {
            return mIsDisable;
        }
    }

    public static class RemarkableTextMenuItem extends TextMenuItem{

        public int mIconResId;
        /**
         * NO_TEXT hides the subtitle row; any other value is treated as a string resource id.
         */
        public int mSubTitleResId = NO_TEXT;

        public RemarkableTextMenuItem(int textResId, int colorResId,int subTitleResId, int iconResId, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_REMARKABLE_TEXT, textResId, colorResId,onItemClickListener);
            this.mIconResId = iconResId;
            this.mSubTitleResId = subTitleResId;
        }
        public RemarkableTextMenuItem(String textStr, int colorResId,int subTitleResId,int iconResId, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_REMARKABLE_TEXT, textStr,colorResId,onItemClickListener);
            this.mIconResId = iconResId;
            this.mSubTitleResId = subTitleResId;
        }
        public int getIconResId(){
            return mIconResId;
        }
        public int getSubTitleResId(){
            return mSubTitleResId;
        }

    }
    /**
     * Like the icon item but without an icon; it is bound by TitleTextViewHolder.
     */
    public static class TitleTextMenuItem extends TextMenuItem{

        public int mSubTitleResId = NO_TEXT;

        public TitleTextMenuItem(int textResId, int colorResId,int subTitleResId, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_TITLE_TEXT, textResId, colorResId,onItemClickListener);
            this.mSubTitleResId = subTitleResId;
        }
        public TitleTextMenuItem(String textStr, int colorResId,int subTitleResId, OnItemClickListener onItemClickListener) {
            super(MENU_ITEM_TYPE_TITLE_TEXT, textStr,colorResId,onItemClickListener);
            this.mSubTitleResId = subTitleResId;
        }
        public int getSubTitleResId(){
            return mSubTitleResId;
        }
    }
}
