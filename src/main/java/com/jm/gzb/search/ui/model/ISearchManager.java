package com.jm.gzb.search.ui.model;

import java.util.List;

/**
 * The source of a search result list: its rows, the keyword searched, and what a tap on a row or
 * its avatar does.
 */
public interface ISearchManager {

    List<SearchWrapper> getSearchWrappers();

    String getKeyWord();

    void onItemClick(SearchWrapper wrapper);

    void onItemLongClick(SearchWrapper wrapper);

    void onAvatarClick(SearchWrapper wrapper);
}
