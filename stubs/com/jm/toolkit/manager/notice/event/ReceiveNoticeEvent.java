// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a notice arrived.
package com.jm.toolkit.manager.notice.event;

import com.jm.toolkit.manager.notice.entity.Notice;

public class ReceiveNoticeEvent {

    private final Notice notice;

    public ReceiveNoticeEvent(Notice notice) {
        this.notice = notice;
    }

    public Notice getNotice() {
        return notice;
    }
}
