// Stand-in for the maker's server-backed messaging SDK (outside code, not served): notices changed.
package com.jm.toolkit.manager.notice.event;

import com.jm.toolkit.manager.notice.entity.Notice;

import java.util.List;

public class UpdateNoticeEvent {

    private final List<Notice> notices;

    public UpdateNoticeEvent(List<Notice> notices) {
        this.notices = notices;
    }

    public List<Notice> getNotices() {
        return notices;
    }
}
