package com.jm.gzb.call.presenter;

import android.media.projection.MediaProjection;

import com.jm.gzb.base.GzbBasePresenter;
import com.jm.gzb.call.ui.ICallView;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.SipPhoneCall;

/**
 * Records the current call's screen through the call's recorder.
 */
public class CallPresenter extends GzbBasePresenter<ICallView> {

    public CallPresenter(ICallView view) {
        super(view);
    }

    public void startRecordScreen(MediaProjection projection) {
        SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
        if (call != null) {
            call.getRecorder().start(projection);
        }
    }

    public void stopRecord() {
        SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
        if (call != null) {
            call.getRecorder().stop();
        }
    }
}
