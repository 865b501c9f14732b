// Stand-in for the vendor media SDK (com.dallalix.webrtc*, a renamed WebRTC build; outside code, not served):
// the SDK's log4j logger, here a plain log4j 1.2 logger.
package com.dallalix.webrtc.log;

import org.apache.log4j.Logger;

public class Log4jUtils {

    public static Logger getInstance() {
        return Logger.getLogger("dallalix.webrtc");
    }
}
