package com.jm.gzb.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * A main-screen tab button: its item's icon above its title.
 */
public class TabView extends TextView {

    /**
     * What a tab shows: the icon while selected.
     */
    public static class Item {

        private final Drawable activeIconDrawable;

        public Item(Drawable activeIconDrawable) {
            this.activeIconDrawable = activeIconDrawable;
        }

        public Drawable getActiveIconDrawable() {
            return activeIconDrawable;
        }
    }

    private final Item mItem;

    public TabView(Context context, Item item) {
        super(context);
        mItem = item;
    }

    public Item getItem() {
        return mItem;
    }

    public void setIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}
