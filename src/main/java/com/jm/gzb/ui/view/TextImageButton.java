package com.jm.gzb.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A call-screen button: an icon over its label. Its status is 1 normal, 2 disabled, 4 pressed
 * (on).
 */
public class TextImageButton extends AppCompatTextView {

    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_DISABLED = 2;
    public static final int STATUS_PRESSED = 4;

    private int mStatus = STATUS_NORMAL;

    public TextImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        mStatus = status;
        setEnabled(status != STATUS_DISABLED);
        setSelected(status == STATUS_PRESSED);
    }

    public int getStatus() {
        return mStatus;
    }
}
