package com.jm.gzb.utils.glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads small images (avatars) with Glide.
 */
public class GlideUtils {

    /**
     * An empty URL shows the placeholder; circle crops the image round.
     */
    public static void loadSmallImage(Context context, String url, ImageView view, boolean circle, int placeholder) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
        if (circle) {
            options = options.circleCrop();
        }
        Glide.with(context).load(url).apply(options).into(view);
    }

    /**
     * Shows one of the app's own drawables, cropped round when asked.
     */
    public static void loadNativeImage(Context context, ImageView view, boolean circle, int resId) {
        RequestOptions options = new RequestOptions();
        if (circle) {
            options = options.circleCrop();
        }
        Glide.with(context).load(resId).apply(options).into(view);
    }
}
