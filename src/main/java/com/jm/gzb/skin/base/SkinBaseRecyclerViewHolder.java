package com.jm.gzb.skin.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velreren.gzb.skin.SkinManager;

/**
 * A list row that follows the skin: views registered with dynamicAddView take the skin's colour or
 * drawable for the given resource.
 */
public class SkinBaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    protected T mItemData;

    public SkinBaseRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void onBindViewHolder(T itemData, int position) {
        mItemData = itemData;
    }

    public void setUpSkin() {
    }

    /**
     * attrName "background" sets the view's background from a colour or drawable resource,
     * "textColor" the text colour of a TextView.
     */
    public void dynamicAddView(View view, String attrName, int resId) {
        if (view == null) {
            return;
        }
        if ("background".equals(attrName)) {
            if ("drawable".equals(view.getResources().getResourceTypeName(resId))) {
                view.setBackground(SkinManager.getInstance().getDrawable(resId));
            } else {
                view.setBackgroundColor(SkinManager.getInstance().getColor(resId));
            }
        } else if ("textColor".equals(attrName) && view instanceof TextView) {
            ((TextView) view).setTextColor(SkinManager.getInstance().getColor(resId));
        }
    }
}
