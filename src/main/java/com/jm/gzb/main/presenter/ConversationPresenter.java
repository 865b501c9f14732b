package com.jm.gzb.main.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jm.gzb.R;
import com.jm.gzb.base.GzbBasePresenter;
import com.jm.gzb.chatting.ui.activity.ChattingActivity;
import com.jm.gzb.data.UserConfigs;
import com.jm.gzb.main.ui.IConversationView;
import com.jm.gzb.main.ui.activity.ConversationGroupManagerActivity;
import com.jm.gzb.main.ui.model.UpdateConversationGroupEvent;
import com.jm.gzb.system.GzbApplication;
import com.jm.gzb.utils.DeviceIdUtil;
import com.jm.pushtoolkit.utils.GzbAlertUtil;
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.conference.event.UpdateIntercomConfInfoEvent;
import com.jm.toolkit.manager.conversation.entity.Conversation;
import com.jm.toolkit.manager.conversation.event.DeleteConversationEvent;
import com.jm.toolkit.manager.conversation.event.UpdateConversationEvent;
import com.jm.toolkit.manager.login.event.ConnectionEvent;
import com.jm.toolkit.manager.message.event.ReceiveMessageEvent;
import com.jm.toolkit.manager.notice.entity.ShadowNotice;
import com.jm.toolkit.manager.notice.event.CreateShadowNoticeEvent;
import com.jm.toolkit.manager.notice.event.DeleteShadowNoticeEvent;
import com.jm.toolkit.manager.notice.event.UpdateShadowNoticeEvent;
import com.jm.toolkit.manager.privacy.entity.NewPackStrategy;
import com.jm.toolkit.manager.privacy.entity.NewSetPacketStrategyResponse;
import com.jm.toolkit.manager.privacy.entity.PacketStrategy;
import com.jm.toolkit.manager.privacy.entity.SetPacketStrategyResponse;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallState;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.event.CallEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
public class ConversationPresenter extends GzbBasePresenter<IConversationView> implements LifecycleObserver {

    private static String TAG = ConversationPresenter.class.getSimpleName();
    private HashMap<String, Conversation> mConversationMap = new HashMap<>();
    private List<String> mConversationIds = new ArrayList<>();
    private List<String> mBackupsConversationIds = new ArrayList<>();
    private LoadConversationTask mLoadTask;
    private ShowNetErrorTipsTask showNetErrorTipsTask;
    private Map<String, String> mIntercomMap = new ConcurrentHashMap<>();
    private boolean isRunOnForeground;
    private Map<String, List<ShadowNotice>> shadowNoticesMap = new HashMap<>();
    private String mMyJid;
    private long mNewMessageNotifyTimestamp;
    private boolean showNewsItem = true;
    // 销毁consersation presenter时候取消注册接收广播
    private HeadSetReceiver mReceiver;
    private boolean hasWiredHeadset;

    public ConversationPresenter(IConversationView view) {
        super(view);
        JMToolkit.instance().registerListener(this);
        JMVoIPToolkit.instance().registerListener(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        mMyJid = JMToolkit.instance().getSystemManager().getMyJid();
        hasWiredHeadset = hasWiredHeadset();

        if (getAttachView() != null && getAttachView().getContext() != null) {
            mReceiver = new HeadSetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            getAttachView().getContext().registerReceiver(mReceiver, intentFilter);
            showNewsItem = getAttachView().getContext().getResources().getBoolean(
                    R.bool.config_show_news_in_recent_chats);
        }
    }

    @Override
    public void detach() {
        if (getAttachView() != null && getAttachView().getContext() != null) {
            getAttachView().getContext().unregisterReceiver(mReceiver);
        }
        super.detach();

        JMToolkit.instance().unregisterListener(this);
        JMVoIPToolkit.instance().unregisterListener(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    public void loadConversations() {
        JMToolkit.instance().getConversationManager().getAllConversations(new IJMCallback<List<Conversation>, JMResult>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getAttachView() != null) {
                            mConversationIds = new ArrayList<>();
                            mBackupsConversationIds.clear();
                            mConversationMap.clear();
                            ArrayList<Conversation> groupingConversationList = new ArrayList<>();
                            for (Conversation item : conversations) {
                                if (item != null && item.isGrouping()) {
                                    groupingConversationList.add(item);
                                }
                                int type = JMToolkit.instance().getSystemManager().getJidType(item.getId());
                                if (showNewsItem || TextUtils.isEmpty(item.getId()) || item.getId().contains("systemnotify") || type != 2) {
                                    mBackupsConversationIds.add(item.getId());
                                    mConversationIds.add(item.getId());
                                    mConversationMap.put(item.getId(), item);
                                }
                            }

                            UpdateConversationGroupEvent updateConversationGroupEvent = new UpdateConversationGroupEvent();
                            updateConversationGroupEvent.setConversations(groupingConversationList);
                            EventBus.getDefault().post(updateConversationGroupEvent);

                            matchIntercomInfo();
                            getAttachView().onUpdateConversations();
                            checkTabRedDotVisible();
                        }
                    }
                });
            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "loadConversations error:" + result);
            }
        });
    }

    public void deleteConversation(String id) {
        JMToolkit.instance().getConversationManager().deleteConversation(id, new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "deleteConversation error:" + result);
            }
        });
    }

    public void setConversationTop(final String id) {
        final long l = System.currentTimeMillis();
        JMToolkit.instance().getConversationManager().setConversationTop(id, new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {
                Log.d(TAG, "cross time -->" + (System.currentTimeMillis() - l));
            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "setConversationTop error:" + result);
            }
        });
    }

    public void cancelConversationTop(String id) {
        JMToolkit.instance().getConversationManager().cancelConversationTop(id, new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "cancelConversationTop error:" + result);
            }
        });
    }

    public void topConversationGrouping(String groupId) {
        JMToolkit.instance().getConversationManager().topConversationGrouping(groupId, new IJMCallback<JMResult, JMResult>() {
            @Override
            public void onSuccess(JMResult result) {
            }

            @Override
            public void onError(JMResult result) {
            }
        });
    }

    public void untopConversationGrouping(String groupId) {
        JMToolkit.instance().getConversationManager().untopConversationGrouping(groupId, new IJMCallback<JMResult, JMResult>() {
            @Override
            public void onSuccess(JMResult result) {
            }

            @Override
            public void onError(JMResult result) {
            }
        });
    }

    public void changeMessageDisturb(String session, boolean flag) {
        JMToolkit.instance().getPrivacyManager().setDNDConfig(session, flag, new IJMCallback<Void, JMResult>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onError(JMResult result) {
                if (getAttachView() == null) {
                    return;
                }
                Log.e(TAG, "设置失败");
            }
        });
    }

    public void moveToConversationGroup(String conversationId) {
        if (getAttachView() == null) {
            return;
        }
        Context context = getAttachView().getContext();
        if (context != null) {
            ConversationGroupManagerActivity.startActivity(context, conversationId, "", R.string.main_move_in_group);
        }
    }

    public void modifyConversationGroupName(String groupId, String name) {
        JMToolkit.instance().getConversationManager().renameConversationGrouping(groupId, name, new IJMCallback<JMResult, JMResult>() {
            @Override
            public void onSuccess(JMResult result) {

            }

            @Override
            public void onError(JMResult result) {

            }
        });
    }

    public void deleteConversationGroup(String groupId) {
        JMToolkit.instance().getConversationManager().deleteConversationGrouping(groupId, new IJMCallback<JMResult, JMResult>() {
            @Override
            public void onSuccess(JMResult result) {

            }

            @Override
            public void onError(JMResult result) {

            }
        });
    }

    public int getConversationCount() {
        return mConversationIds.size();
    }

    public void getAllShadowNotices() {
        JMToolkit.instance().getNoticeManager().getAllShadowNotices(new IJMCallback<List<ShadowNotice>, JMResult>() {
            @Override
            public void onSuccess(final List<ShadowNotice> shadowNotices) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shadowNoticesMap.clear();
                        if (shadowNotices != null && !shadowNotices.isEmpty()) {
                            for (ShadowNotice notice : shadowNotices) {
                                List<ShadowNotice> shadowNoticeList = shadowNoticesMap.get(notice.getSession());
                                if (shadowNoticeList == null) {
                                    shadowNoticeList = new ArrayList<>();
                                    shadowNoticesMap.put(notice.getSession(), shadowNoticeList);
                                }
                                shadowNoticeList.add(notice);
                            }
                        }
                        if (getAttachView() != null) {
                            getAttachView().onUpdateConversations();
                        }
                    }
                });
            }

            @Override
            public void onError(JMResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shadowNoticesMap.clear();
                        if (getAttachView() != null) {
                            getAttachView().onUpdateConversations();
                        }
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateShadowNoticeEvent event) {
        Log.d(TAG, "CreateShadowNoticeEvent");
        getAllShadowNotices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShadowNoticeEvent event) {
        Log.d(TAG, "UpdateShadowNoticeEvent");
        getAllShadowNotices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteShadowNoticeEvent event) {
        Log.d(TAG, "DeleteShadowNoticeEvent");
        getAllShadowNotices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReceiveMessageEvent event) {
        if (getAttachView() == null || !GzbApplication.isUsingPlatformPush()) {
            return;
        }

        if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() != null || !isRunOnForeground) {
            return;
        }

        //当前界面不是聊天界面并且不是自己发的消息才进行提示音的播放
        if (TextUtils.equals(event.getBaseMessage().getSender(), mMyJid)) {
            return;
        }

        Conversation conversation = mConversationMap.get(event.getBaseMessage().getSession());
        boolean isRemind = conversation != null && conversation.isDisabledRemind();

        long deltaTime = System.currentTimeMillis() - mNewMessageNotifyTimestamp;
        if (deltaTime < 3000) {
            return;
        }

        //如果消息免打扰，App没有被@，新消息则不提示音
        if (!event.getBaseMessage().isAtAll()
                && !event.getBaseMessage().getAtUserIds().contains(mMyJid)
                && isRemind) {
            return;
        }

        if (!TextUtils.equals(event.getBaseMessage().getSession(), ChattingActivity.currentSession())
                && UserConfigs.getNewMsgHasSound(getAttachView().getContext())) {
            GzbAlertUtil.playNewMsgRingtone(getAttachView().getContext());
            mNewMessageNotifyTimestamp = System.currentTimeMillis();
        }

        if (UserConfigs.getNewMsgHasVibrate(getAttachView().getContext())) {
            GzbAlertUtil.playNewMsgVibrate(getAttachView().getContext());
            mNewMessageNotifyTimestamp = System.currentTimeMillis();
        }
    }

    public Conversation getConversation(int position) {
        String conversationId = mConversationIds.get(position);
        return mConversationMap.get(conversationId);
    }

    public List<ShadowNotice> getShadowNotices(String session) {
        return shadowNoticesMap.get(session);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        isRunOnForeground = true;
        if (getAttachView() != null) {
            getAttachView().showNetworkErrorTips(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        isRunOnForeground = false;
        if (getAttachView() == null || getAttachView().getContext() == null) {
            return;
        }

        int count = 0;
        for (Conversation conversation : mConversationMap.values()) {
            int unread = conversation.getUnread();
            count += unread;
        }
        final int badgeBase = count;
        final Context context = getAttachView().getContext();
        Log.i(TAG, "onMoveToBackground unreadCount:" + count);
        final NewPackStrategy newPackStrategy = new NewPackStrategy();
        newPackStrategy.setDeviceId(DeviceIdUtil.getDeviceId(getAttachView().getContext()));
        NewPackStrategy.Common common = new NewPackStrategy.Common();
        common.setEnabled(true);
        common.setActive(true);
        common.setBadgeBase(badgeBase);
        common.setShowMsgDigest(true);
        newPackStrategy.setCommon(common);
        JMToolkit.instance().getPrivacyManager().setPushStrategy(newPackStrategy, new IJMCallback<NewSetPacketStrategyResponse, JMResult>() {
            @Override
            public void onSuccess(NewSetPacketStrategyResponse newSetPacketStrategyResponse) {
                Log.i(TAG, "setPushStrategy success");
            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "setPushStrategy failed:" + result);
                //兼容老的未读数更新的方式
                setUnReadProtocol(context, badgeBase);
            }
        });
        if (!Build.MANUFACTURER.equalsIgnoreCase("XIAOMI")) {
            if (getAttachView() != null) {
                ShortcutBadger.applyCount(getAttachView().getContext(), count);
            }
        }
    }

    private void setUnReadProtocol(Context context, int count) {
        PacketStrategy packetStrategy = new PacketStrategy();
        packetStrategy.setDeviceToken(DeviceIdUtil.getDeviceId(context));
        packetStrategy.setBadeBase(count);
        packetStrategy.setRefreshToken(false);// 是否刷新服务器的设备Token
        packetStrategy.setShowMsgDigest(UserConfigs.getShowMsgDigest(context));
        packetStrategy.setStrategyType("gzbPush");
        JMToolkit.instance().getPrivacyManager().setPacketStrategy(packetStrategy, new IJMCallback<SetPacketStrategyResponse, JMResult>() {
            @Override
            public void onSuccess(SetPacketStrategyResponse setPacketStrategyResponse) {
                Log.i(TAG, "setPacketStrategy success");
            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "setPacketStrategy failed:" + result);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateConversationEvent event) {
        if (mLoadTask == null) {
            mLoadTask = new LoadConversationTask();
            runOnUiThreadDelayed(mLoadTask, 500);
        }
        EventBus.getDefault().post(new UnReadCountEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateIntercomConfInfoEvent event) {
        if (event != null && event.getChatRoomIds() != null
                && !event.getChatRoomIds().isEmpty()) {
            Log.d(TAG, "UpdateIntercomConfInfoEvent");
            mIntercomMap = event.getChatRoomIds();
            matchIntercomInfo();
            if (getAttachView() != null) {
                getAttachView().onUpdateConversations();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.CallConnectedEvent event) {
        Log.d(TAG, "CallConnectedEvent");
        if (!TextUtils.isEmpty(event.getConfSerialNumber())) {
            matchIntercomInfo();
            if (getAttachView() != null) {
                getAttachView().onUpdateConversations();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallEvents.CallDisconnectedEvent event) {
        Log.d(TAG, "CallDisconnectedEvent");
        matchIntercomInfo();
        if (getAttachView() != null) {
            getAttachView().onUpdateConversations();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        Log.i(TAG, "receive connection event:" + event.getCode());

        if (getAttachView() != null) {
            if (event.getCode() == JMErrorCode.LOGIN_SUCCESS) {
                getAttachView().showNetworkErrorTips(false);
            } else if (event.getCode() != JMErrorCode.LOGIN_ERR_OFFLINE_MODE && showNetErrorTipsTask == null) {
                showNetErrorTipsTask = new ShowNetErrorTipsTask();
                runOnUiThreadDelayed(showNetErrorTipsTask, 5000);
            }
        }

    }

    private class ShowNetErrorTipsTask implements Runnable {
        @Override
        public void run() {
            IConversationView view = getAttachView();
            boolean connected = JMToolkit.instance().getLoginManager().isConnected();
            if (view != null && !connected) {
                view.showNetworkErrorTips(true);
            }
            showNetErrorTipsTask = null;
        }
    }

    /**
     * 根据mIntercomMap标记正在对讲的会话，并将其移到会话列表最前面
     */
    private void matchIntercomInfo() {
        Log.d(TAG, "setAllJoinIntercuoom(false)");
        Collections.copy(mConversationIds, mBackupsConversationIds);
        for (Conversation conversation : mConversationMap.values()) {
            conversation.setJoinIntercom(false);
        }

        SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
        if (mIntercomMap == null || mIntercomMap.keySet().size() == 0 || call == null
                || TextUtils.isEmpty(call.getConfSerialNumber())) {
            // 如果不是在对讲中就直接return
            return;
        }

        for (String id : mIntercomMap.keySet()) {
            String serialNumber = mIntercomMap.get(id);
            id = JMToolkit.instance().getSystemManager().makeFullJid(id, 1);
            Conversation conversation = mConversationMap.get(id);
            if (conversation != null && TextUtils.equals(call.getConfSerialNumber(), serialNumber)
                    && call.getCallState() == CallState.CONFIRMED) {
                conversation.setJoinIntercom(true);
                Log.d(TAG, "chatRoomId-->" + id + "--setJoinIntercuoom(true)");
                if (mConversationIds.remove(conversation.getId())) {
                    mConversationIds.add(0, conversation.getId());
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteConversationEvent event) {
        if (event.getDelSessions() != null && !event.getDelSessions().isEmpty()) {
            if (mLoadTask == null) {
                mLoadTask = new LoadConversationTask();
                runOnUiThreadDelayed(mLoadTask, 500);
            }
        }
    }

    private void checkTabRedDotVisible() {
        int count = 0;
        for (Conversation item : mConversationMap.values()) {
            count += item.getUnread();
        }

        if (getAttachView() != null) {
            if (count > 0) {
                getAttachView().setTabViewRedDotVisible(true);
            } else {
                getAttachView().setTabViewRedDotVisible(false);
            }
        }
    }

    public class HeadSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                defaultAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        hasWiredHeadset = false;
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        hasWiredHeadset = true;
                    }
                }

                if (mConversationIds.size() > 0) {
                    //只有正在对讲中，监听的头戴耳机
                    String id = mConversationIds.get(0);
                    Conversation conversation = mConversationMap.get(id);
                    if (conversation.isJoinIntercom()) {
                        if (hasWiredHeadset) {
                            JMVoIPToolkit.instance().getSipCallManager().setSpeakerMode(false);
                        } else {
                            JMVoIPToolkit.instance().getSipCallManager().setSpeakerMode(true);
                        }
                    }
                }
            }
        }
    }

    private boolean hasWiredHeadset() {
        if (getAttachView() == null) {
            return false;
        }
        AudioManager manager = (AudioManager) getAttachView().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return manager.isWiredHeadsetOn();
        } else {
            // 可以通过AudioDevice判断是否存在有线头戴耳机
            AudioDeviceInfo[] adis = manager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo adi : adis) {
                int type = adi.getType();
                // 3为有线带麦耳机，4为没有麦的有线耳机
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    com.jiahe.gzb.logger.Log.d(TAG, "hasWiredHeadset: found wired headset");
                    return true;
                } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    com.jiahe.gzb.logger.Log.d(TAG, "hasWiredHeadset: found USB audio device");
                    return true;
                }
            }
        }
        return false;
    }

    class LoadConversationTask implements Runnable {
        @Override
        public void run() {
            mLoadTask = null;
            loadConversations();
        }
    }

    public class UnReadCountEvent {
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
