/*
 * Builds a popup menu whose items are rows inflated into one vertical container and added one at a
 * time. The constructor sets default white icon and title colours plus an item background,
 * inflates the container, and sets the popup up to dismiss when touched outside. Each add method
 * reads the current colour and background settings when it builds its row, so the setters must be
 * called before the items they should affect. Clicking an enabled row dismisses the popup and then
 * calls that row's callback. measureWidth is a static helper that estimates the width a title row
 * needs.
 */
package com.velreren.gzb.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velreren.gzb.R;

/**
 * 自用插件SubMenuPopupWindow  使用方法凑合看着调用把<br/>
 * {@code
 *  private void showPopUp(View widget) {
 *
 *         // 显示右上方的下拉菜单
 *         SubMenuPopupWindow subMenuPopupWindow = new SubMenuPopupWindow(this);
 *         subMenuPopupWindow.addIosSubMenuItem( "确认", getResources().getColor(R.color.pansoft_home_main_color), new SubMenuPopupWindow.SubMenuClickListener() {
 *             @Override
 *             public void onClick() {
 *                 LogUtils.i(TAG, "点击确认");
 *             }
 *         });
 *         subMenuPopupWindow.addIosSubMenuItem("取消", Color.RED, new SubMenuPopupWindow.SubMenuClickListener() {
 *             @Override
 *             public void onClick() {
 *                 LogUtils.i(TAG, "点击取消");
 *             }
 *         });
 *         subMenuPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
 *         subMenuPopupWindow.showAtLocation(widget, Gravity.BOTTOM, 0, 0);
 *     }
 * }
 */
public class SubMenuPopupWindow extends PopupWindow {

    private static final String TAG = "SubMenuPopupWindow";
    private LinearLayout mSubMenuLayout;
    private int mMenuIconColor;
    /**
     * Counts rows added by the three item methods; divider lines are not included.
     */
    private int mItemCnt = 0;
    private int mMenuTitleColor;
    /**
     * Drawable resource id, resolved separately for each row so every row gets its own background
     * instance.
     */
    private int mMenuItemBackgroundRes;
    private Context mContext;
    private View mMenuView;

    public interface SubMenuClickListener {
        void onClick();
    }

    public SubMenuPopupWindow(Context context) {

        super(context);
        // Must be set before the colour setters below, which resolve resources through mContext.
        this.mContext = context;
        setMenuIconColorRes(android.R.color.white);
        setMenuTitleColorRes(android.R.color.white);
        setMenuItemBackgroundRes(R.drawable.gzb_pop_menu_item_selector);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.gzb_sub_menu_popview, null);
        mSubMenuLayout = (LinearLayout) mMenuView.findViewById(R.id.submenu_pop_layout);

        // The context must be an Activity; the add methods cast it again to get its layout
        // inflater, and any other context throws ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getWidth();

        //设置PopWindow的View
        this.setContentView(mMenuView);

        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);

        // A focusable, outside-touchable popup that has a background drawable is dismissed by a
        // touch outside it.
        this.setFocusable(true);
        this.setTouchable(true);

        ColorDrawable dw = new ColorDrawable(255);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);

        // A tap on the content view that does not land on a row closes the popup.
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * 添加菜单项
     * @param iconId
     * @param title
     */
    public void addSubMenuItem(Drawable iconId, String title ,final SubMenuClickListener listener) {

        // Rows are inflated without a parent and only attached to the container at the end of the
        // method.
        ViewGroup itemLayout = (ViewGroup)((Activity) mContext).getLayoutInflater().inflate(com.velreren.gzb.R.layout.gzb_submenu_item, null);
        TextView textView = ((TextView)itemLayout.findViewById(com.velreren.gzb.R.id.menu_text));

        if (iconId == null) {
            itemLayout.findViewById(com.velreren.gzb.R.id.menu_icon).setVisibility(View.GONE);
        } else {
            itemLayout.findViewById(com.velreren.gzb.R.id.menu_icon).setVisibility(View.VISIBLE);
            // SRC_IN paints the icon's opaque pixels in the icon colour. The filter is set on the
            // drawable passed in, so the caller's instance keeps the tint afterwards.
            iconId.setColorFilter(mMenuIconColor, PorterDuff.Mode.SRC_IN);
            ((ImageView)itemLayout.findViewById(com.velreren.gzb.R.id.menu_icon)).setImageDrawable(iconId);
        }
        textView.setText(title);
        textView.setTextColor(mMenuTitleColor);

        itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(mMenuItemBackgroundRes));

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs. A null listener here still
                // leaves the row clickable, and a click only closes the menu.
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        mSubMenuLayout.addView(itemLayout);
        mItemCnt++;
    }



    /**
     * 添加子菜单
     *
     * @param iconId
     * @param title     标题
     * @param textColor 标题颜色
     * @param isGrayed  未使用
     * @param listener  为null时菜单项不可点击
     */
    public void addSubMenuItem(Drawable iconId, String title, int textColor, final boolean isGrayed, final SubMenuClickListener listener) {

        // Unlike the three-argument version, the icon is not tinted and the title colour comes
        // from the argument, not from mMenuTitleColor.
        ViewGroup itemLayout = (ViewGroup) ((Activity) mContext).getLayoutInflater().inflate(R.layout.gzb_submenu_item, null);

        if (iconId == null) {
            itemLayout.findViewById(R.id.menu_icon).setVisibility(View.GONE);
        } else {
            itemLayout.findViewById(R.id.menu_icon).setVisibility(View.VISIBLE);
            ((ImageView) itemLayout.findViewById(R.id.menu_icon)).setImageDrawable(iconId);
        }
        TextView textView = ((TextView) itemLayout.findViewById(R.id.menu_text));
        textView.setText(title);
        textView.setTextColor(textColor);

        itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(mMenuItemBackgroundRes));

        // With no listener the row is disabled and gets no click handler, so tapping it neither
        // calls anything nor dismisses the popup.
        if (null == listener) {
            itemLayout.setEnabled(false);
        } else {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
        }

        mSubMenuLayout.addView(itemLayout);
        mItemCnt++;
    }


    /**
     * Adds a separator row from its own layout without increasing the item count.
     */
    public void addDividerLine(){
        ViewGroup itemLayout = (ViewGroup)((Activity) mContext).getLayoutInflater().inflate(R.layout.gzb_divider_white_layout, null);
        mSubMenuLayout.addView(itemLayout);
    }


    public int getItemCnt()
    {
        return mItemCnt;
    }
    public void  setMenuIconColor(int color)
    {
        mMenuIconColor = color;
    }
    /**
     * Resolves a colour resource immediately, so it affects only rows added after the call.
     */
    public void  setMenuIconColorRes(int resId)
    {
        mMenuIconColor = mContext.getResources().getColor(resId);
    }

    public void  setMenuTitleColor(int color)
    {
        mMenuTitleColor = color;
    }
    public void  setMenuTitleColorRes(int resId)
    {
        mMenuTitleColor = mContext.getResources().getColor(resId);
    }

    public void setMenuItemBackgroundRes(int resId)
    {
        mMenuItemBackgroundRes = resId;
    }
    public int  getMenuTitleColor()
    {
        return mMenuTitleColor;
    }

    public int  getMenuIconColor()
    {
        return mMenuIconColor;
    }

    public int  getMenuItemBackgroundRes()
    {
        return mMenuItemBackgroundRes;
    }

    /**
     * Builds a text-only row from a separate item layout, with the title colour passed per call. A
     * null listener disables the row, as in the five-argument version.
     */
    public void addIosSubMenuItem(String title, int textColor, final SubMenuClickListener listener) {


        ViewGroup itemLayout = (ViewGroup) ((Activity) mContext).getLayoutInflater().inflate(R.layout.gzb_submenu_ios_item, null);
        TextView textView = ((TextView) itemLayout.findViewById(R.id.menu_text));
        textView.setText(title);
        textView.setTextColor(textColor);

        itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(mMenuItemBackgroundRes));

        if (null == listener) {
            itemLayout.setEnabled(false);
        } else {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
        }



        mSubMenuLayout.addView(itemLayout);
        mItemCnt++;
    }


    /**
     * Estimates a row's width in pixels: the summed glyph widths at the 16 sp size, plus 12 dp
     * padding on each side, plus 22 dp if the row has an icon.
     */
    public static int measureWidth(final Context context, final String title, final boolean isIcon){


        int sep = context.getResources().getDimensionPixelSize(R.dimen.dim_12_dp);
        int w = 0;

        Paint p = new Paint();
        p.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.dim_16_sp));
        if (title != null && title.length() > 0) {
            int nLen = title.length();
            float[] widths = new float[nLen];
            // Each glyph width is rounded up separately. Widths of 7.2 and 8.1 add 8 + 9 = 17, not
            // 16.
            p.getTextWidths(title, 0, title.length(), widths);
            for (int j = 0; j < nLen; j++) {
                w += (int) Math.ceil(widths[j]);
            }

        }

        // With 12 dp equal to 36 px, the 17 px title becomes 89 px, or 155 px once the 66 px icon
        // allowance is added. A null or empty title gives only the padding and the icon allowance.
        w+=2*sep;

        if (true == isIcon){
            w+=context.getResources().getDimensionPixelSize(R.dimen.dim_22_dp);
        }

        return w;

    }
}
