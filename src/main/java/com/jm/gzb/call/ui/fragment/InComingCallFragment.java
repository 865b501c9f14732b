/*
 * Drives the incoming-call screen. Once the host activity exists, it binds the views, hooks up
 * click and call-event listeners, shows the caller from the current SIP call's number info, then
 * requests audio permission. The caller's name and avatar first come from the call itself and are
 * redrawn after an asynchronous lookup by number matches a directory card, a local contact or a
 * public account. Answering keeps the screen and its ringing stops; hanging up, a hangup or
 * disconnect event, the back-to-main entry, or finding no current call finishes the host activity.
 * mCallNumber is the shared state: the lookup callback writes it and showUserInfo and
 * isDigitalNumber read it.
 */
package com.jm.gzb.call.ui.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jm.gzb.R;
import com.jm.gzb.base.GzbBaseFragment;
import com.jm.gzb.call.ui.activity.CallActivity;
import com.jm.pushtoolkit.utils.GzbAlertUtil;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.gzb.utils.glide.GlideUtils;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;
import com.jm.toolkit.manager.misc.entity.ExtendedUserInfo;
import com.velreren.gzb.bean.ShowMode;
import com.jm.toolkit.manager.organization.entity.TenementAttribute;
import com.jm.toolkit.manager.organization.entity.VCard;
import com.jm.toolkit.manager.organization.entity.VCardAttribute;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.voiptoolkit.event.CallEvents;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InComingCallFragment extends GzbBaseFragment {

    private TextView mInCallNameText;
    private ImageView mAvatarView;

    private ImageButton mAnswerBtn;
    private ImageButton mHangupBtn;
    private LinearLayout mBackToMainLayout;
    private TextView tv_call_tips;

    /**
     * Null until loadData finds a current call, then changed further by the lookup callback;
     * showUserInfo and isDigitalNumber dereference it without a null check.
     */
    private CallNumber mCallNumber;
    private LinearLayout ll_answer;

    public static InComingCallFragment newInstance() {
        InComingCallFragment fragment = new InComingCallFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.gzb_fragment_incoming_call, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While this screen is shown, the hardware volume keys adjust the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Views must be bound before setListeners attaches click handlers to them, and
        // setListeners may already finish the activity when there is no call.
        this.initViews();
        this.setListeners();

        loadData();

        requestAudioPermission();
    }

    private static final int AUDIO_CODE = 11;

    protected void initViews() {
        Log.d(TAG, "initViews");

        mInCallNameText = getViewById(getView(), R.id.callee_name);
        tv_call_tips = getViewById(getView(), R.id.tv_call_tips);
        mAvatarView     = getViewById(getView(), R.id.callee_avatar);

        mHangupBtn = getViewById(getView(), R.id.hangup_call_btn);
        mAnswerBtn = getViewById(getView(), R.id.answer_call_btn);

        mBackToMainLayout = getViewById(getView(), R.id.back_to_main);
        ll_answer = getViewById(getView(), R.id.ll_answer);

        // The back-to-main entry is hidden here, though setListeners still gives it a click
        // handler that closes the window.
        mBackToMainLayout.setVisibility(View.GONE);
    }

    protected void setListeners() {
        mHangupBtn.setOnClickListener(this);
        mAnswerBtn.setOnClickListener(this);
        mBackToMainLayout.setOnClickListener(this);
        // Registering this fragment is what lets the @Subscribe onEvent methods receive hangup and
        // disconnect events; onDestroy removes it.
        JMVoIPToolkit.instance().registerListener(this);

        // 当前没有通话时，停止响铃并关闭页面
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
            GzbAlertUtil.getInstance().stopRingAndVibrate();
            closeWindow();
        }
    }

    private void showUserInfo() {
        // Posted to the main thread because the lookup callback also calls it; the getView check
        // skips the update once the fragment's view is gone.
        runOnMainThreadSafety(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                mInCallNameText.setVisibility(View.VISIBLE);
                // Name rules in order: a resolved user name wins, else the raw number is shown
                // only when the show mode equals SHOW, else the name view is hidden. For example,
                // an empty name with SHOW mode displays the number itself.
                if (!TextUtils.isEmpty(mCallNumber.getUserName())) {
                    mInCallNameText.setText(mCallNumber.getUserName());
                } else if (mCallNumber.getShowMode().equals(ShowMode.SHOW.getName())) {
                    mInCallNameText.setText(mCallNumber.getCallNumber());
                } else {
                    mInCallNameText.setVisibility(View.GONE);
                }

                // A digits-only number not tied to a directory user gets the fixed contacts icon;
                // otherwise the avatar URL is loaded with the default user image as fallback.
                if (isDigitalNumber()) {
                    mAvatarView.setImageResource(R.drawable.ic_icon_tongxunlu);
                } else {
                    GlideUtils.loadSmallImage(getActivity(), mCallNumber.getUserAvatar(), mAvatarView, true, R.drawable.gzb_icon_default_circle_user);
                }
            }
        });
    }

    private void loadData() {
        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
            return;
        }
        mCallNumber = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall().getCallNumberExtInfo();
        mCallNumber.getUserName();
        // Clears any name carried by the call, so the first display follows the number-or-hidden
        // rule until the lookup below fills in a real name.
        mCallNumber.setUserName("");
        showUserInfo();



        // 可能是uid，可能是手机号
        String number = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall().getCallerUid();
        // When the call has no caller uid, the call's own number is used for the lookup.
        if (TextUtils.isEmpty(number)) {
            number = mCallNumber.getCallNumber();
        }
        // If the lookup fails it is only logged, so the screen keeps the first display built from
        // the call's number.
        JMToolkit.instance().getMiscDataManager().getUserInfoByNumber(number, new IJMCallback<ExtendedUserInfo, JMResult>() {
            @Override
            public void onSuccess(final ExtendedUserInfo result) {
                runOnMainThreadSafety(new Runnable() {
                    @Override
                    public void run() {
                        // The type of the extended object decides which fields are copied; for any
                        // other type nothing is copied and the redraw uses the values already set.
                        Object obj = result.getExtObject();
                        if (obj instanceof VCard) {
                            Log.d(TAG, "VCard");
                            VCard vCard = (VCard) obj;
                            mCallNumber.setUserId(vCard.getJid());
                            mCallNumber.setUserAvatar(vCard.getThumbnailAvatarUrl());
                            mCallNumber.setUserName(vCard.getName());

                            // Records which card attribute holds the number: the SIP account
                            // first, then the mobile number, else each tenement's extra
                            // attributes, storing the tenement id and attribute id of a match. The
                            // break ends the scan of one tenement's attributes only; the outer
                            // loop goes on to the next tenement.
                            if (TextUtils.equals(mCallNumber.getCallNumber(), vCard.getSipAccount())) {
                                mCallNumber.setNumberAttrId("sipAccount");
                            } else if (TextUtils.equals(mCallNumber.getCallNumber(), vCard.getMobile())) {
                                mCallNumber.setNumberAttrId("mobile");
                            } else {
                                List<TenementAttribute> tenementList = vCard.getTenementList();
                                for (TenementAttribute tenement : tenementList) {
                                    List<VCardAttribute> extAttrs = tenement.getExtAttrs();
                                    for (VCardAttribute vCardAttribute : extAttrs) {
                                        if (TextUtils.equals(vCardAttribute.getValue(), mCallNumber.getCallNumber())) {
                                            mCallNumber.setNumberTid(tenement.getTid());
                                            mCallNumber.setNumberAttrId(vCardAttribute.getId());
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (obj instanceof LocalContact) {
                            Log.d(TAG, "LocalContact");
                            LocalContact localContact = (LocalContact) obj;
                            mCallNumber.setUserId(localContact.getCid());
                            mCallNumber.setUserName(localContact.getName());
                        } else if (obj instanceof PublicAccount) {
                            Log.d(TAG, "PublicAccount");
                            PublicAccount pa = (PublicAccount) obj;
                            mCallNumber.setUserId(pa.getJid());
                            mCallNumber.setUserName(pa.getName());
                        } else {
                            Log.d(TAG, "others");
                        }

                        // Redraws with the looked-up name and avatar; isDigitalNumber now also
                        // sees the user id copied here.
                        showUserInfo();
                    }
                });
            }

            @Override
            public void onError(JMResult error) {
                Log.e(TAG, "on getUserInfoByNumber error:" + error);
            }
        });


    }

    private boolean answerCall() {
        Log.d(TAG, "answer the call");
        // Ringing stops before the answer attempt, so it stays off even when answering fails.
        GzbAlertUtil.getInstance().stopRingAndVibrate();
        // The SIP manager's result is passed back; false also shows a long toast, and onClick then
        // puts the answer controls back.
        if (JMVoIPToolkit.instance().getSipCallManager().answerCall()) {
            return true;
        } else {
            Log.e(TAG, "answer call failed");
            GzbToastUtils.show(getActivity(), R.string.answer_failed, Toast.LENGTH_LONG);
            return false;
        }
    }

    private void hangupCall() {
        Log.i(TAG, "hangupCall by user");
        GzbAlertUtil.getInstance().stopRingAndVibrate();
        // The activity is closed whether or not the reject succeeds; only a success shows the
        // short toast.
        boolean hangupSucess = JMVoIPToolkit.instance().getSipCallManager().rejectCall(0);
        if (hangupSucess) {
            GzbToastUtils.show(getActivity(), getResources().getString(R.string.hang_up_sucess), Toast.LENGTH_SHORT);
        } else {
            Log.d(TAG, "rejectCall fail, but activity finish");
        }
        // 悬浮窗处理
        closeWindow();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        JMVoIPToolkit.instance().unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.answer_call_btn) {
            // The old tip text is kept so a failed answer can restore it, while the answer row is
            // hidden and the button disabled so repeated taps cannot start another answer.
            CharSequence previousTips = tv_call_tips.getText();
            tv_call_tips.setText("连接中...");
            ll_answer.setVisibility(View.GONE);
            mAnswerBtn.setEnabled(false);
            if (!answerCall()) {
                tv_call_tips.setText(previousTips);
                ll_answer.setVisibility(View.VISIBLE);
                mAnswerBtn.setEnabled(true);
            }


        } else if (i == R.id.hangup_call_btn) {
            hangupCall();
        } else if ( i == R.id.back_to_main) {
            closeWindow();
        }
    }

    /**
     * Runs on the main thread, so a call ended from the other side or dropped also closes this
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.HangupEvent event) {
        closeWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.CallDisconnectedEvent event) {
        closeWindow();
    }

    /**
     * Back goes to the home screen and leaves the call screen in place; volume keys silence the
     * ring; the headset hook answers without the UI changes of the answer button. Returning true
     * consumes every key, handled or not.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            GzbAlertUtil.getInstance().stopRingAndVibrate();
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            answerCall();
        }
        return true;
    }

    /**
     * The null check covers calls after the fragment is detached; the cast needs the host to be a
     * CallActivity, whose floating window is hidden before it finishes.
     */
    private void closeWindow() {
        if (getActivity() != null) {
            ((CallActivity) getActivity()).hideFloatingWindow();
            getActivity().finish();
        }
    }

    private boolean isDigitalNumber() {
        boolean isDigits = false;
        if (TextUtils.isDigitsOnly(mCallNumber.getCallNumber())) {
            isDigits = !TextUtils.isEmpty(mCallNumber.getUserId()) && !mCallNumber.getUserId().contains("@localcontact") ? false : true;
        }

        return isDigits;
    }
}
