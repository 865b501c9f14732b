// Stand-in for the maker's server-backed messaging and VoIP SDKs (outside code, not served): the
// event bus both toolkits deliver their events on.
package com.jm.toolkit;

import org.greenrobot.eventbus.EventBus;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One bus object serves both toolkits, so a subscriber may be registered through each of them.
 * Registrations are counted per subscriber: it stays subscribed until it has been unregistered as
 * many times as it was registered.
 */
public class ToolkitEventBus {

    private static final ToolkitEventBus INSTANCE = new ToolkitEventBus();

    private final EventBus mBus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    private final Map<Object, Integer> mCounts = new IdentityHashMap<>();

    public static ToolkitEventBus get() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        Integer count = mCounts.get(subscriber);
        if (count == null) {
            mBus.register(subscriber);
            count = 0;
        }
        mCounts.put(subscriber, count + 1);
    }

    public synchronized void unregister(Object subscriber) {
        Integer count = mCounts.get(subscriber);
        if (count == null) {
            return;
        }
        if (count <= 1) {
            mCounts.remove(subscriber);
            mBus.unregister(subscriber);
        } else {
            mCounts.put(subscriber, count - 1);
        }
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
