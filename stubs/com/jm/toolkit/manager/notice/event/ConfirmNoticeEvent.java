// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a notice was confirmed.
package com.jm.toolkit.manager.notice.event;

public class ConfirmNoticeEvent {

    private final String noticeId;

    public ConfirmNoticeEvent(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeId() {
        return noticeId;
    }
}
