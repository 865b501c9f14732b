/*
 * Coordinates the main screen with the toolkit's login, profile, version, privacy, web-app and
 * VoIP services, forwarding each result to the attached IMainView when one is still present. The
 * constructor registers the presenter for toolkit events, and detach undoes that registration, so
 * the onEvent handlers run only between those two calls. A successful login event starts the
 * combined profile-and-version fetch and the forced-mobile-binding check, while property updates
 * drive the main-tab configuration and the watermark switch. The tab configuration and the
 * filtered plus-tab items are kept in fields and read back through getters by the view.
 */
package com.jm.gzb.main.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gzb.utils.Base64;
import com.jm.gzb.base.GzbBasePresenter;
import com.jm.gzb.call.ui.activity.MakeCallActivity;
import com.jm.gzb.chatting.ui.activity.ChattingActivity;
import com.jm.gzb.company.biz.OrgBusiness;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.main.ui.IMainView;
import com.jm.gzb.main.ui.activity.PlusTabsContainerActivity;
import com.jm.gzb.publicaccount.biz.PublicAccountBusiness;
import com.jm.gzb.select.utils.SelectUtils;
import com.jm.gzb.tools.ui.activity.AppWebViewActivity;
import com.velreren.gzb.qrcode.ScannerActivity;
import com.jm.gzb.ui.browser.X5Utils;
import com.velreren.gzb.utils.IntentUtils;
import com.jm.gzb.watermark.WaterMarkConfig;
import com.jm.gzb.watermark.WaterMarkUtil;
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.chatroom.event.CreateChatRoomEvent;
import com.jm.toolkit.manager.login.event.ConnectionEvent;
import com.jm.toolkit.manager.organization.entity.SimpleVCard;
import com.jm.toolkit.manager.organization.entity.Tenement;
import com.jm.toolkit.manager.organization.event.UpdateSimpleVCardEvent;
import com.jm.toolkit.manager.privacy.entity.IsForceBindMobileResponse;
import com.jm.toolkit.manager.privacy.entity.MainTabConfig;
import com.jm.toolkit.manager.privacy.entity.PlusTabConfig;
import com.jm.toolkit.manager.privacy.entity.PlusTabConfigContainer;
import com.jm.toolkit.manager.privacy.event.UpdatePropertyEvent;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;
import com.jm.toolkit.manager.utils.event.UpdateConfigItemsEvent;
import com.jm.toolkit.manager.version.entity.VersionInfo;
import com.jm.toolkit.manager.webapp.entity.WebAppInfo;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.SipPhoneCall;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainPresenter extends GzbBasePresenter<IMainView> {

    /**
     * Read once in the constructor; used both to fetch the user's own card and to pick that user's
     * card out of the card-update events.
     */
    private String mMyJid;
    /**
     * Set only when the server check succeeds, so a failed check is tried again on the next call,
     * such as after the next login event.
     */
    private boolean mBindMobileChecked;
    /**
     * Last main-tab configuration pushed to the view; property updates compare their tab version
     * against it before pushing another.
     */
    private MainTabConfig mTabConfig;

    /**
     * Registering with the toolkit lets the annotated onEvent methods receive events until detach
     * unregisters them. The public-account fetch discards both its result and its failure here.
     */
    public MainPresenter(IMainView view){
        super(view);
        JMToolkit.instance().registerListener(this);
        mMyJid = JMToolkit.instance().getSystemManager().getMyJid();

        PublicAccountBusiness.getInstance().getMyPublicAccounts(new PublicAccountBusiness.GetPublicAccountsInterface() {
            @Override
            public void onSuccess(List<PublicAccount> publicAccounts) {
            }

            @Override
            public void onFail(JMResult error) {
            }
        });

    }

    @Override
    public void detach(){
        super.detach();
        JMToolkit.instance().unregisterListener(this);
        // Leaving the screen ends the current SIP call only when it has rung for more than 3000
        // ms. For example, ring start 1000 and now 5000 give 4000, so the call is hung up; now
        // 3500 gives 500, so only a log line is written and the call stays up.
        SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
        if (null != call) {
            long now = System.currentTimeMillis();
            if (now - call.getStartRingTime() > 3000) {
                JMVoIPToolkit.instance().getSipCallManager().hangupCall();
            } else {
                Log.i(TAG, "will not hangup call, because ring duration is less then 3s. now:" + now + ", ring time:" + call.getStartRingTime());
            }

        }
    }
    /**
     * Runs the card query and the version query in parallel on the io scheduler and joins them
     * with zip. Both emitters always complete, even on error, so the zip always finishes. If
     * either side emits nothing (an error or a null result), the zip function never runs and the
     * view gets no combined callback, only the separate callbacks each query makes itself.
     */
    public void getMySimpleVCardAndVersionData(){
        Observable<SimpleVCard> getMyVCard = Observable.create(new ObservableOnSubscribe<SimpleVCard>() {
            @Override
            public void subscribe(ObservableEmitter<SimpleVCard> emitter) throws Exception {
                getMySimpleVCard(emitter);
            }
        }).subscribeOn(Schedulers.io());

        Observable<VersionInfo> versionInfoObservable = Observable.create(new ObservableOnSubscribe<VersionInfo>() {
            @Override
            public void subscribe(ObservableEmitter<VersionInfo> emitter) throws Exception {
                queryVersion(emitter);
            }
        }).subscribeOn(Schedulers.io());

        Observable.zip(getMyVCard, versionInfoObservable, new BiFunction<SimpleVCard,VersionInfo,Boolean>() {

            @Override
            public Boolean apply(SimpleVCard simpleVCard, VersionInfo versionInfo) throws Exception {   //在最后的第三个函数中处理

               if(getAttachView() != null){
                   getAttachView().onGetMySimpleVCardAndVersionDataSuccess(simpleVCard,versionInfo);
               }

                return true;
            }
        }).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG,"initMySimpleVCardAndVersionData() : onSubscribe");
            }

            @Override
            public void onNext(Boolean state) {
                Log.d(TAG,"initMySimpleVCardAndVersionData(): 最终接收到的事件 =  " + state);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG,"initMySimpleVCardAndVersionData(): onError");
            }

            @Override
            public void onComplete() {
                Log.d(TAG,"initMySimpleVCardAndVersionData(): onComplete");
            }
        });
    }

    /**
     * Feeds the zip in getMySimpleVCardAndVersionData and also updates the view directly, so the
     * card reaches the view even when the version query fails. A null emitter is allowed and skips
     * the stream part.
     */
    public void getMySimpleVCard(ObservableEmitter<SimpleVCard> emitter) {
        JMToolkit.instance().getOrgManager().getSimpleVCard(mMyJid, new IJMCallback<SimpleVCard, JMResult>(){
            @Override
            public void onSuccess(SimpleVCard card) {
                if(getAttachView() != null){
                    getAttachView().updateMyVCard(card);
                }
                if (emitter != null){
                    // A null card is not emitted, because an Rx emitter rejects null; completing
                    // without an item ends the zip without calling its function.
                    if (card != null){
                        emitter.onNext(card);
                    }
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "get my vcard error." + result);
                if (emitter != null){
                    // Errors complete the stream rather than failing it, so the zip ends quietly
                    // instead of reaching onError.
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Reads the cached configuration synchronously; a null result leaves mTabConfig as it was and
     * tells the view nothing.
     */
    public void loadMainTabConfig() {
        MainTabConfig config = JMToolkit.instance().getPrivacyManager().getMainTabConfig();
        if(config != null) {
            mTabConfig = config;

            IMainView view = getAttachView();
            if(view != null) {
                view.loadMainTabConfigSuccess(config);
            }
        }
    }
    /**
     * 检查是否强制绑定手机号
     */
    public void checkForceBindMobile(){
        // Skips the network round trip once a check has succeeded during this presenter's
        // lifetime.
        if (mBindMobileChecked){
            return;
        }

        JMToolkit.instance().getPrivacyManager().checkForceBindMobile(new IJMCallback<IsForceBindMobileResponse, JMResult>() {
            @Override
            public void onSuccess(IsForceBindMobileResponse data) {
                // Marked as checked even when binding is not forced, so the prompt is never asked
                // for twice.
                mBindMobileChecked = true;
                IMainView view = getAttachView();
                if (data.isForce() && view != null){
                    view.forceBindMobile(data.getText());
                }
            }

            @Override
            public void onError(JMResult error) {
                Log.e(TAG, "checkForceBindMobile failed:" + error);
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindMobile(){
        IMainView view = getAttachView();
        if (view == null){
            return;
        }

        // The bind URL is requested for the account stored locally and then opened in the in-app
        // browser.
        JMToolkit.instance().getPrivacyManager().queryBindMobileUrl(LocalConfigs.getUserAccount(view.getContext()),
                new IJMCallback<String, JMResult>() {
                    @Override
                    public void onSuccess(String data) {
                        // The view is fetched again because it may have been detached while the
                        // request was pending.
                        IMainView attachView = getAttachView();
                        if (attachView == null) {
                            return;
                        }
                        AppWebViewActivity.openBrowser(attachView.getContext(), data, "", "");
                    }

                    @Override
                    public void onError(JMResult error) {
                        Log.e(TAG, "bindMobile failed:" + error);
                    }
                });
    }

    /**
     * Null until loadMainTabConfig or a tab-config property update stores a configuration.
     */
    public MainTabConfig getTabConfig(){
        return mTabConfig;
    }
    /**
     * Sticky, so an extraction event posted before registration is still delivered; the restart
     * tip then appears 6000 ms later, provided a view is attached by then.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(X5Utils.X5ExtractedEvent event) {
        runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (getAttachView() != null) {
                    getAttachView().onShowRestartTips();
                }
            }
        }, 6000);
    }
    /**
     * 监听连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        // Login success saves auto-login, refreshes card and version, and re-runs the binding
        // check. The title is refreshed for every connection code while a view is attached.
        Log.i(TAG, "receive connection event:" + event.getCode());

        if (getAttachView() != null) {
            if (event.getCode() == JMErrorCode.LOGIN_SUCCESS) {
                //记录用户登录状态
                LocalConfigs.saveAutoLogin(getAttachView().getContext(), true);

                getMySimpleVCardAndVersionData();
                // 查询是否强制绑定手机号
                checkForceBindMobile();
            }
            getAttachView().updateTitle();
        }

        // A logout or a login conflict elsewhere clears session state through BackgroundPresenter
        // and closes the hosting activity when the view's context is one.
        if (event.getCode() == JMErrorCode.LOGIN_LOGOUT_SUCCESS
                || event.getCode() == JMErrorCode.NETWORK_ERR_CONFLICT) {

            //退出登录
            BackgroundPresenter.instance().onLogout() ;

            if(getAttachView().getContext() instanceof Activity){
                ((Activity) getAttachView().getContext()).finish();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(UpdateConfigItemsEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatePropertyEvent event) {
        try {
            Map<String, String> prop = event.getProperties();
            // The tab config itself is reloaded from the privacy manager; the property string only
            // signals a change and must be non-empty.
            if (prop.containsKey("client.ui.dynamic.mainTabConfig")) {

                String tabsDataStr = prop.get("client.ui.dynamic.mainTabConfig");
                /**
                 * 是否需要更新Ui需要判断【version】：
                 *      version 相同 ，无需更新
                 *      version 不同，需要更新
                 */
                if (!TextUtils.isEmpty(tabsDataStr)) {
                    MainTabConfig config = JMToolkit.instance().getPrivacyManager().getMainTabConfig();
                    IMainView view = getAttachView();

                   // With no stored config, the fresh one is adopted at once. Otherwise the view
                   // is updated only when both configs have tabs whose version strings differ:
                   // versions "3" and "4" push the new config, while "4" and "4", or a missing
                   // tabs object on either side, leave it untouched.
                   if(config != null && view != null){
                       if(mTabConfig != null){
                           if(config.getTabs() != null && mTabConfig.getTabs() != null  && !TextUtils.equals(config.getTabs().getVersion(),mTabConfig.getTabs().getVersion())){
                               mTabConfig = config;
                               view.updateMainTabConfig(mTabConfig);
                           }
                       }
                       else{
                           mTabConfig = config;
                           view.updateMainTabConfig(mTabConfig);
                       }
                   }
                }
            }
            // Both watermark keys are handled in turn, so when one event carries both, the switch
            // and view state set by watermark.enable override those set here.
            if (prop.containsKey("custom.mobile.watermark")) {
                // 开启水印
                if (prop.get("custom.mobile.watermark").equals("true")) {
                    // A "true" value only asks for the watermark; the stored switch still follows
                    // WaterMarkUtil, while the view is told to show it regardless.
                    WaterMarkConfig.setSwitcher(WaterMarkUtil.isWaterMark());
                    if (getAttachView() != null) {
                        getAttachView().showWaterMarkView(true);
                    }
                } else {
                    WaterMarkConfig.setSwitcher(false);
                    if (getAttachView() != null) {
                        getAttachView().showWaterMarkView(false);
                    }
                }
            }
            if (prop.containsKey("watermark.enable")) {
                // 开启水印
                if (prop.get("watermark.enable").equals("true")) {
                    WaterMarkConfig.setSwitcher(WaterMarkUtil.isMobileWaterMark());
                    if (getAttachView() != null) {
                        getAttachView().showWaterMarkView(true);
                    }
                } else {
                    WaterMarkConfig.setSwitcher(false);
                    if (getAttachView() != null) {
                        getAttachView().showWaterMarkView(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateSimpleVCardEvent event) {
        //我的名片更新
        if (TextUtils.equals(event.getSimpleVCard().getJid(),mMyJid)){
            if (getAttachView() != null) {
                SimpleVCard simpleVCard = event.getSimpleVCard();
                getAttachView().updateMyVCard(simpleVCard);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateChatRoomEvent event){
        //query the intercom group list
        JMToolkit.instance().getConfManager().queryIntercomConfList(null);

    }
    /**
     * 判断是否启用好友功能
     */
    public boolean isFriendEnable(){
        // The defaults apply when the general config lacks the key: friends are on by default,
        // while the corp-control and local-contacts flags below are off by default.
        return JMToolkit.instance().getSystemManager().getGeneralConfig("friend.enabled", true);
    }
    /**
     * 判断是否属于企管模式
     */
    public boolean isCorpControlEnabled() {
        return JMToolkit.instance().getSystemManager().getGeneralConfig("corp.control.enabled", false);
    }
    /**
     * 判断是否属于本地通信录读取显示模式
     */
    public boolean isLocalContactsEnabled() {
        return JMToolkit.instance().getSystemManager().getGeneralConfig("localContacts.enabled", false);
    }

    /**
     * Like getMySimpleVCard, it feeds the zip and separately notifies the view, but only with
     * non-null data. Errors complete the emitter so the zip can finish.
     */
    public void queryVersion(ObservableEmitter<VersionInfo> emitter) {
        JMToolkit.instance().getVersionManager().queryVersion(new IJMCallback<VersionInfo, JMResult>() {
            @Override
            public void onSuccess(VersionInfo data) {
                if (getAttachView() != null) {
                    if(data != null){
                        Log.e(TAG,"VersionInfo.getVersion :" + data.getVersion());
                        Log.e(TAG,"VersionInfo.getUrl :" + data.getUrl());
                        Log.e(TAG,"VersionInfo.getExtControl :" + data.getExtControl());
                        Log.e(TAG,"VersionInfo.getVersionLogs :" + data.getVersionLogs());
                        Log.e(TAG,"VersionInfo.isNewerVersion :" + data.isNewerVersion());

                        getAttachView().onQueryVersionSuccess(data);
                    }
                }
                if (emitter != null){
                    if (data != null){
                        emitter.onNext(data);
                    }
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(JMResult result) {
                Log.e(TAG, "get my vcard error." + result);
                if (emitter != null){
                    emitter.onComplete();
                }
            }
        });
    }
    /**
     获取所有所属的企管
     */
    public void getMyCompanys(){
        // Failures are ignored, so the view learns of tenements only on success.
        OrgBusiness.getInstance().getTenements(new OrgBusiness.GetTenementsInterface() {
            @Override
            public void onSuccess(List<Tenement> tenements) {
                if (getAttachView() != null){
                    getAttachView().onGetTenementsSuccess(tenements);
                }
            }

            @Override
            public void onFail(JMResult error) {

            }
        });
    }

    public void writeLocalContact() {
        IMainView view = getAttachView();
        if (view == null) {
            return;
        }
        // The preset contacts come from a general config value in Base64 holding JSON with a
        // "version" string and an "items" array of objects with "name" and "number".
        String presetContacts = JMToolkit.instance().getSystemManager().getGeneralConfig("localContacts.presetContactsBase64", "");
        try {
            presetContacts = new String(Base64.decode(presetContacts));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "local contacts json base64 decode fail");
            // A decode failure is treated like an empty value, so the method returns without
            // writing.
            presetContacts = "";
        }
        if (TextUtils.isEmpty(presetContacts)) {
            return;
        }
        Log.d(TAG, "start writeLocalContact");
        try {
            JSONObject contacts = JSON.parseObject(presetContacts);
            String version = contacts.getString("version");
            // 如果有新通信录数据，写入通信录
            if (TextUtils.equals(version, LocalConfigs.setLocalContactsVersion(view.getContext()))) {
                Log.i(TAG, "local contact version is equally, unnecessary to write");
                return;
            }
            JSONArray localContacts = contacts.getJSONArray("items");
            boolean writeLocalContactSuccess = true;
            for (int i = 0; i < localContacts.size(); i++) {
                JSONObject localContact = localContacts.getJSONObject(i);
                // The &= keeps inserting the remaining contacts after a failure, because the right
                // side is always evaluated, but one false result keeps the flag false for the rest
                // of the loop.
                writeLocalContactSuccess &= JMToolkit.instance().getLocalContactsManager().insertPresetNumberToLocalContact(view.getContext(),
                        localContact.getString("name"), localContact.getString("number"));
            }
            // The version is stored only when every insert succeeded, so a partial write leaves
            // the old version and the whole list is written again on the next call.
            if (writeLocalContactSuccess){
                //全部更新成功后才更新
                Log.i(TAG, "local contact write successfully");
                LocalConfigs.setLocalContactsVersion(view.getContext(), version);
            }

        } catch (Exception e) {
            Log.e(TAG, "local contact json maybe wrong");
        }
    }

    /**
     * Filtered plus-tab items returned by getPlusTabsItems; null until getPlusTabs receives a
     * non-empty list.
     */
    private List<PlusTabConfig.Item> items;

    /**
     * Publishes a copy of the available items at once and then removes "app" entries whose web app
     * is missing, deleted, or fails to load. Removals happen as each web-app callback arrives, so
     * a reader of getPlusTabsItems sees the list shrink over time.
     */
    public void getPlusTabs() {
        JMToolkit.instance().getPrivacyManager().getPlusTabs(new IJMCallback<PlusTabConfigContainer, JMResult>() {
            @Override
            public void onSuccess(PlusTabConfigContainer data) {
                if(data == null || data.getPlusTabConfig() == null) {
                    return;
                }
                List<PlusTabConfig.Item> list = data.getPlusTabConfig().getAvailableItems();
               if(list != null && !list.isEmpty()) {
                   //过滤已删除的应用
                   List<PlusTabConfig.Item> desList = new ArrayList<>(Arrays.<PlusTabConfig.Item>asList(new PlusTabConfig.Item[list.size()]));
                   items = desList;
                   Collections.copy(desList, list);
                   // The loop walks the original list, so removing items from desList in the
                   // callbacks does not disturb the iteration.
                   for(final PlusTabConfig.Item item : list) {
                       if(TextUtils.equals("app", item.getType())) {
                           String jid = JMToolkit.instance().getSystemManager().makeFullJid(item.getRelativeId(), 3);
                           JMToolkit.instance().getWebAppManager().getWebAppInfo(jid, new IJMCallback<WebAppInfo, JMResult>() {
                               @Override
                               public void onSuccess(WebAppInfo data) {
                                   if(data == null || data.isDeleted()) {
                                       desList.remove(item);
                                   }
                               }

                               @Override
                               public void onError(JMResult error) {
                                   desList.remove(item);

                               }
                           });
                       }
                   }
               }

            }

            @Override
            public void onError(JMResult error) {

            }
        });
    }

    public List<PlusTabConfig.Item> getPlusTabsItems() {
        return items;
    }
    /**
     * Dispatches a plus-tab item by its type string; a type not matched here does nothing.
     */
    public void handlePlusTabsItemClick(final Activity activity, PlusTabConfig.Item item) {
        if(TextUtils.equals("createRoom", item.getType())) {
            SelectUtils.showForCreateChatRoom(activity, null, null);
        } else if(TextUtils.equals("makeCall", item.getType())) {
            MakeCallActivity.startActivity(activity);
        } else if(TextUtils.equals("createConference", item.getType())) {
            SelectUtils.showCreateMeeting(activity, null);

        } else if(TextUtils.equals("scan", item.getType())) {
            Intent i = new Intent(activity, ScannerActivity.class);
            activity.startActivity(i);
        } else if(TextUtils.equals("url", item.getType())) {
            // An empty URL is ignored instead of opening a blank web view.
            if(!TextUtils.isEmpty(item.getUrl())) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", item.getUrl());
                activity.startActivity(
                        IntentUtils.openWebView(activity, AppWebViewActivity.class, bundle));
            }
        } else if(TextUtils.equals("app", item.getType())) {
            // The app's web URL is looked up asynchronously, and the web view opens only if info
            // comes back; errors are silently ignored.
            String jid = JMToolkit.instance().getSystemManager().makeFullJid(item.getRelativeId(), 3);
            JMToolkit.instance().getWebAppManager().getWebAppInfo(jid, new IJMCallback<WebAppInfo, JMResult>() {
                @Override
                public void onSuccess(WebAppInfo data) {
                    if (data == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_web_app", true);
                    bundle.putString("web_url", data.getUrl());
                    activity.startActivity(
                            IntentUtils.openWebView(activity, AppWebViewActivity.class, bundle));
                }

                @Override
                public void onError(JMResult error) {

                }
            });

        } else if(TextUtils.equals("publicAccount", item.getType())) {
            // This branch opens the chat through the attached view's context rather than the
            // activity argument, so it does nothing once the view is gone.
            if(getAttachView() == null || getAttachView().getContext() == null) {
                return;
            }
            String jid = JMToolkit.instance().getSystemManager().makeFullJid(item.getRelativeId(), 2);
            ChattingActivity.startActivity(getAttachView().getContext(), jid);
        } else if (TextUtils.equals("mainTab",item.getType())){
            // A "mainTab" item opens in its own container activity, which receives the whole item.
            PlusTabsContainerActivity.startActivity(activity,item);
        }
    }
}
