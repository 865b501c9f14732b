package com.jm.gzb.search.ui.model;

import com.jm.toolkit.manager.search.entity.SearchContactResult;
import com.jm.toolkit.manager.search.entity.SearchMessageResult;
import com.jm.toolkit.manager.search.entity.SearchNodeUserResult;

/**
 * One row of a search result: an org user, a message or a contact (the first one set is shown),
 * with an optional display time.
 */
public class SearchWrapper {

    private SearchNodeUserResult.UserBean userBean;
    private SearchMessageResult searchMessageResult;
    private SearchContactResult searchContactResult;
    private String time;

    public SearchNodeUserResult.UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(SearchNodeUserResult.UserBean userBean) {
        this.userBean = userBean;
    }

    public SearchMessageResult getSearchMessageResult() {
        return searchMessageResult;
    }

    public void setSearchMessageResult(SearchMessageResult searchMessageResult) {
        this.searchMessageResult = searchMessageResult;
    }

    public SearchContactResult getSearchContactResult() {
        return searchContactResult;
    }

    public void setSearchContactResult(SearchContactResult searchContactResult) {
        this.searchContactResult = searchContactResult;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
