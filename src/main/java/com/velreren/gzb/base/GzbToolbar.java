/*
 * Custom toolbar that inflates its action-bar layout into itself from every constructor. It caches
 * the back image, the left, sub and right text actions and the clBg background, and paints them
 * with the main background and main text colours. onResumeColor applies those same colours again.
 * setBackgroundColor is redirected to clBg, so background changes land on the inner layout rather
 * than on this view.
 */
package com.velreren.gzb.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velreren.gzb.R;

public class GzbToolbar extends RelativeLayout{

    private View mRoot;


    private ImageView mImgBack;

    private TextView mTextLeftAction;

    private TextView mTextLeftSubAction;

    private ImageView mImgRightAction;

    private TextView mTextRightAction;

    private ConstraintLayout clBg;

    public GzbToolbar(Context context) {
        super(context);
        init(null, 0);
    }

    public GzbToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GzbToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        //加载布局
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_gzb_actionbar, this);
        // Inflating with this as root attaches the layout to the toolbar, so mRoot is the toolbar
        // itself and every lookup below searches its children.
        clBg = mRoot.findViewById(R.id.clBg);
        clBg.setBackgroundColor(getResources().getColor(R.color.color_main_bg));
        mImgBack = mRoot.findViewById(R.id.imgBack);
        mTextLeftAction = mRoot.findViewById(R.id.textLeftAction);
        mTextLeftAction.setTextColor(getResources().getColor(R.color.color_maintext));
        mTextLeftSubAction = mRoot.findViewById(R.id.textLeftSubAction);
        mTextLeftSubAction.setTextColor(getResources().getColor(R.color.color_maintext));
        mTextRightAction = mRoot.findViewById(R.id.textRightAction);
        mTextRightAction.setTextColor(getResources().getColor(R.color.color_maintext));
        mImgRightAction = mRoot.findViewById(R.id.imgRightAction);
    }

    /**
     * Repeats init's colouring with freshly resolved resources, guarding each view against null;
     * the two images are not recoloured.
     */
    public void onResumeColor(){
        if (clBg != null) {
            clBg.setBackgroundColor(getResources().getColor(R.color.color_main_bg));
        }
        if (mTextLeftAction != null) {
            mTextLeftAction.setTextColor(getResources().getColor(R.color.color_maintext));
        }
        if (mTextLeftSubAction != null) {
            mTextLeftSubAction.setTextColor(getResources().getColor(R.color.color_maintext));
        }
        if (mTextRightAction != null) {
            mTextRightAction.setTextColor(getResources().getColor(R.color.color_maintext));
        }

    }

    public void setBackOnClickListener(OnClickListener onClickListener) {
        // The listener goes on the back image only, not on the whole toolbar.
        mImgBack.setOnClickListener(onClickListener);
    }

    public ImageView getImgBack() {
        return mImgBack;
    }

    public TextView getTextLeftAction() {
        return mTextLeftAction;
    }

    public TextView getTextLeftSubAction() {
        return mTextLeftSubAction;
    }

    public ImageView getImgRightAction() {
        return mImgRightAction;
    }

    public void setImgRightAction(ImageView imgRightAction) {
        // Replaces only the cached reference; the image inside the inflated layout stays where it
        // is, and later getImgRightAction calls return the new view.
        mImgRightAction = imgRightAction;
    }

    public TextView getTextRightAction() {
        return mTextRightAction;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The toolbar's own background never changes; clBg takes the colour, and getBackgroundView
        // returns that same view.
        clBg.setBackgroundColor(color);
    }

    public View getBackgroundView() {
        return clBg;
    }

}
