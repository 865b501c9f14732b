package com.jm.gzb.search.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jm.gzb.R;
import com.jm.gzb.search.ui.model.SearchWrapper;
import com.jm.gzb.skin.base.SkinBaseRecyclerViewHolder;

/**
 * The footer row offering more messages for the keyword.
 */
public class SearchMoreMessageViewHolder extends SkinBaseRecyclerViewHolder<SearchWrapper> {

    private final TextView mTitle;
    private String mKeyWord;

    private SearchMoreMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.tv_center_title);
    }

    public static SearchMoreMessageViewHolder from(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_search_result, null);
        return new SearchMoreMessageViewHolder(view);
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    @Override
    public void onBindViewHolder(SearchWrapper itemData, int position) {
        super.onBindViewHolder(itemData, position);
        mTitle.setText(itemView.getContext().getString(R.string.search_more_message, mKeyWord));
    }
}
