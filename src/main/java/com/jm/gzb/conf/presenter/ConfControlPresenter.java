package com.jm.gzb.conf.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.jm.gbox.ui.TVScreenCodeActivity;
import com.jm.gzb.base.GzbBasePresenter;
import com.jm.gzb.chatting.ui.activity.ChattingActivity;
import com.jm.gzb.select.utils.SelectUtils;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.conference.ConfManager;
import com.jm.toolkit.manager.conference.entity.Conference;
import com.jm.toolkit.manager.conference.entity.Participator;
import com.jm.voiptoolkit.JMVoIPToolkit;

/**
 * Controls one conference from its screen: members' devices, mute, video, removal, chairman
 * hand-over, and the end of the conference. Each request goes to the conference server.
 */
public class ConfControlPresenter extends GzbBasePresenter<Activity> {

    private final String mSerialNumber;
    private Conference mConference = new Conference();
    private String mChairmanJid;

    public ConfControlPresenter(Activity view, String serialNumber) {
        super(view);
        mSerialNumber = serialNumber;
    }

    public Conference getConference() {
        return mConference;
    }

    public void setConference(Conference conference, String chairmanJid) {
        mConference = conference;
        mChairmanJid = chairmanJid;
    }

    public String getMyJid() {
        return JMToolkit.instance().getSystemManager().getMyJid();
    }

    public boolean isChairman() {
        return TextUtils.equals(mChairmanJid, getMyJid());
    }

    public Participator getMyParticipator() {
        for (Participator participator : mConference.getParticipators()) {
            if (TextUtils.equals(participator.getJid(), getMyJid())) {
                return participator;
            }
        }
        return null;
    }

    /**
     * The SSRC of the participant's audio (or video) stream; 0 while none is known.
     */
    public long getParticipatorSsrc(Participator participator, boolean video) {
        return 0;
    }

    public void switchToSipCall(Participator participator) {
        modifyParticipatorNumber(participator, participator.getSipAccount());
    }

    public void switchToGsmCall(Participator participator) {
        modifyParticipatorNumber(participator, participator.getMobile());
    }

    public void modifyParticipatorNumber(Participator participator, String number) {
        conf().modifyParticipatorNumber(mSerialNumber, participator.getJid(), number, logError("modifyParticipatorNumber"));
    }

    public void setMainVideo(Participator participator) {
        conf().setMainVideo(mSerialNumber, participator == null ? null : participator.getJid(), logError("setMainVideo"));
    }

    public void muteParticipator(Participator participator, boolean mute) {
        conf().muteParticipator(mSerialNumber, participator.getJid(), mute, logError("muteParticipator"));
    }

    public void muteAll() {
        conf().muteParticipator(mSerialNumber, null, true, logError("muteAll"));
    }

    public void unMuteAll() {
        conf().muteParticipator(mSerialNumber, null, false, logError("unMuteAll"));
    }

    public void removeParticipator(Participator participator) {
        conf().removeParticipator(mSerialNumber, participator.getJid(), logError("removeParticipator"));
    }

    public void hangupParticipator(Participator participator) {
        conf().hangupParticipator(mSerialNumber, participator.getJid(), logError("hangupParticipator"));
    }

    public void transferPrivilege(Participator participator) {
        conf().transferPrivilege(mSerialNumber, participator.getJid(), logError("transferPrivilege"));
    }

    public void finishConf() {
        conf().finishConference(mSerialNumber, logError("finishConf"));
    }

    /**
     * Hangs up my own call in the conference.
     */
    public void hangUp() {
        JMVoIPToolkit.instance().getSipCallManager().hangupCall();
    }

    public void selectParticipator() {
        if (getAttachView() != null) {
            SelectUtils.showCreateMeeting(getAttachView(), null);
        }
    }

    public void toTVScreenCodeActivity() {
        if (getAttachView() != null) {
            TVScreenCodeActivity.startActivity(getAttachView(), true, mSerialNumber);
        }
    }

    public void onClickChatRoom() {
        if (getAttachView() != null && !TextUtils.isEmpty(mConference.getChatRoomId())) {
            ChattingActivity.startActivity(getAttachView(), mConference.getChatRoomId());
        }
    }

    /**
     * Closes the menu without acting.
     */
    public void close() {
    }

    public void closeWindow() {
        if (getAttachView() != null) {
            getAttachView().finish();
        }
    }

    private static ConfManager conf() {
        return JMToolkit.instance().getConfManager();
    }

    private IJMCallback<Void, JMResult> logError(final String action) {
        return new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onError(JMResult error) {
                Log.e(TAG, action + " failed:" + error);
            }
        };
    }
}
