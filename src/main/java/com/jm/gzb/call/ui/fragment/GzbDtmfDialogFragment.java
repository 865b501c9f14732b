package com.jm.gzb.call.ui.fragment;

/**
 * The DTMF key pad shown over a call.
 */
public class GzbDtmfDialogFragment {

    /**
     * A key was pressed during the call with the given id (-1 for none).
     */
    public interface OnDtmfListener {
        void OnDtmf(int callId, int keyCode, int dialTone);
    }
}
