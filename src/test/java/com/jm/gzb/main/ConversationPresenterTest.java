package com.jm.gzb.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jm.gzb.main.presenter.ConversationPresenter;
import com.jm.gzb.main.ui.IConversationView;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.conference.event.UpdateIntercomConfInfoEvent;
import com.jm.toolkit.manager.conversation.ConversationManager;
import com.jm.toolkit.manager.conversation.entity.Conversation;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.velreren.gzb.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;

/**
 * The conversation list presenter over the toolkit's conversations, with a list view as its
 * caller would implement it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationPresenterTest {

    private final ConversationManager mConversations = JMToolkit.instance().getConversationManager();
    private ConversationPresenter mPresenter;
    private boolean mRedDot;
    private int mUpdates;

    @Before
    public void setUp() {
        mPresenter = new ConversationPresenter(new IConversationView() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void onUpdateConversations() {
                mUpdates++;
            }

            @Override
            public void showNetworkErrorTips(boolean show) {
            }

            @Override
            public void setTabViewRedDotVisible(boolean visible) {
                mRedDot = visible;
            }
        });
    }

    @After
    public void tearDown() {
        mPresenter.detach();
        JMVoIPToolkit.instance().getSipCallManager().hangupCall();
        for (String id : new String[]{"1@user", "2@chatroom", "3@publicaccount"}) {
            mConversations.deleteConversation(id, null);
        }
    }

    private static Conversation conversation(String id, int unread) {
        Conversation conversation = new Conversation();
        conversation.setId(id);
        conversation.setUnread(unread);
        return conversation;
    }

    private void loadAll() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loadsConversationsWithoutPublicAccountNews() {
        mConversations.updateConversation(conversation("1@user", 0));
        mConversations.updateConversation(conversation("3@publicaccount", 2));
        mConversations.updateConversation(conversation("2@chatroom", 1));
        loadAll();

        assertEquals(2, mPresenter.getConversationCount());
        assertEquals("2@chatroom", mPresenter.getConversation(0).getId());
        assertEquals("1@user", mPresenter.getConversation(1).getId());
        assertTrue(mRedDot);
        assertTrue(mUpdates > 0);
    }

    @Test
    public void deletedConversationLeavesTheList() {
        mConversations.updateConversation(conversation("1@user", 0));
        mConversations.updateConversation(conversation("2@chatroom", 0));
        loadAll();
        mPresenter.deleteConversation("2@chatroom");
        loadAll();
        assertEquals(1, mPresenter.getConversationCount());
        assertEquals("1@user", mPresenter.getConversation(0).getId());
    }

    @Test
    public void chatRoomInTheCurrentIntercomMovesToTheTop() {
        mConversations.updateConversation(conversation("2@chatroom", 0));
        mConversations.updateConversation(conversation("1@user", 0));
        loadAll();
        SipPhoneCall call = new SipPhoneCall(1);
        call.setConfSerialNumber("S1");
        JMVoIPToolkit.instance().getSipCallManager().receiveCall(call);
        JMVoIPToolkit.instance().getSipCallManager().connectCall();
        JMToolkit.instance().postEvent(new UpdateIntercomConfInfoEvent(Collections.singletonMap("2", "S1")));
        shadowOf(getMainLooper()).idle();

        assertEquals("2@chatroom", mPresenter.getConversation(0).getId());
        assertTrue(mPresenter.getConversation(0).isJoinIntercom());
    }

    @Test
    public void movingToTheBackgroundBadgesTheListedUnreadCount() {
        AppHost host = AppHost.launch();
        // A launcher that takes badge counts, as the device's home screen would.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addReceiverIfNotPresent(launcher);
        packages.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        mConversations.updateConversation(conversation("1@user", 2));
        mConversations.updateConversation(conversation("2@chatroom", 3));
        mConversations.updateConversation(conversation("3@publicaccount", 4));
        loadAll();

        // The app goes to the background: the process lifecycle stops ~700 ms after the last activity.
        host.controller.pause().stop();
        loadAll();

        int badge = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            badge = intent.getIntExtra("badge_count", badge);
        }
        assertEquals(5, badge);
    }
}
