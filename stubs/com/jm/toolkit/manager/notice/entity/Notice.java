// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a notice that must be
// confirmed.
package com.jm.toolkit.manager.notice.entity;

public class Notice {

    private String noticeId;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
