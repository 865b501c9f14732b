// Stand-in for the maker's server-backed messaging SDK (outside code, not served): its entry point.
// No server is reachable: managers keep plain local state and answer server calls with a
// "no server" error (JMResult.noServer()) through their callbacks or events.
package com.jm.toolkit;

import com.jm.toolkit.manager.JSONRPC.JSONRPCManager;
import com.jm.toolkit.manager.callback.CallbackManager;
import com.jm.toolkit.manager.calllist.CallListManager;
import com.jm.toolkit.manager.chatroom.ChatRoomManager;
import com.jm.toolkit.manager.conference.ConfManager;
import com.jm.toolkit.manager.conversation.ConversationManager;
import com.jm.toolkit.manager.cti.CtiManager;
import com.jm.toolkit.manager.file.FileManager;
import com.jm.toolkit.manager.localcontacts.LocalContactsManager;
import com.jm.toolkit.manager.login.LoginManager;
import com.jm.toolkit.manager.message.MessageManager;
import com.jm.toolkit.manager.misc.MiscDataManager;
import com.jm.toolkit.manager.notice.NoticeManager;
import com.jm.toolkit.manager.organization.OrgManager;
import com.jm.toolkit.manager.privacy.PrivacyManager;
import com.jm.toolkit.manager.publicaccount.PublicAccountManager;
import com.jm.toolkit.manager.system.SystemManager;
import com.jm.toolkit.manager.usergroup.UserGroupManager;
import com.jm.toolkit.manager.utils.UtilsManager;
import com.jm.toolkit.manager.version.VersionManager;
import com.jm.toolkit.manager.webapp.WebAppManager;

public class JMToolkit {

    private static final JMToolkit INSTANCE = new JMToolkit();

    private final SystemManager mSystemManager = new SystemManager();
    private final LoginManager mLoginManager = new LoginManager();
    private final PrivacyManager mPrivacyManager = new PrivacyManager();
    private final WebAppManager mWebAppManager = new WebAppManager();
    private final MessageManager mMessageManager = new MessageManager();
    private final JSONRPCManager mJSONRPCManager = new JSONRPCManager();
    private final ChatRoomManager mChatRoomManager = new ChatRoomManager();
    private final OrgManager mOrgManager = new OrgManager();
    private final PublicAccountManager mPublicAccountManager = new PublicAccountManager();
    private final LocalContactsManager mLocalContactsManager = new LocalContactsManager();
    private final UserGroupManager mUserGroupManager = new UserGroupManager();
    private final ConversationManager mConversationManager = new ConversationManager();
    private final MiscDataManager mMiscDataManager = new MiscDataManager();
    private final CallListManager mCallListManager = new CallListManager();
    private final CtiManager mCtiManager = new CtiManager();
    private final UtilsManager mUtilsManager = new UtilsManager();
    private final CallbackManager mCallbackManager = new CallbackManager();
    private final FileManager mFileManager = new FileManager();
    private final ConfManager mConfManager = new ConfManager();
    private final NoticeManager mNoticeManager = new NoticeManager();
    private final VersionManager mVersionManager = new VersionManager();

    public static JMToolkit instance() {
        return INSTANCE;
    }

    /**
     * The listener's @Subscribe methods receive this toolkit's events, and the VoIP toolkit's.
     */
    public void registerListener(Object listener) {
        ToolkitEventBus.get().register(listener);
    }

    public void unregisterListener(Object listener) {
        ToolkitEventBus.get().unregister(listener);
    }

    public void postEvent(Object event) {
        ToolkitEventBus.get().post(event);
    }

    public SystemManager getSystemManager() {
        return mSystemManager;
    }

    public LoginManager getLoginManager() {
        return mLoginManager;
    }

    public PrivacyManager getPrivacyManager() {
        return mPrivacyManager;
    }

    public WebAppManager getWebAppManager() {
        return mWebAppManager;
    }

    public MessageManager getMessageManager() {
        return mMessageManager;
    }

    public JSONRPCManager getJSONRPCManager() {
        return mJSONRPCManager;
    }

    public ChatRoomManager getChatRoomManager() {
        return mChatRoomManager;
    }

    public OrgManager getOrgManager() {
        return mOrgManager;
    }

    public PublicAccountManager getPublicAccountManager() {
        return mPublicAccountManager;
    }

    public LocalContactsManager getLocalContactsManager() {
        return mLocalContactsManager;
    }

    public UserGroupManager getUserGroupManager() {
        return mUserGroupManager;
    }

    public ConversationManager getConversationManager() {
        return mConversationManager;
    }

    public MiscDataManager getMiscDataManager() {
        return mMiscDataManager;
    }

    public CallListManager getCallListManager() {
        return mCallListManager;
    }

    public CtiManager getCtiManager() {
        return mCtiManager;
    }

    public UtilsManager getUtilsManager() {
        return mUtilsManager;
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public FileManager getFileManager() {
        return mFileManager;
    }

    public ConfManager getConfManager() {
        return mConfManager;
    }

    public NoticeManager getNoticeManager() {
        return mNoticeManager;
    }

    public VersionManager getVersionManager() {
        return mVersionManager;
    }
}
