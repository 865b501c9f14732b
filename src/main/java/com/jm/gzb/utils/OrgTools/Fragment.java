/*
 * Binds targets (views or caller-supplied wrappers) to jids and fills them with entity data once
 * it is known. A fit request registers a container in jobMap under its jid. It then fits the
 * container from the shared mInfo cache, or asks the JMToolkit manager chosen by getJidType for
 * the entity. Every callback result and every subscribed update event reaches the maps on the main
 * thread, is stored in mInfo under its id, and is passed to fit on each container registered for
 * that id. Call release to stop receiving events and drop all registrations.
 */
package com.jm.gzb.utils.OrgTools;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.jm.gzb.R;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.chatroom.entity.ChatRoom;
import com.jm.toolkit.manager.chatroom.event.CreateChatRoomEvent;
import com.jm.toolkit.manager.chatroom.event.UpdateChatRoomEvent;
import com.jm.toolkit.manager.conversation.entity.ConversationGrouping;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;
import com.jm.toolkit.manager.organization.entity.SimpleVCard;
import com.jm.toolkit.manager.organization.entity.VCard;
import com.jm.toolkit.manager.organization.event.UpdateSimpleVCardEvent;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;
import com.jm.toolkit.manager.publicaccount.event.UpdatePublicAccountEvent;
import com.jm.toolkit.manager.usergroup.entity.UserGroup;
import com.jm.toolkit.manager.usergroup.event.UpdateUserGroupEvent;
import com.jm.toolkit.manager.webapp.entity.WebAppInfo;
import com.jm.toolkit.manager.webapp.event.UpdateWebAppEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Fragment {
    private Handler mMainHandler;
    /**
     * Containers bound to each jid. Keys are only added; the entries leave only through release,
     * while individual containers are taken out of their lists when rebound.
     */
    private Map<String, List<IContainer>> jobMap;
    /**
     * Maps a container's hashCode, as a string, to the jid it was last added under, so a rebound
     * container can be pulled out of its old list.
     */
    private Map<String, String> referenceMap;
    /**
     * Shared cache owned by CompositeInfoController, not copied per Fragment, so an entity fetched
     * here is visible to every other Fragment.
     */
    private Map<String, Object> mInfo;
    private String TAG = "FragmentTAG";

    public Fragment(Handler handler, Map<String, Object> info){
        this.jobMap = new HashMap<>();
        this.referenceMap = new HashMap<>();
        this.mMainHandler = handler;
        this.mInfo = info;
        // From here until release, this object receives the toolkit's update events through its
        // @Subscribe methods.
        JMToolkit.instance().registerListener(this);
    }

    public void release(){
        JMToolkit.instance().unregisterListener(this);
        jobMap.clear();
        referenceMap.clear();
    }

    /**
     * All handlers run on the main thread (ThreadMode.MAIN), the same thread the fit methods and
     * the posted callbacks use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateSimpleVCardEvent ev){
        SimpleVCard simpleVCard = ev.getSimpleVCard();
        processVCard(simpleVCard);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateChatRoomEvent ev){
        if (ev != null && ev.getRoom() != null){
            ChatRoom room = ev.getRoom();
            processChatRoom(room);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateChatRoomEvent ev){
        if (ev.getRoom() != null){
            JMToolkit.instance().getChatRoomManager().getChatRoomById(ev.getRoom().getId(), chatRoomCallback);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatePublicAccountEvent ev){
        PublicAccount account = ev.getAccount();
        processPublicAccount(account);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateWebAppEvent ev){
        List<WebAppInfo> infos = ev.getAppInfos();
        for (WebAppInfo info : infos){
            processWebAppInfo(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUserGroupEvent ev){
        UserGroup group = ev.getGroup();
        processUserGroup(group);
    }

    /**
     * Resolves the jid type, registers a TargetContainer for the view and target, and then fits it
     * from cache or starts a fetch.
     */
    public void fitView(final String jid, final View view, TargetValue targetValue){
        int type = JMToolkit.instance().getSystemManager().getJidType(jid);
        // An unknown type (-1) is kept only for CONVERSATION_GROUPING_NAME, which is forced to 11.
        // A jid typed -1 with that target therefore ends at getConversationGrouping, while any
        // other target returns here before the view is tagged.
        if (type == -1){
            switch (targetValue){
                case CONVERSATION_GROUPING_NAME:
                    type = 11;
                    break;
            }
            if (type == -1){
                return;
            }
        }
        // The jid's list is created before the target is checked, so a jid can get an empty entry
        // even when no container is added.
        List<IContainer> containers = jobMap.get(jid);
        if (containers == null){
            containers = new ArrayList<>();
            jobMap.put(jid, containers);
        }
        // Stores on the view, under composite_info_tag_id, the jid it is now bound to.
        view.setTag(R.id.composite_info_tag_id, jid);
        IContainer currentContainer = null;
        if (targetValue != null){
            currentContainer = new TargetContainer(mMainHandler, targetValue, view);
        }
        // Reached only when targetValue is null; the view is already tagged, but nothing is
        // registered or fitted.
        if (currentContainer == null){
            return;
        }
        // If a container with the same hashCode was registered under a jid, it is removed from
        // that jid's list, and the removal uses equals. For example, hash 42 mapped to jid A and
        // now bound to B is removed from A's list, added to B's list, and 42 is remapped to B.
        String oldJid = referenceMap.get(String.valueOf(currentContainer.hashCode()));
        if (!TextUtils.isEmpty(oldJid)){
            List<IContainer> oldContainers = jobMap.get(oldJid);
            if (oldContainers != null){
                oldContainers.remove(currentContainer);
            }
        }
        // A container equal to one already in the list is not added twice, and its reference entry
        // is then left unchanged.
        if (!containers.contains(currentContainer)) {
            referenceMap.put(String.valueOf(currentContainer.hashCode()), jid);
            containers.add(currentContainer);
        }
        // Null means nothing for this jid is in the shared cache yet.
        Object result = mInfo.get(jid);
        switch (type){
            case 0:
            case 5:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getOrgManager().getSimpleVCard(jid, simpleVCardCallback);
                }
                break;
            case 1:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getChatRoomManager().getChatRoomById(jid, chatRoomCallback);
                }
                break;
            case 2:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getPublicAccountManager().getPublicAccountInfo(jid, publicAccountCallback);
                }
                break;
            // For types 7 and 10 the container is fitted at once even with no cached data. It
            // first gets null and is fitted again when the fetch result is processed.
            case 7:
                currentContainer.fit(jid, result);
                if (result == null){
                    JMToolkit.instance().getLocalContactsManager().getLocalContactById(jid, localContactCallback);
                }
                break;
            case 10:
                currentContainer.fit(jid, result);
                if (result == null){
                    JMToolkit.instance().getOrgManager().getVCard(jid, true, vardCallback);
                }
                break;
            case 3:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getWebAppManager().getWebAppInfo(jid, webAppInfoCallback);
                }
                break;
            case 8:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getUserGroupManager().getUserGroupById(jid, userGroupCallback);
                }
                break;
            // Type 11 skips the cache and always requests the grouping; the callback then caches
            // it and fits the containers.
            case 11:
                JMToolkit.instance().getConversationManager().getConversationGrouping(jid, conversationGroupingJMResultIJMCallback);
                break;
        }
    }

    /**
     * Follows the same flow as fitView for a wrapper. Here any unknown type becomes 11, and every
     * type fits only from a non-null cached value.
     */
    public <T> void fitWrapper(final String jid, T wrapper, IFitWrapperListener<T> listener){
        int type = JMToolkit.instance().getSystemManager().getJidType(jid);
        if (type == -1){
            type = 11;
        }
        // A new WrapperContainer is built on each call. Whether it matches an earlier entry in the
        // list or in referenceMap depends on its equals and hashCode.
        IContainer currentContainer = new WrapperContainer<>(listener, wrapper);
        List<IContainer> containers = jobMap.get(jid);
        if (containers == null){
            containers = new ArrayList<>();
            jobMap.put(jid, containers);
        }
        String oldJid = referenceMap.get(String.valueOf(currentContainer.hashCode()));
        if (!TextUtils.isEmpty(oldJid)){
            List<IContainer> oldContainers = jobMap.get(oldJid);
            if (oldContainers != null){
                oldContainers.remove(currentContainer);
            }
        }
        if (!containers.contains(currentContainer)){
            referenceMap.put(String.valueOf(currentContainer.hashCode()), jid);
            containers.add(currentContainer);
        }
        Object result = mInfo.get(jid);
        switch (type){
            case 0:
            case 5:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getOrgManager().getSimpleVCard(jid, simpleVCardCallback);
                }
                break;
            case 1:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getChatRoomManager().getChatRoomById(jid, chatRoomCallback);
                }
                break;
            case 2:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getPublicAccountManager().getPublicAccountInfo(jid, publicAccountCallback);
                }
                break;
            case 7:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getLocalContactsManager().getLocalContactById(jid, localContactCallback);
                }
                break;
            case 10:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getOrgManager().getVCard(jid, true, vardCallback);
                }
                break;
            case 3:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getWebAppManager().getWebAppInfo(jid, webAppInfoCallback);
                }
                break;
            case 8:
                if (result != null){
                    currentContainer.fit(jid, result);
                } else {
                    JMToolkit.instance().getUserGroupManager().getUserGroupById(jid, userGroupCallback);
                }
                break;
            case 11:
                JMToolkit.instance().getConversationManager().getConversationGrouping(jid, conversationGroupingJMResultIJMCallback);
                break;
        }
    }

    /**
     * Each success is posted to the main handler, so the maps change on the main thread whatever
     * thread the toolkit calls back on. onError does nothing, so containers keep what they last
     * received.
     */
    private IJMCallback<SimpleVCard, JMResult> simpleVCardCallback = new IJMCallback<SimpleVCard, JMResult>(){
        @Override
        public void onSuccess(final SimpleVCard result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processVCard(result);
                }
            });
        }

        @Override
        public void onError(JMResult error) {
        }
    };

    private IJMCallback<ChatRoom, JMResult> chatRoomCallback = new IJMCallback<ChatRoom, JMResult>() {
        @Override
        public void onSuccess(final ChatRoom result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processChatRoom(result);
                }
            });

        }

        @Override
        public void onError(JMResult error) {
        }
    };

    private IJMCallback<PublicAccount, JMResult> publicAccountCallback = new IJMCallback<PublicAccount, JMResult>() {
        @Override
        public void onSuccess(final PublicAccount result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processPublicAccount(result);
                }
            });
        }

        @Override
        public void onError(JMResult error) {
        }
    };

    private IJMCallback<LocalContact, JMResult> localContactCallback = new IJMCallback<LocalContact, JMResult>() {
        @Override
        public void onSuccess(final LocalContact result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processLocalContact(result);
                }
            });
        }

        @Override
        public void onError(JMResult error) {
        }
    };

    private IJMCallback<WebAppInfo, JMResult> webAppInfoCallback = new IJMCallback<WebAppInfo, JMResult>() {
        @Override
        public void onSuccess(final WebAppInfo result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processWebAppInfo(result);
                }
            });
        }

        @Override
        public void onError(JMResult error) {
        }
    };

    private IJMCallback<UserGroup, JMResult> userGroupCallback = new IJMCallback<UserGroup, JMResult>() {
        @Override
        public void onSuccess(final UserGroup result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processUserGroup(result);
                }
            });
        }

        @Override
        public void onError(JMResult error) {
        }
    };

    /**
     * Full VCards go through the VCard overload of processVCard and replace any SimpleVCard cached
     * for the same jid.
     */
    private IJMCallback<VCard, JMResult> vardCallback = new IJMCallback<VCard, JMResult>() {
        @Override
        public void onSuccess(final VCard result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processVCard(result);
                }
            });
        }

        @Override
        public void onError(JMResult error) {
        }
    };

    private IJMCallback<ConversationGrouping, JMResult> conversationGroupingJMResultIJMCallback = new IJMCallback<ConversationGrouping, JMResult>() {
        @Override
        public void onSuccess(final ConversationGrouping result) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processConversationGrouping(result);
                }
            });
        }

        @Override
        public void onError(JMResult error) {
        }
    };

    /**
     * Caches under the grouping id and fits this Fragment's containers for it. Containers in other
     * Fragments get a callback result only from mInfo on their next fit.
     */
    private void processConversationGrouping(ConversationGrouping result) {
        String jid = result.getId();
        mInfo.put(jid, result);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0){
            for (IContainer container : containers){
                container.fit(jid, result);
            }
        }
    }

    private void processVCard(VCard vCard){
        String jid = vCard.getJid();
        mInfo.put(jid, vCard);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0){
            for (IContainer container : containers){
                container.fit(jid, vCard);
            }
        }
    }

    /**
     * Whichever arrives last for a jid, the SimpleVCard or the VCard, is the one left in the
     * cache.
     */
    private void processVCard(SimpleVCard simpleVCard){
        String jid = simpleVCard.getJid();
        mInfo.put(jid, simpleVCard);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0){
            for (IContainer container : containers){
                container.fit(jid, simpleVCard);
            }
        }
    }

    private void processChatRoom(ChatRoom room){
        // The room id must equal the jid used when binding, or no container is reached.
        String jid = room.getId();
        mInfo.put(jid, room);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0) {
            for (IContainer container : containers) {
                container.fit(jid, room);
            }
        }
    }

    private void processPublicAccount(PublicAccount account){
        String jid = account.getJid();
        mInfo.put(jid, account);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0){
            for (IContainer container : containers){
                container.fit(jid, account);
            }
        }
    }

    private void processLocalContact(LocalContact localContact){
        // Keyed by the contact's cid, so containers are reached only if they were bound under that
        // cid.
        String jid = localContact.getCid();
        mInfo.put(jid, localContact);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0){
            for (IContainer container : containers){
                container.fit(jid, localContact);
            }
        }
    }

    private void processWebAppInfo(WebAppInfo info){
        String jid = info.getJid();
        mInfo.put(jid, info);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0){
            for (IContainer container : containers){
                container.fit(jid, info);
            }
        }
    }

    private void processUserGroup(UserGroup group){
        // Keyed by the group id, which must match the jid the containers were bound with.
        String jid = group.getGroupId();
        mInfo.put(jid, group);
        List<IContainer> containers = jobMap.get(jid);
        if (containers != null && containers.size() != 0){
            for (IContainer container : containers){
                container.fit(jid, group);
            }
        }
    }

}
