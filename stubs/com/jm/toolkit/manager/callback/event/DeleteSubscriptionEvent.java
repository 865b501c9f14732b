// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a subscription was
// removed; connect tells whether the device is still connected.
package com.jm.toolkit.manager.callback.event;

import com.jm.toolkit.manager.callback.entity.SubscriptionEvent;

public class DeleteSubscriptionEvent {

    private final SubscriptionEvent event;
    private final boolean connect;

    public DeleteSubscriptionEvent(SubscriptionEvent event, boolean connect) {
        this.event = event;
        this.connect = connect;
    }

    public SubscriptionEvent getEvent() {
        return event;
    }

    public boolean isConnect() {
        return connect;
    }
}
