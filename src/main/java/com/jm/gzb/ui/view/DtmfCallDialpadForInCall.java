package com.jm.gzb.ui.view;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * The 12-key pad used during a call. A key press reports its key code and DTMF tone.
 */
public class DtmfCallDialpadForInCall extends GridLayout {

    public interface OnDialKeyListener {
        void onTrigger(int keyCode, int dialTone);
    }

    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final int[] KEY_CODES = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND};
    private static final int[] TONES = {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
            ToneGenerator.TONE_DTMF_P};

    private OnDialKeyListener mListener;

    public DtmfCallDialpadForInCall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            Button key = new Button(context);
            key.setText(LABELS[i]);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTrigger(KEY_CODES[index], TONES[index]);
                    }
                }
            });
            addView(key);
        }
    }

    public void setOnDialKeyListener(OnDialKeyListener listener) {
        mListener = listener;
    }
}
