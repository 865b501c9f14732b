// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc.renderer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** A SurfaceView that video is rendered into; without GL it stays as the view draws it. */
public class SurfaceViewRenderer extends SurfaceView {
    private boolean adjustLayout = true;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the last rendered frame; nothing is rendered here. */
    public void clearImage() {
    }

    /** Whether the view sizes itself to the video's aspect ratio. */
    public void setAdjustLayout(boolean adjustLayout) {
        this.adjustLayout = adjustLayout;
    }
}
