// Stand-in for the vendor media SDK (com.dallalix.webrtc*, a renamed WebRTC build; outside code, not served):
// the video view type. nMrtcMsg only uses it as the value type of its callee maps.
package com.dallalix.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    public SurfaceViewRenderer(Context context) {
        super(context);
    }
}
