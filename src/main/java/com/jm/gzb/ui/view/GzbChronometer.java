package com.jm.gzb.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A chronometer that can start from a time already elapsed.
 */
public class GzbChronometer extends Chronometer {

    public GzbChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the chronometer show the given milliseconds as already elapsed.
     */
    public void setMsElapsed(long elapsed) {
        setBase(SystemClock.elapsedRealtime() - elapsed);
    }
}
