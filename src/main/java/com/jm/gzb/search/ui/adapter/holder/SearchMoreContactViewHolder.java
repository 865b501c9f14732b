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
 * The footer row offering more contacts for the keyword.
 */
public class SearchMoreContactViewHolder extends SkinBaseRecyclerViewHolder<SearchWrapper> {

    private final TextView mTitle;
    private String mKeyWord;

    private SearchMoreContactViewHolder(@NonNull View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.tv_center_title);
    }

    public static SearchMoreContactViewHolder from(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_search_result, null);
        return new SearchMoreContactViewHolder(view);
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    @Override
    public void onBindViewHolder(SearchWrapper itemData, int position) {
        super.onBindViewHolder(itemData, position);
        mTitle.setText(itemView.getContext().getString(R.string.search_more_contact, mKeyWord));
    }
}
