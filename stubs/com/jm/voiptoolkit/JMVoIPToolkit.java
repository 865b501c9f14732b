// Stand-in for the maker's VoIP SDK (outside code, not served): its entry point. There is no SIP
// server: registering answers with a failed RegStateChangeEvent and no call ever connects.
package com.jm.voiptoolkit;

import com.jm.toolkit.ToolkitEventBus;
import com.jm.voiptoolkit.manager.SipCallManager;

public class JMVoIPToolkit {

    private static final JMVoIPToolkit INSTANCE = new JMVoIPToolkit();

    private final SipCallManager mSipCallManager = new SipCallManager();

    public static JMVoIPToolkit instance() {
        return INSTANCE;
    }

    public SipCallManager getSipCallManager() {
        return mSipCallManager;
    }

    /**
     * Shares the messaging toolkit's bus: a listener registered on both toolkits gets each event
     * once.
     */
    public void registerListener(Object listener) {
        ToolkitEventBus.get().register(listener);
    }

    public void unregisterListener(Object listener) {
        ToolkitEventBus.get().unregister(listener);
    }

    public void postEvent(Object event) {
        ToolkitEventBus.get().post(event);
    }
}
