// Stand-in for the maker's server-backed messaging SDK (outside code, not served): shadow notices changed.
package com.jm.toolkit.manager.notice.event;

public class UpdateShadowNoticeEvent {
}
