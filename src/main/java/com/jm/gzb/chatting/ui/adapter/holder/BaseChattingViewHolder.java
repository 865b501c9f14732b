package com.jm.gzb.chatting.ui.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jm.gzb.R;
import com.jm.gzb.chatting.presenter.ChattingPresenter;
import com.jm.gzb.chatting.ui.model.MessageWrapper;
import com.jm.gzb.skin.base.SkinBaseRecyclerViewHolder;

import java.io.File;

/**
 * A message row of a chat. Thumbnails are sized to keep their aspect ratio with the longer side
 * between mMinThumbnailSize and mMaxThumbnailSize.
 */
public class BaseChattingViewHolder extends SkinBaseRecyclerViewHolder<MessageWrapper> {

    protected ChattingPresenter mChattingPresenter;
    protected int mMinThumbnailSize;
    protected int mMaxThumbnailSize;
    /**
     * Shown under a quoted file: when its copy on the server expires; empty when unknown.
     */
    protected String fileExpireDateString = "";

    public BaseChattingViewHolder(@NonNull View itemView, ChattingPresenter chattingPresenter) {
        super(itemView);
        mChattingPresenter = chattingPresenter;
        mMinThumbnailSize = itemView.getResources().getDimensionPixelSize(R.dimen.dim_50_dp);
        mMaxThumbnailSize = itemView.getResources().getDimensionPixelSize(R.dimen.dim_215_dp);
    }

    /**
     * The wrapper's top padding spaces this row from the one above.
     */
    @Override
    public void onBindViewHolder(MessageWrapper itemData, int position) {
        super.onBindViewHolder(itemData, position);
        itemView.setPadding(itemView.getPaddingLeft(), itemData.getTopPadding(), itemView.getPaddingRight(), itemView.getPaddingBottom());
    }

    protected void loadThumbnailByFile(int width, int height, int minSize, int maxSize, String path, ImageView imageView) {
        sizeThumbnail(width, height, minSize, maxSize, imageView);
        load(Glide.with(imageView.getContext()).load(new File(path)), imageView);
    }

    protected void loadThumbnailByUrl(int width, int height, int minSize, int maxSize, String url, ImageView imageView) {
        sizeThumbnail(width, height, minSize, maxSize, imageView);
        load(Glide.with(imageView.getContext()).load(url), imageView);
    }

    private static void load(RequestBuilder<?> builder, ImageView imageView) {
        builder.placeholder(R.drawable.gzb_default_image).error(R.drawable.gzb_default_image).into(imageView);
    }

    /**
     * E.g. 1000x500 with sizes 150..645 gives 645x322; 100x50 gives 150x75; an unknown size gives
     * a square of minSize.
     */
    private static void sizeThumbnail(int width, int height, int minSize, int maxSize, ImageView imageView) {
        int w = minSize;
        int h = minSize;
        if (width > 0 && height > 0) {
            int longer = Math.max(width, height);
            int target = Math.max(minSize, Math.min(maxSize, longer));
            w = Math.round(width * (float) target / longer);
            h = Math.round(height * (float) target / longer);
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        imageView.setLayoutParams(params);
    }
}
