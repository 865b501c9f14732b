package com.jm.gzb.main.presenter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.pushtoolkit.utils.DeviceUtils;
import com.gzb.utils.NetworkUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.jm.gzb.R;
import com.jm.gzb.account.ui.activity.ConnectingActivity;
import com.jm.gzb.account.ui.activity.LoginPasswordActivity;
import com.jm.gzb.call.ui.activity.CallActivity;
import com.jm.gzb.call.utils.CallOutTask;
import com.jm.gzb.conf.ui.activity.ConfActivity;
import com.jm.gzb.conf.utils.ConfOverTipsHelper;
import com.jm.gzb.contact.ui.activity.ApplySyncLocalContactsActivity;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.data.UserConfigs;
import com.velreren.gzb.MainActivity;
import com.jm.gzb.main.ui.model.SetCallTipEvent;
import com.jm.gzb.notice.ui.ShowNoticeActivity;
import com.jm.gzb.service.ForegroundService;
import com.jm.gzb.service.LocationService;
import com.jm.gzb.service.push.GzbNotificationService;
import com.jm.pushtoolkit.entity.PushUserExtra;
import com.jm.gzb.system.GzbApplication;
import com.jm.gzb.system.ui.activity.SplashActivity;
import com.velreren.gzb.floatwindow.FloatWindowManager;
import com.jm.gzb.utils.DeviceIdUtil;
import com.jm.pushtoolkit.utils.GzbAlertUtil;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.gzb.utils.HtmlTools;
import com.jm.gzb.utils.OrgTools.CompositeInfoController;
import com.jm.pushtoolkit.JMPushToolkit;
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.JSONRPC.entity.GetDomainResponse;
import com.jm.toolkit.manager.JSONRPC.entity.GetNodeServerResponse;
import com.jm.toolkit.manager.callback.entity.SubscriptionEvent;
import com.jm.toolkit.manager.callback.event.AddSubscriptionEvent;
import com.jm.toolkit.manager.callback.event.DeleteSubscriptionEvent;
import com.jm.toolkit.manager.calllist.entity.CallDetailRecord;
import com.jm.toolkit.manager.conference.entity.Conference;
import com.jm.toolkit.manager.conference.event.FinishConferenceEvent;
import com.jm.toolkit.manager.cti.entity.SipConfig;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;
import com.jm.toolkit.manager.localcontacts.event.ApplySyncContactsEvent;
import com.jm.toolkit.manager.login.event.ConnectionEvent;
import com.jm.toolkit.manager.misc.entity.ExtendedUserInfo;
import com.jm.toolkit.manager.notice.event.ConfirmNoticeEvent;
import com.jm.toolkit.manager.notice.event.ReceiveNoticeEvent;
import com.jm.toolkit.manager.notice.event.UpdateNoticeEvent;
import com.jm.toolkit.manager.organization.entity.TenementAttribute;
import com.jm.toolkit.manager.organization.entity.VCard;
import com.jm.toolkit.manager.organization.entity.VCardAttribute;
import com.jm.toolkit.manager.privacy.entity.NewPackStrategy;
import com.jm.toolkit.manager.privacy.entity.NewSetPacketStrategyResponse;
import com.jm.toolkit.manager.privacy.entity.PacketStrategy;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;
import com.jm.toolkit.manager.utils.event.PullLogEvent;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.event.CallEvents;
import com.jm.voiptoolkit.event.NetworkErrorEvent;
import com.jm.voiptoolkit.event.RegStateChangeEvent;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class BackgroundPresenter implements LifecycleObserver {

	private static final String TAG = "BackgroundPresenter";

	/**
	 * Set by instance(). initialize and shutdown pass this field, not this, to the lifecycle and
	 * toolkit registries.
	 */
	private static BackgroundPresenter _presenter = null;

	/**
	 * Application context. It also serves as the initialized flag: initialize returns early when
	 * it is set, shutdown clears it, and reLogin, onLogout and checkNetworkRunnable skip their
	 * work while it is null.
	 */
	private Context mAppContext;

	private NetworkChangeReceiver mNetworkChangedReceiver;

	/**
	 * True between the process ON_START and ON_STOP events. It gates SIP unregistering, repeated
	 * incoming-call notifications, login reconnects and bringing MainActivity forward.
	 */
	private boolean mRunsOnForeground;

	/**
	 * Set to true by a ConnectionEvent with LOGIN_SUCCESS or LOGIN_ERR_OFFLINE_MODE and cleared
	 * only in onLogout. The lifecycle and network handlers skip SIP and login work while it is
	 * false.
	 */
	private boolean mLoggedIn;

	/**
	 * Last ConnectionEvent received, whatever its code; returned by getCurrentConnectionEvent.
	 */
	private ConnectionEvent connectionEvent;

	/**
	 * Message code for the delayed hand-off from getPushTokenNew to setPacketProtocol. arg1
	 * carries the refresh flag (1 means true) and obj carries the push-vendor settings or null.
	 */
	private final int PUSH_KEY_WHAT = 10001;

	/**
	 * Main-looper handler shared by the delayed jobs here, so the posted runnables and the push
	 * message run on the UI thread. Calling removeCallbacks or removeMessages before posting keeps
	 * one pending copy of each job.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PUSH_KEY_WHAT) {
				// msg.obj is null when no vendor channel applies or the Huawei token call failed;
				// setPacketProtocol then registers gzbPush as the only service.
				setPacketProtocol(msg.obj, msg.arg1 == 1);
			}
		}
	};

	/**
	 * Static and exposed through confOverTipsHelper(); fed by the FinishConferenceEvent and
	 * CallDisconnectedEvent handlers.
	 */
	private static ConfOverTipsHelper confOverTipsHelper = new ConfOverTipsHelper();

	/**
	 * Passed to the vivo client when push is turned on in background and off in foreground; it
	 * only logs the state code.
	 */
	private IPushActionListener vivoPushListener = new IPushActionListener() {
		@Override
		public void onStateChanged(int state) {
			Log.d(TAG, "vivo push state changed:" + state);
		}
	};

	/**
	 * One shared instance whose fields are filled in just before each post. A later setup
	 * therefore overwrites the parameters of a start that is still queued.
	 */
	private StartLocationServiceRunnable startLocationServiceRunnable = new StartLocationServiceRunnable();

	/**
	 * Shared stop job. Its app id is set before it is posted, and any start posted before it runs
	 * removes it from the handler.
	 */
	private StopLocationServiceRunnable stopLocationServiceRunnable = new StopLocationServiceRunnable();

	/**
	 * Created on the first PullLogEvent; onLogout resets its backup upload URL to empty.
	 */
	private UploadLogPresenter mUploadLogPresenter;

	/**
	 * When true, the next LOGIN_SUCCESS reports app.start and turns on keep-alive and
	 * auto-reconnect, then clears the flag. onLogout sets it again, so the report is sent once per
	 * login.
	 */
	private boolean mNeedReportEvent;

	/**
	 * Re-arms itself every 180000 ms (3 minutes) while a SIP call exists and stops rescheduling
	 * once getCurrentCall returns null. CallConnectedEvent starts it and CallDisconnectedEvent
	 * cancels it.
	 */
	private Runnable mVoIPKeepAliveRunnable = new Runnable() {
		@Override
		public void run() {
			if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
				return;
			}

			Log.w(TAG, "keep alive sip while in call");
			JMVoIPToolkit.instance().getSipCallManager().keepAlive();
			// Removing first leaves a single pending copy even if CallConnectedEvent has already
			// queued one.
			mMainHandler.removeCallbacks(mVoIPKeepAliveRunnable);
			mMainHandler.postDelayed(mVoIPKeepAliveRunnable, 180000);
		}
	};

	/**
	 * Queued 30 s after moving to background, or after a 200 SIP registration in background. With
	 * no call it unregisters SIP only if the app is still in background. During a call it checks
	 * again every 30 s until the call is gone.
	 */
	private Runnable mVoIPUnRegisterRunnable = new Runnable() {
		@Override
		public void run() {
			if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
				if (!mRunsOnForeground) {
					Log.i(TAG, "app runs on background over than 30s, just unregister sip");
					JMVoIPToolkit.instance().getSipCallManager().unregister();
				}
			} else {
				Log.i(TAG, "the call is active, unregister sip in next 30s");
				mMainHandler.postDelayed(mVoIPUnRegisterRunnable, 30000);
			}
		}
	};

	/**
	 * Set once setPacketProtocol or getPushToken has handed a gzb push token to the push toolkit,
	 * and cleared by onLogout. While true, going to background stops login keep-alive and
	 * auto-reconnect, and a network change in background does not reconnect the login.
	 */
	private boolean mPushTokenFetched;

	/**
	 * Queued 10 s after initialize when the relogin flag is stored. Any ConnectionEvent removes
	 * it, so it runs only if no connection result arrived first.
	 */
	private Runnable reLoginRunnable = new Runnable() {
		@Override
		public void run() {
			reLogin();
		}
	};

	/**
	 * Creates the shared presenter on the first call, without locking, and returns that same
	 * object afterwards.
	 */
	public static BackgroundPresenter instance() {
		if (_presenter == null) {
			_presenter = new BackgroundPresenter();
		}
		return _presenter;
	}

	public static ConfOverTipsHelper confOverTipsHelper() {
		return confOverTipsHelper;
	}

	public BackgroundPresenter() {

	}

	/**
	 * Runs once: a second call finds mAppContext set and returns. The user id is cached and the
	 * application context stored before the lifecycle, toolkit and connectivity registrations,
	 * which all rely on it. If a location or network-switch subscription left the relogin flag
	 * set, reLogin is queued 10 s later.
	 */
	public void initialize(Context context) {
		if (mAppContext != null) {
			Log.w(TAG, "the presenter has been initialized");
			return;
		}
		Log.i(TAG, "initialize");

		UserConfigs.setUserId(JMToolkit.instance().getSystemManager().getMyJid());
		// Keeps the application context rather than the caller's, so a passed Activity is not
		// held.
		mAppContext = context.getApplicationContext();

		// Registers the singleton field rather than this, so callers get the presenter from
		// instance() before calling initialize.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(_presenter);

		JMVoIPToolkit.instance().registerListener(this);
		JMToolkit.instance().registerListener(this);

		setupNetworkChangeReceiver();

		// AddSubscriptionEvent sets this flag. It is cleared when all subscriptions are deleted,
		// when the server returns none, or on logout.
		boolean isNeedReLogin = LocalConfigs.getIsNeedReLogin(mAppContext);

		Log.d(TAG, "isNeedReLogin-->" + isNeedReLogin);

		if (isNeedReLogin) {
			mMainHandler.postDelayed(reLoginRunnable, 10000);
		}
	}

	@NotNull
	private String networkSwitchEventName() {
		return "networkSwitchLocation";
	}

	public ConnectionEvent getCurrentConnectionEvent() {
		return connectionEvent;
	}

	/**
	 * Logs in again from stored credentials without the user. It returns early before initialize
	 * or when auto-login is off. The stored corp info must give at least one usable address,
	 * meaning a non-empty IP with a port above 0. For example, an empty inner IP with an outer
	 * host on port 5222 passes. Any exception, such as absent or unparsable corp info, is logged
	 * and the attempt is dropped.
	 */
	public void reLogin() {
		if (mAppContext == null) {
			return;
		}

		Log.d(TAG, "reLogin");

		String userName = LocalConfigs.getUserAccount(mAppContext);
		String password = LocalConfigs.getUserPassword(mAppContext);
		String mobile = LocalConfigs.getUserMobileAccount(mAppContext);
		String authCodeTicket = LocalConfigs.getAuthCodeTicket(mAppContext);

		boolean autoLogin = LocalConfigs.isAutoLogin(mAppContext);
		if (!autoLogin) {
			Log.w(TAG, "reLogin not allow auto login");
			return;
		}

		try {
			boolean hasInnerAddress = false, hasOuterAddress = false;
			String json = LocalConfigs.getCorpInfo(mAppContext);
			GetDomainResponse domainInfo = JSON.parseObject(json, GetDomainResponse.class);
			if (!TextUtils.isEmpty(domainInfo.getInnerIp()) && domainInfo.getInnerPort() > 0) {
				hasInnerAddress = true;
			}
			if (!TextUtils.isEmpty(domainInfo.getOuterIp()) && domainInfo.getOuterPort() > 0) {
				hasOuterAddress = true;
			}

			if (!hasInnerAddress && !hasOuterAddress) {
				Log.e(TAG, "reLogin no available address");
				return;
			}

			// Both address pairs are passed even when only one is usable; the checks above only
			// require that one exists.
			JMToolkit.instance().getLoginManager().setServerAddress(domainInfo.getInnerIp(), domainInfo.getInnerPort(), domainInfo.getOuterIp(), domainInfo.getOuterPort());

			// Account and password take priority; if either is empty, the mobile number and
			// auth-code ticket are used instead.
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
				JMToolkit.instance().getLoginManager().login(mobile, authCodeTicket);
			} else {
				JMToolkit.instance().getLoginManager().login(userName, password);
			}
		} catch (Exception ex) {
			Log.e(TAG, "reLogin CAN NOT LOAD Domain info:" + ex);
		}

	}

	/**
	 * Undoes initialize: it removes the lifecycle observer, both toolkit listeners and the
	 * connectivity receiver. Clearing mAppContext lets a later initialize run again.
	 */
	public void shutdown() {
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(_presenter);
		JMVoIPToolkit.instance().unregisterListener(_presenter);
		JMToolkit.instance().unregisterListener(_presenter);
		shutdownReceiver();
		mAppContext = null;
	}

	/**
	 * Local teardown after a logout or a fatal connection error. SIP is unregistered and the
	 * upload URL reset only if a login had happened. Push-token state is forgotten and the
	 * app.start report is re-armed. Auto-login, password and ticket are wiped, the login screen
	 * opens, push and location tracking stop, and cached org info is dropped. Does nothing before
	 * initialize.
	 */
	public void onLogout() {
		if (mAppContext == null) {
			Log.e(TAG, "not login yet");
			return;
		}
		LocalConfigs.setIsNeedReLogin(mAppContext, false);
		// The empty Exception only makes the log include a stack trace showing which caller
		// triggered the logout.
		Log.i(TAG, "onLogout", new Exception(""));
		if (mLoggedIn) {
			mLoggedIn = false;
			unregisterSip();
			if (mUploadLogPresenter != null) {
				mUploadLogPresenter.setBackupUploadLogUrl("");
			}
		}
		mPushTokenFetched = false;

		instance().setNeedReportEvent(true);

		LocalConfigs.saveAutoLogin(mAppContext, false);
		LocalConfigs.saveUserPassword(mAppContext, "");
		LocalConfigs.saveAuthCodeTicket(mAppContext, "");

		LoginPasswordActivity.startLoginActivity(mAppContext);

		JMPushToolkit.instance().stop(mAppContext);

		// These subscriptions belong to the logged-out user; after the next login only
		// AddSubscriptionEvent refills the list.
		subscriptionEvents.clear();

		if (LocationService.isRunning) {
			LocationService.stopService(mAppContext, "");
		}
		CompositeInfoController.getInstance().clearCacheInfo();
	}

	public void setNeedReportEvent(boolean needReportEvent) {
		Log.i(TAG, "setNeedReportEvent:" + needReportEvent);
		mNeedReportEvent = needReportEvent;
	}

	/**
	 * Server-side logout. It first tells the server to stop pushing to this device, then clears
	 * the HTML caches and logs out. If the result arrives as LOGIN_LOGOUT_SUCCESS, the connection
	 * handler does not call onLogout for it.
	 */
	public void doLogout() {
		// With the push.external.enabled general config, the newer strategy API is sent with
		// enabled false. Otherwise the older packet strategy is set back to "normal".
		if (JMToolkit.instance().getSystemManager().getGeneralConfig("push.external.enabled", false)) {
			NewPackStrategy request = new NewPackStrategy();
			NewPackStrategy.Common common = new NewPackStrategy.Common();
			if (mAppContext != null) {
				common.setAppName(mAppContext.getResources().getString(R.string.workbal));
			}
			common.setActive(true);
			common.setEnabled(false);
			request.setCommon(common);
			request.setDeviceId(DeviceIdUtil.getDeviceId(mAppContext));
			JMToolkit.instance().getPrivacyManager().setPushStrategy(request, null);
		} else {
			PacketStrategy request = new PacketStrategy();
			request.setStrategyType("normal");
			request.setDeviceToken(DeviceIdUtil.getDeviceId(mAppContext));
			request.setRefreshToken(false);
			JMToolkit.instance().getPrivacyManager().setPacketStrategy(request, null);
		}
		HtmlTools.cleanAll(mAppContext);
		JMToolkit.instance().getLoginManager().logout();
	}

	private void setupNetworkChangeReceiver() {
		mNetworkChangedReceiver = new NetworkChangeReceiver();
		mNetworkChangedReceiver.register(mAppContext);
	}

	/**
	 * The null check lets shutdown run even if initialize never created the receiver.
	 */
	private void shutdownReceiver() {
		if (mNetworkChangedReceiver != null) {
			mNetworkChangedReceiver.unregister(mAppContext);
		}
	}

	public boolean isRunOnForeground() {
		return mRunsOnForeground;
	}

	public boolean isLogin() {
		return mLoggedIn;
	}

	/**
	 * ON_RESUME, ON_PAUSE and ON_DESTROY only log; the state changes happen in the ON_START and
	 * ON_STOP handlers.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onAppResume() {
		Log.i(TAG, "onAppResume:" + mLoggedIn);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void onAppPause() {
		Log.i(TAG, "onAppPause:" + mLoggedIn);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onAppDestroy() {
		Log.i(TAG, "onAppDestroy:" + mLoggedIn);
	}

	/**
	 * The process came to the foreground. When logged in, it re-registers or keeps alive SIP from
	 * the cached config, or fetches the config if none is cached. It restarts login keep-alive
	 * every 180 s with auto-reconnect and a connection test, stops the incoming-call notification
	 * loop, and pauses the OPPO and vivo push channels.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
		Log.i(TAG, "onMoveToForeground:" + mLoggedIn);
		mIsIgnoreIncomingCallEvent = false;
		mRunsOnForeground = true;

		GzbNotificationService.cancelActionPushNotification(mAppContext);
		// Removed before the login check, so a queued background unregister does not fire while
		// the user is in the app, even when logged out.
		mMainHandler.removeCallbacks(mVoIPUnRegisterRunnable);
		if (!mLoggedIn) {
			return;
		}

		SipConfig sipConfig = loadSipConfig();
		if (sipConfig == null) {
			getSipConfig();
		} else {
			// needKeepAlive true means an already-added account gets keepAlive instead of
			// reconnect.
			registerSip(sipConfig, true);
		}

		JMToolkit.instance().getLoginManager().startKeepAlive(true, 180);
		JMToolkit.instance().getLoginManager().testConnection();
		JMToolkit.instance().getLoginManager().setAutoReconnect(true);
		removeInComingCallNotification();
		HeytapPushManager.pausePush();
		PushClient.getInstance(mAppContext).turnOffPush(vivoPushListener);
	}

	/**
	 * Once a push token is held, the persistent login connection is released (no keep-alive, no
	 * auto-reconnect). Without a token the connection stays up. Vendor push is resumed and a SIP
	 * unregister is queued for 30 s later; it is deferred while a call is active.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground() {
		Log.i(TAG, "onMoveToBackground, logged in:" + mLoggedIn + ", fetched push token:" + mPushTokenFetched);

		mIsIgnoreIncomingCallEvent = false;
		mRunsOnForeground = false;
		if (!mLoggedIn) {
			return;
		}

		if (mPushTokenFetched) {
			JMToolkit.instance().getLoginManager().setAutoReconnect(false);
			JMToolkit.instance().getLoginManager().stopKeepAlive();
		}

		HeytapPushManager.resumePush();
		PushClient.getInstance(mAppContext).turnOnPush(vivoPushListener);
		mMainHandler.postDelayed(mVoIPUnRegisterRunnable, 30000);
	}

	/**
	 * Package-visible flag set through setIgnoreIncomingCallEvent. While true, the
	 * IncomingCallEvent handler returns at once; both lifecycle transitions reset it to false.
	 */
	boolean mIsIgnoreIncomingCallEvent;

	public void setIgnoreIncomingCallEvent(boolean ignore) {
		mIsIgnoreIncomingCallEvent = ignore;
	}

	/**
	 * Checks run in order: the ignore flag, then a reject with code 0 when the phone's own call
	 * state is not idle. Next the foreground service starts, and calls flagged isYjhs stop there
	 * with no UI. Otherwise the app is brought forward, ringing and the call screen start, and the
	 * repeating notification is armed.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(final CallEvents.IncomingCallEvent event) {
		Log.i(TAG, "IncomingCallEvent -> on receive IncomingCallEvent, number:" + event.getCallNumber());
		if (mIsIgnoreIncomingCallEvent) {
			return;
		}
		if (phoneIsInUse()) {
			Log.i(TAG, "IncomingCallEvent -> phoneIsInUse:" + event.getCallNumber());
			JMVoIPToolkit.instance().getSipCallManager().rejectCall(0);
			return;
		}

		ForegroundService.startService(mAppContext);

		boolean isYjhs = false;
		if (event.getCall() != null) {
			Log.i(TAG, "IncomingCallEvent -> call isYjhs:" + event.getCall().isYjhs() + ", cdrId:" + event.getCall().getCdrId());
			isYjhs = event.getCall().isYjhs();
		}
		if (isYjhs) {
			return;
		}

		tryPullMainActivityToTop(event);

		showCallActivity(event);

		buildIncomingCallNotification(event);
	}

	/**
	 * Opens the local-contacts sync prompt from the application context whenever the server asks
	 * for a contact sync.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(final ApplySyncContactsEvent event) {
		Log.i(TAG, "on receive IncomingCallEvent");
		ApplySyncLocalContactsActivity.startActivity(mAppContext);
	}

	/**
	 * Runs on a background thread after each SIP registration change. When UserConfigs holds a
	 * last call id, callContinue is sent once with the current user's bare id. The id is cleared
	 * right away without waiting for the reply, so a failed send is only logged. A 200
	 * registration in background with no call queues the 30 s unregister, as onMoveToBackground
	 * does.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(RegStateChangeEvent event) {
		Log.i(TAG, "RegStateChangeEvent code:" + event.getCode() + ", expiration:" + event.getExpiration());

		String callId = UserConfigs.getLastCallId(mAppContext);
		if (!TextUtils.isEmpty(callId)) {
			Log.i(TAG, "begin to send call continue event:" + callId);
			String myJid = JMToolkit.instance().getSystemManager().getMyJid();
			String myId = JMToolkit.instance().getSystemManager().getBareId(myJid);
			JMToolkit.instance().getJSONRPCManager().callContinue(callId, myId, new IJMCallback<Void, JMResult>() {
				@Override
				public void onSuccess(Void result) {
					Log.i(TAG, "send call continue success");
				}

				@Override
				public void onError(JMResult error) {
					Log.i(TAG, "SEND CALL CONTINUE FAILED:" + error);
				}
			});
			UserConfigs.saveLastCallId(mAppContext, "");
			Log.i(TAG, "send call continue end");
		}

		if (!mRunsOnForeground) {
			if (event.getCode() == 200) {
				if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() == null) {
					Log.w(TAG, "register sip on background, try unregister");
					mMainHandler.postDelayed(mVoIPUnRegisterRunnable, 30000);
				}
			}
		}
	}

	/**
	 * Acts only while the device network is connected and the current call has type 1. The media
	 * channel is re-initialized at most 3 times per call, because the counter rises only on
	 * success and both the connect and disconnect handlers reset it. For example, after three
	 * successful re-inits a fourth error is only logged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NetworkErrorEvent event) {
		if (!NetworkUtils.isConnected(mAppContext)) {
			Log.i(TAG, "ignore NetworkErrorEvent because of the bad network");
			return;
		}
		SipPhoneCall call = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall();
		if (call != null && call.getCallType() == 1) {
			Log.i(TAG, "receive NetworkErrorEvent counter:" + mReInitStreamCounter);
			if (mReInitStreamCounter < 3) {
				boolean success = JMVoIPToolkit.instance().getSipCallManager().reInitMediaStreamChannel(1);
				if (success) {
					mReInitStreamCounter++;
				}
			}
		} else {
			Log.i(TAG, "no active call or is not conf, ignore");
		}
	}

	/**
	 * Successful media re-inits in the current call; NetworkErrorEvent stops trying at 3.
	 */
	private int mReInitStreamCounter;

	/**
	 * Calls of type 1 switch to speaker. Every connected call starts the foreground service, stops
	 * ringing, restarts the 180 s SIP keep-alive cycle and resets the re-init counter.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(CallEvents.CallConnectedEvent event) {
		Log.i(TAG, "on receive CallConnectedEvent");

		if (event.getCall().getCallType() == 1) {
			Log.i(TAG, "CallConnectedEvent set speaker mode");
			JMVoIPToolkit.instance().getSipCallManager().setSpeakerMode(true);
		}

		ForegroundService.startService(mAppContext);

		GzbAlertUtil.getInstance().stopRingAndVibrate();

		mMainHandler.removeCallbacks(mVoIPKeepAliveRunnable);
		mMainHandler.postDelayed(mVoIPKeepAliveRunnable, 180000);

		mReInitStreamCounter = 0;
	}

	/**
	 * Records the finished conference so the helper can show its end-of-conference tips.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FinishConferenceEvent event) {
		confOverTipsHelper.updateLastConf(mAppContext, event);
	}

	/**
	 * Skipped entirely while CallOutTask is still trying, so the call services stay up. Otherwise
	 * it tears down what the call set up: keep-alive, foreground service, float window, ringing,
	 * the notification loop and the call tip. It then saves a record only for type 0 calls not
	 * flagged isYjhs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final CallEvents.CallDisconnectedEvent event) {
		Log.i(TAG, "on receive CallDisconnectedEvent");

		if (CallOutTask.instance() != null && CallOutTask.instance().stillTrying()) {
			Log.e(TAG, "CallOutTask is running, do not handle disconnected event");
			return;
		}

		confOverTipsHelper.updateLastCall(mAppContext, event);

		mReInitStreamCounter = 0;
		mMainHandler.removeCallbacks(mVoIPKeepAliveRunnable);

		ForegroundService.stopService(mAppContext);

		FloatWindowManager.getInstance(mAppContext).removeFloatWindow();

		GzbAlertUtil.getInstance().stopRingAndVibrate();

		removeInComingCallNotification();

		GzbNotificationService.cancelComingCallNotification(mAppContext);

		JMToolkit.instance().postEvent(new SetCallTipEvent(false, false));

		// getCall() is tested for null before any use, so the record code below never sees a null
		// call.
		if (event.getCall() == null || event.getCall().getCallType() != 0 || event.getCall().isYjhs()) {
			Log.e(TAG, "no need to save call record. call is null:" + (event.getCall() == null));
			return;
		}

		final CallNumber callNumber = event.getCall().getCallNumberExtInfo();
		// When the number has no user id, a lookup runs first, by caller uid or else by the number
		// itself. The record is saved only from the callback, so it carries the resolved identity
		// or the fallback id.
		if (TextUtils.isEmpty(callNumber.getUserId())) {
			String query = event.getCall().getCallerUid();
			if (TextUtils.isEmpty(query)) {
				query = callNumber.getCallNumber();
			}
			JMToolkit.instance().getMiscDataManager().getUserInfoByNumber(query, new IJMCallback<ExtendedUserInfo, JMResult>() {
				@Override
				public void onSuccess(ExtendedUserInfo result) {
					// Works out which contact attribute the number matched: the SIP account first,
					// then mobile, then extended attributes per tenement. The break ends only the
					// inner loop, so a match in a later tenement replaces the tid and attribute id
					// from an earlier one.
					Object extObj = result.getExtObject();
					if (extObj instanceof VCard) {
						VCard vcard = (VCard) extObj;
						callNumber.setUserId(vcard.getJid());
						if (TextUtils.equals(callNumber.getCallNumber(), vcard.getSipAccount())) {
							callNumber.setNumberAttrId("sipAccount");
						} else if (TextUtils.equals(callNumber.getCallNumber(), vcard.getMobile())) {
							callNumber.setNumberAttrId("mobile");
						} else {
							List<TenementAttribute> tenementAttributes = vcard.getTenementList();
							for (TenementAttribute tenementAttribute : tenementAttributes) {
								List<VCardAttribute> vCardAttributes = tenementAttribute.getExtAttrs();
								for (VCardAttribute vCardAttribute : vCardAttributes) {
									if (TextUtils.equals(vCardAttribute.getValue(), callNumber.getCallNumber())) {
										callNumber.setNumberTid(tenementAttribute.getTid());
										callNumber.setNumberAttrId(vCardAttribute.getId());
										break;
									}
								}
							}
						}
					} else if (extObj instanceof LocalContact) {
						LocalContact localContact = (LocalContact) extObj;
						callNumber.setUserId(localContact.getCid());
						callNumber.setUserName(localContact.getName());
					} else if (extObj instanceof PublicAccount) {
						PublicAccount pa = (PublicAccount) extObj;
						callNumber.setUserId(pa.getJid());
						callNumber.setUserName(pa.getName());
					}
					saveCallRecord(event);
				}

				@Override
				public void onError(JMResult error) {
					Log.e(TAG, "on getUserInfoByNumber error:" + error);
					// 构建一个临时userId用于入库
					String userId = JMToolkit.instance().getSystemManager().makeFullJid(callNumber.getCallNumber(), 7);
					callNumber.setUserId(userId);
					saveCallRecord(event);
				}
			});
		} else {
			saveCallRecord(event);
		}
	}

	/**
	 * In background, MainActivity is brought forward first and the notice screen opens over it. In
	 * foreground the notice screen opens directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final ReceiveNoticeEvent event) {
		Log.d(TAG, "ReceiveNoticeEvent-->" + event.getNotice().getNoticeId());

		if (!mRunsOnForeground) {
			Log.i(TAG, "ReceiveNoticeEvent:app runs on background, bring main activity to top");
			bringMainActivityToTop();
		}
		ShowNoticeActivity.showNotice(mAppContext);
	}

	/**
	 * Same flow as ReceiveNoticeEvent, for a batch of updated notices.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final UpdateNoticeEvent event) {
		Log.d(TAG, "UpdateNoticeEvent-->" + event.getNotices().size());

		if (!mRunsOnForeground) {
			Log.i(TAG, "UpdateNoticeEvent:app runs on background, bring main activity to top");
			bringMainActivityToTop();
		}
		ShowNoticeActivity.showNotice(mAppContext);
	}

	/**
	 * Stops the notice alert only when the notice screen is not open; otherwise ringing is left
	 * alone.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final ConfirmNoticeEvent event) {
		Log.d(TAG, "ConfirmNoticeEvent-->" + event.getNoticeId());
		if (!ShowNoticeActivity.isShowing()) {
			Log.d(TAG, "ConfirmNoticeEvent activity is not showing, just stop ring and vibrate");
			GzbAlertUtil.getInstance().stopRingAndVibrate();
		}
	}

	/**
	 * Server-requested log upload to the URL carried by the event. The upload presenter is created
	 * with a null argument on first use and reused afterwards.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PullLogEvent event) {
		Log.i(TAG, "receive upload log event:" + event.getUrl());
		if (mUploadLogPresenter == null) {
			mUploadLogPresenter = new UploadLogPresenter(null);
		}
		mUploadLogPresenter.setBackupUploadLogUrl(event.getUrl());
		mUploadLogPresenter.uploadLogs();
	}

	/**
	 * Login state machine, run on the main thread. Any event cancels the pending reLogin. Offline
	 * mode counts as logged in with no other work. LOGIN_SUCCESS runs the post-login setup in
	 * order and returns. Other codes choose the message for the user's language and show a toast,
	 * then call onLogout only for the listed auth, conflict, data, limit and account codes, and
	 * only while a login was active.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConnectionEvent event) {
		connectionEvent = event;
		Log.i(TAG, "receive connection event:" + event.getCode());
		mMainHandler.removeCallbacks(reLoginRunnable);
		if (event.getCode() == JMErrorCode.LOGIN_ERR_OFFLINE_MODE) {
			mLoggedIn = true;
		} else if (event.getCode() == JMErrorCode.LOGIN_SUCCESS) {
			// A stored timestamp of 0 means no token was ever saved, so the gzb token is requested
			// with refresh. After the first success saves the time, later logins pass false.
			boolean needFetchPushToken = UserConfigs.getUpdatePushTokenTimestamp(mAppContext) == 0L;
			getPushTokenNew(needFetchPushToken);

			mLoggedIn = true;

			UserConfigs.setUserId(JMToolkit.instance().getSystemManager().getMyJid());

			LocalConfigs.saveAutoLogin(mAppContext, true);

			LocalConfigs.saveErrorPasswordCounter(mAppContext, 0);

			getSipConfig();

			startPushService();

			setPushUserExtra();

			pullCallBackEvents();

			getFileToken();

			// Runs only when setNeedReportEvent(true) or onLogout armed the flag; clearing it
			// keeps automatic reconnections from reporting again.
			if (mNeedReportEvent) {
				mNeedReportEvent = false;

				JMToolkit.instance().getUtilsManager().reportEvent("app.start", "", "", "", null);

				JMToolkit.instance().getLoginManager().startKeepAlive(true, 180);
				JMToolkit.instance().getLoginManager().setAutoReconnect(true);
			}
			return;
		}

		// Starts from the current login state: a failure during a session may end it, while a
		// failure before login only shows a toast.
		boolean shouldLogout = mLoggedIn;

		String message = event.getMessage();

		// Any locale other than the three matched here keeps the default getMessage() text;
		// Locale.UK, for example, falls through unchanged.
		Locale locale = LocalConfigs.getLanguage(mAppContext);

		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			message = event.getMessage();
		} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
			message = event.getMessageTW();
		} else if (locale.equals(Locale.US)) {
			message = event.getMessageEN();
		}

		switch (event.getCode()) {

		case NETWORK_ERR_AUTH:
		case LOGIN_ERR_USER_NOT_FOUND:// 用户名或密码有误
			if (TextUtils.isEmpty(message)) {
				GzbToastUtils.show(mAppContext, R.string.qx_passwordoraccounterror, 0);
			} else {
				GzbToastUtils.show(mAppContext, message, 0);
			}

			// Counts credential failures; LOGIN_SUCCESS resets it to 0.
			int token = LocalConfigs.getErrorPasswordCounter(mAppContext);
			token += 1;
			LocalConfigs.saveErrorPasswordCounter(mAppContext, token);
			break;

		case NETWORK_ERR_CONFLICT:
			GzbToastUtils.show(mAppContext, R.string.qx_tips_loginwithotherclient, 0);
			break;
		case DATA_ERR_EXCEPTION:
			GzbToastUtils.show(mAppContext, R.string.data_broken, 0);
			break;
		case NETWORK_ERR_RES_LIMITED:
		case NETWORK_ERR_VERSION_LIMITED:
		case NETWORK_ERR_SERVER_UPGRADING:
		case NETWORK_ERR_WEAK_PASSWORD:
		case NETWORK_ERR_IP_WHITE_LIMITER:
			GzbToastUtils.show(mAppContext, R.string.acc_source_limited, 0);
			break;
		case NETWORK_ERR_LICENSE_DISABLED:
		case NETWORK_ERR_ACCOUNT_DELETED:
		case NETWORK_ERR_ACCOUNT_LIMITED:
		case NETWORK_ERR_COMPANY_REMOVED:
		case NETWORK_ERR_COMPANY_LIMITED:
		case NETWORK_ERR_LOGIN_COUNT_LIMITER:
		case NETWORK_ERR_POLICY_VIOLATION:
			if (TextUtils.isEmpty(message)) {
				// With no server text, the numeric code is appended in parentheses so the toast
				// still shows which limit applied.
				GzbToastUtils.show(mAppContext, mAppContext.getString(R.string.qx_currentbadnetwork_trylater) + "(" + event.getCode() + ")", 0);
			} else {
				GzbToastUtils.show(mAppContext, message, 0);
			}
			break;

		case LOGIN_LOGOUT_SUCCESS:
			shouldLogout = false;
			break;

		// Unlisted codes do not log out; the toast appears only before login, so transient errors
		// during a session stay silent.
		default:
			shouldLogout = false;
			if (!mLoggedIn) {
				if (TextUtils.isEmpty(message)) {
					GzbToastUtils.show(mAppContext, R.string.qx_currentbadnetwork_trylater, 0);
				} else {
					GzbToastUtils.show(mAppContext, message, 0);
				}
			}
			break;

		}

		if (shouldLogout) {
			onLogout();
		}

	}

	/**
	 * Builds a contact-type-1 record from the resolved CallNumber and stores it through the call
	 * list manager with no callback. Numbers containing "*93" are not stored. Ring end is the
	 * connect time if the call connected, else the end time. For example, a ring starting at 1000
	 * with no connect and an end at 9000 gives a ring span of 1000 to 9000.
	 */
	private void saveCallRecord(CallEvents.CallDisconnectedEvent event) {
		CallNumber callNumber = event.getCall().getCallNumberExtInfo();
		if (!TextUtils.isEmpty(callNumber.getCallNumber()) && callNumber.getCallNumber().contains("*93")) {
			return;
		}
		Log.i(TAG, "saveCallRecord:" + callNumber);
		CallDetailRecord item = new CallDetailRecord();

		item.setContactId(callNumber.getUserId());
		item.setContactType(1);

		item.setCallNumType(callNumber.getNumberAttrId());
		item.setCorpId(callNumber.getNumberTid());

		item.setDisplayNumber(callNumber.getCallNumber());
		// Direction 1 is stored as an outgoing call; every other direction is stored as incoming.
		item.setIsCallOut(event.getCall().getCallDirection() == 1);
		item.setTitle(callNumber.getUserName());

		// Maps call actions to statuses: miss 0, answered 1, rejected by the callee 2, answered on
		// another device 3, cancelled 4. Any other action leaves the status unset.
		switch (event.getCall().getCallAction()) {
		case TYPE_CALL_MISS:
			item.setStatus(0);
			break;
		case TYPE_REJECT_BY_CALLEE:
			item.setStatus(2);
			break;
		case TYPE_CALL_ANSWER:
			item.setStatus(1);
			break;
		case TYPE_ANSWER_BY_OTHER_DEVICE:
			item.setStatus(3);
			break;
		case TYPE_CALL_CANCEL:
			item.setStatus(4);
			break;
		default:
			break;
		}

		item.setStartTime(event.getCall().getStartTime());
		item.setEndTime(event.getCall().getEndTime());

		item.setStartRingTime(event.getCall().getStartRingTime());
		if (event.getCall().getConnectedTime() > 0) {
			item.setEndRingTime(event.getCall().getConnectedTime());
		} else {
			item.setEndRingTime(event.getCall().getEndTime());
		}

		JMToolkit.instance().getCallListManager().insertCallRecord(item, null);
	}

	/**
	 * Returns the SIP config cached by getSipConfig, or null when none is stored or the JSON fails
	 * to parse.
	 */
	public SipConfig loadSipConfig() {
		try {
			String json = UserConfigs.getSipConfig(mAppContext);
			if (TextUtils.isEmpty(json)) {
				return null;
			}

			return JSON.parseObject(json, SipConfig.class);
		} catch (Exception ex) {
			Log.e(TAG, "can not load sip config." + ex);
		}
		return null;
	}

	/**
	 * Three-way choice. With no SIP account yet it sets the SBC and server info and registers.
	 * With an account and either needKeepAlive or an active call it sends keepAlive. Otherwise it
	 * reconnects, but only in foreground, so a background call with no call and no keep-alive
	 * request does nothing. A null config is ignored.
	 */
	public void registerSip(SipConfig sipConfig, boolean needKeepAlive) {
		Log.i(TAG, "app runs on " + (mRunsOnForeground ? "foreground" : "background"));
		if (sipConfig == null) {
			return;
		}
		if (!JMVoIPToolkit.instance().getSipCallManager().isAccAdded()) {
			Log.w(TAG, "register sip account");
			JMVoIPToolkit.instance().getSipCallManager().setServerInfo(sipConfig.getSbcServer1(), sipConfig.getSbcServer1TlsPort(), sipConfig.getSbcServer2(), sipConfig.getSbcServer2TlsPort(), sipConfig.getSipServer());
			JMVoIPToolkit.instance().getSipCallManager().register(sipConfig.getSipAccount(), sipConfig.getPassword());
		} else if (needKeepAlive || JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() != null) {
			Log.w(TAG, "keep alive sip");
			JMVoIPToolkit.instance().getSipCallManager().keepAlive();
		} else if (mRunsOnForeground) {
			Log.w(TAG, "reconnect sip");
			JMVoIPToolkit.instance().getSipCallManager().reconnect();
		}

	}

	private void unregisterSip() {
		JMVoIPToolkit.instance().getSipCallManager().unregister();
	}

	/**
	 * Fetches SIP settings and caches them as JSON for loadSipConfig. It registers on the main
	 * handler only if no account was added meanwhile, so an existing registration is not repeated.
	 */
	private void getSipConfig() {
		JMToolkit.instance().getCtiManager().getPrivacySipConfig(new IJMCallback<SipConfig, JMResult>() {
			@Override
			public void onSuccess(final SipConfig config) {
				Log.i(TAG, "on getSipConfig");
				UserConfigs.saveSipConfig(mAppContext, JSON.toJSONString(config));
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!JMVoIPToolkit.instance().getSipCallManager().isAccAdded()) {
							registerSip(config, false);
						}
					}
				});
			}

			@Override
			public void onError(JMResult error) {
				Log.e(TAG, "getSipConfig error:" + error);
			}
		});
	}

	/**
	 * Starts the push toolkit with the node-server addresses held by the JSON-RPC manager. Any
	 * failure, such as a missing node-server response, is logged and push is not started.
	 */
	public void startPushService() {
		try {
			GetNodeServerResponse response = JMToolkit.instance().getJSONRPCManager().getNodeServerResponse();
			Log.i(TAG, "startPushService " + response.getInnerHost() + ":" + response.getInnerPort() + ", " + response.getOuterHost() + ":" + response.getOuterPort());
			JMPushToolkit.instance().start(mAppContext, response.getInnerHost(), response.getInnerPort(), response.getOuterHost(), response.getOuterPort());
		} catch (Exception ex) {
			Log.e(TAG, "startPushService failed", ex);
		}
	}

	/**
	 * Sends the user's new-message sound and vibrate settings to the push toolkit as JSON.
	 */
	public void setPushUserExtra() {
		PushUserExtra pushUserExtra = new PushUserExtra();
		pushUserExtra.setNewMessageHasSound(UserConfigs.getNewMsgHasSound(mAppContext));
		pushUserExtra.setNewMessageHasVibrate(UserConfigs.getNewMsgHasVibrate(mAppContext));
		JMPushToolkit.instance().setExtra(mAppContext, JSON.toJSONString(pushUserExtra));
	}

	/**
	 * Picks this device's push channel and sends PUSH_KEY_WHAT 500 ms later, with obj holding that
	 * vendor's settings. A disabled platform-push resource or an unrecognized device sends obj
	 * null, meaning gzb push only. Xiaomi and vivo use the jid followed by the device id as alias,
	 * Huawei fetches a token on a worker thread, and OPPO uses its registration id. Vendor
	 * callbacks that never fire send nothing.
	 */
	public void getPushTokenNew(final boolean refreshToken) {
		final String myJid = JMToolkit.instance().getSystemManager().getMyJid();
		Log.d(TAG, "getPushTokenNew myJid--> " + myJid + ", refreshToken:" + refreshToken);

		// Drops any earlier pending request, so only the latest call reaches setPacketProtocol.
		mMainHandler.removeMessages(PUSH_KEY_WHAT);
		// A single Message is filled in by whichever branch runs, sometimes later from a vendor
		// callback.
		final Message message = new Message();
		message.what = PUSH_KEY_WHAT;
		message.arg1 = refreshToken ? 1 : 0;

		if (!mAppContext.getResources().getBoolean(R.bool.enable_platform_push)) {
			mMainHandler.sendMessageDelayed(message, 500);
			return;
		}

		if (DeviceUtils.isXiaoMiDevice()) {//小米
			MiPushClient.setAlias(mAppContext, myJid + DeviceIdUtil.getDeviceId(mAppContext), null);

			NewPackStrategy.XmPush xmPush = new NewPackStrategy.XmPush();
			xmPush.setAppId(mAppContext.getString(R.string.xiaomi_app_id));
			xmPush.setAlias(myJid + DeviceIdUtil.getDeviceId(mAppContext));
			xmPush.setSound(Uri.parse("android.resource://" + mAppContext.getPackageName() + "/" + R.raw.push_ring).toString());
			xmPush.setChannelId("message_notification_channel");
			xmPush.setVoipChannelId("call_notification_channel");

			message.obj = xmPush;
			mMainHandler.sendMessageDelayed(message, 500);
		} else if (DeviceUtils.isHuaWeiDevice()) {//华为
			// getToken blocks, so it runs off the main thread. On ApiException obj stays null and
			// the message is still sent, so the server falls back to gzb push.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String token = HmsInstanceId.getInstance(mAppContext).getToken(myJid, "HCM");
						Log.d(TAG, "token-->" + (TextUtils.isEmpty(token) ? "empty" : "***"));

						NewPackStrategy.HwPush hwPush = new NewPackStrategy.HwPush();
						hwPush.setAppId(mAppContext.getString(R.string.huawei_app_id));
						hwPush.setPushToken(token);
						hwPush.setChannelId("message_notification_channel");
						hwPush.setVoipChannelId("call_notification_channel");

						message.obj = hwPush;
					} catch (ApiException e) {
						Log.e(TAG, "HMS getToken failed, use gzb push instead of huawei push:", e);
					}
					mMainHandler.sendMessageDelayed(message, 500);
				}
			}).start();
		} else if (DeviceUtils.isVivoDevice()) {//vivo
			// The alias is bound only after turnOnPush reports back, and the strategy message is
			// sent whatever state either callback reports. In foreground vivo push is switched off
			// again, matching onMoveToForeground.
			PushClient.getInstance(mAppContext).turnOnPush(new IPushActionListener() {
				@Override
				public void onStateChanged(int state) {
					Log.d(TAG, "vivo推送开启" + (state == 0 ? "成功" : "失败"));
					PushClient.getInstance(mAppContext).bindAlias(myJid + DeviceIdUtil.getDeviceId(mAppContext), new IPushActionListener() {
						@Override
						public void onStateChanged(int state) {
							NewPackStrategy.VPush vPush = new NewPackStrategy.VPush();
							vPush.setAppId(mAppContext.getString(R.string.vivo_app_id));
							vPush.setAlias(myJid + DeviceIdUtil.getDeviceId(mAppContext));
							vPush.setChannelId("message_notification_channel");
							vPush.setVoipChannelId("call_notification_channel");

							message.obj = vPush;
							mMainHandler.sendMessageDelayed(message, 500);

							if (mRunsOnForeground) {
								PushClient.getInstance(mAppContext).turnOffPush(vivoPushListener);
							}
						}
					});
				}
			});
		} else if(DeviceUtils.isOppoDevice()){//oppo
			// The registration id is also saved locally. If the app is in foreground, push is
			// paused again right after registering, matching onMoveToForeground.
			HeytapPushManager.init(mAppContext, true);
			HeytapPushManager.register(mAppContext, mAppContext.getString(R.string.oppo_app_key), mAppContext.getString(R.string.oppo_app_secret), new ICallBackResultService() {
				@Override
				public void onRegister(int responseCode, String registerID) {
					Log.d(TAG, "onRegister-->" + (TextUtils.isEmpty(registerID) ? "empty" : "***"));
					LocalConfigs.saveOppo(mAppContext, registerID);

					NewPackStrategy.OPush oPush = new NewPackStrategy.OPush();
					oPush.setAppId(mAppContext.getString(R.string.oppo_app_id));
					oPush.setRegistrationId(registerID);
					oPush.setChannelId("message_notification_channel");
					oPush.setVoipChannelId("call_notification_channel");

					message.obj = oPush;
					mMainHandler.sendMessageDelayed(message, 500);

					if (mRunsOnForeground) {
						HeytapPushManager.pausePush();
					}
				}

				@Override
				public void onUnRegister(int i) {

				}

				@Override
				public void onSetPushTime(int i, String s) {

				}

				@Override
				public void onGetPushStatus(int i, int i1) {

				}

				@Override
				public void onGetNotificationStatus(int i, int i1) {

				}
			});
		} else {
			mMainHandler.sendMessageDelayed(message, 500);
		}
	}

	/**
	 * Builds the push strategy. It holds the device id, enabled common settings with a message
	 * digest, a gzbPush section carrying the refresh flag, and the vendor section matching o's
	 * type. Huawei, Xiaomi and OPPO force refresh to true, vivo keeps the caller's flag, and null
	 * or any other object lists gzbPush as the only service. For example, an XmPush with
	 * refreshToken false gives the service list xmPush with refresh true.
	 */
	private void setPacketProtocol(Object o, boolean refreshToken) {
		NewPackStrategy request = new NewPackStrategy();
		request.setDeviceId(DeviceIdUtil.getDeviceId(mAppContext));

		NewPackStrategy.Common common = new NewPackStrategy.Common();
		if (mAppContext != null) {
			common.setAppName(mAppContext.getResources().getString(R.string.workbal));
		}
		common.setActive(true);
		common.setEnabled(true);
		common.setShowMsgDigest(true);
		List<String> notificationPushServices = new ArrayList<>();
		common.setNotificationPushServices(notificationPushServices);
		List<String> messagePushServices = new ArrayList<>();
		common.setMessagePushServices(messagePushServices);
		request.setCommon(common);

		NewPackStrategy.GzbPush gzbPush = new NewPackStrategy.GzbPush();
		gzbPush.setRefreshToken(refreshToken);
		request.setGzbPush(gzbPush);

		if (o instanceof NewPackStrategy.HwPush) {
			gzbPush.setRefreshToken(true);
			messagePushServices.add("hwPush");
			notificationPushServices.add("hwPush");
			request.setHwPush((NewPackStrategy.HwPush) o);
		} else if (o instanceof NewPackStrategy.XmPush) {
			gzbPush.setRefreshToken(true);
			messagePushServices.add("xmPush");
			notificationPushServices.add("xmPush");
			request.setXmPush((NewPackStrategy.XmPush) o);
		} else if(o instanceof NewPackStrategy.OPush){
			gzbPush.setRefreshToken(true);
			messagePushServices.add("oPush");
			notificationPushServices.add("oPush");
			request.setoPush((NewPackStrategy.OPush) o);
		} else if(o instanceof NewPackStrategy.VPush){
			messagePushServices.add("vPush");
			notificationPushServices.add("vPush");
			request.setvPush((NewPackStrategy.VPush) o);
		} else {
			messagePushServices.add("gzbPush");
			notificationPushServices.add("gzbPush");
		}

		JMToolkit.instance().getPrivacyManager().setPushStrategy(request, new IJMCallback<NewSetPacketStrategyResponse, JMResult>() {
			@Override
			public void onSuccess(NewSetPacketStrategyResponse result) {
				// An empty gzb token counts as failure: no timestamp is saved and
				// mPushTokenFetched keeps its value.
				if (TextUtils.isEmpty(result.getGzbPushToken())) {
					Log.e(TAG, "setPushStrategy returned empty token");
					return;
				}
				// The saved time is what makes later logins request without refresh.
				UserConfigs.saveUpdatePushTokenTimestamp(mAppContext, System.currentTimeMillis());
				long newVersion = LocalConfigs.getNewPushTokenVersion(mAppContext);

				Log.i(TAG, "on getPushTokenNew success, begin to set new version:" + newVersion);
				JMPushToolkit.instance().setPushToken(mAppContext, JMToolkit.instance().getSystemManager().getMyJid(), result.getGzbPushToken(), newVersion);
				mPushTokenFetched = true;
			}

			@Override
			public void onError(JMResult error) {
				Log.d(TAG, "setPushStrategy onError-->" + error.getCode());
				// Only these three error codes fall back to the older queryPushToken path; any
				// other error leaves the token unfetched.
				if (error.getCode() == JMErrorCode.REQUEST_ERR_FEATURE_NOT_IMPL ||
						error.getCode() == JMErrorCode.JM_EREQUEST_SERVICE_UNAVAILABLE ||
						error.getCode() == JMErrorCode.JM_EREQUEST_REMOTE_SERVER_NOT_FOUND) {
					Log.d(TAG, "use old packet strategy");
					getPushToken();
				}
			}
		});
	}

	/**
	 * Older token path. It queries the gzb push token by device id and on success records the
	 * time, then hands the token and the stored version to the push toolkit, like
	 * setPacketProtocol's success path.
	 */
	public void getPushToken() {
		Log.i(TAG, "begin get push token");
		JMToolkit.instance().getPrivacyManager().queryPushToken(DeviceIdUtil.getDeviceId(mAppContext), new IJMCallback<String, JMResult>() {
			@Override
			public void onSuccess(String result) {
				UserConfigs.saveUpdatePushTokenTimestamp(mAppContext, System.currentTimeMillis());
				long newVersion = LocalConfigs.getNewPushTokenVersion(mAppContext);

				Log.i(TAG, "on get push token success, begin to set new version:" + newVersion);
				JMPushToolkit.instance().setPushToken(mAppContext, JMToolkit.instance().getSystemManager().getMyJid(), result, newVersion);
				mPushTokenFetched = true;
			}

			@Override
			public void onError(JMResult error) {
				Log.e(TAG, "queryPushToken onError-->" + (error));
			}
		});
	}

	/**
	 * Fires a SINGLE_TOP PendingIntent for MainActivity from the application context; any failure
	 * in send, such as a cancelled intent, is logged.
	 */
	private void bringMainActivityToTop() {
		Log.i(TAG, "bringMainActivityToTop");
		Intent notificationIntent = new Intent(mAppContext, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, 0, notificationIntent, 0);
		try {
			pendingIntent.send();
		} catch (Throwable ex) {
			Log.e(TAG, "CAN NOT BRING MAIN ACRIVITY TO TOP:" + ex);
		}
	}

	/**
	 * Receives CONNECTIVITY_ACTION broadcasts on the application context. It is registered in
	 * initialize and removed by shutdown.
	 */
	public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

		/**
		 * The first broadcast after registration is dropped. The flag is cleared before any early
		 * return, so exactly one broadcast is skipped.
		 */
		private boolean mFirstNotify = true;

		public void register(Context context) {
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		public void unregister(Context context) {
			// unregisterReceiver throws when the receiver is not registered, for example after a
			// second shutdown; that is logged and ignored.
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
				Log.e(TAG, "can not unregister receiver");
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean firstNotify = mFirstNotify;
			mFirstNotify = false;
			if (intent == null || intent.getAction()==null) {
				return;
			}
			if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.w(TAG, "Action is not CONNECTIVITY_ACTION so return");
				return;
			}
			if (firstNotify) {
				Log.w(TAG, "the first connectivity action, ignore it");
				return;
			}

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// The type comes from the broadcast extra. lastNetworkType is updated here so
			// checkNetworkRunnable compares against the latest change. Any Wi-Fi change, connected
			// or not, runs performLocationJob for network-switch subscriptions.
			int networkType = intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE);
			boolean isWiFi = networkType == ConnectivityManager.TYPE_WIFI;
			boolean isMobile = networkType == ConnectivityManager.TYPE_MOBILE;
			NetworkInfo networkInfo = cm.getNetworkInfo(networkType);
			lastNetworkType = networkInfo !=null ? networkInfo.getTypeName() : "\u672a\u77e5\u7f51\u7edc\u7c7b\u578b";
			boolean isConnected = networkInfo != null && networkInfo.isConnected();

			if (isWiFi) {
				Log.w(TAG, "WiFi" + (isConnected ? " - CONNECTED" : " - DISCONNECTED"));
				performLocationJob();
			} else if (isMobile) {
				Log.w(TAG, "Mobile" + (isConnected ? " - CONNECTED" : " - DISCONNECTED"));
			} else {
				Log.w(TAG, lastNetworkType + (isConnected ? " - CONNECTED" : " - DISCONNECTED"));
			}

			if (firstNotify) {
				Log.w(TAG, "the first connectivity action, ignore it");
				return;
			}

			// When connected while logged in, the login reconnects unless the app is in background
			// with a push token, the case where onMoveToBackground let the connection go. SIP is
			// re-registered only in foreground.
			if (isConnected) {
				if (mLoggedIn) {
					if (!mPushTokenFetched || mRunsOnForeground) {
						JMToolkit.instance().getLoginManager().reconnect();
					}
					if (mRunsOnForeground) {
						// reregister sip
						SipConfig sipConfig = loadSipConfig();
						registerSip(sipConfig, false);
					}
				}
			}
		}
	}

	/**
	 * Stops the one-second notification loop started by buildIncomingCallNotification. Nulling the
	 * field makes later calls do nothing until the next incoming call.
	 */
	public void removeInComingCallNotification() {
		if (mInCommingCallRunnable != null) {
			Log.e(TAG, "removeInComingCallNotification()");
			mMainHandler.removeCallbacks(mInCommingCallRunnable);
			mInCommingCallRunnable = null;
		}
	}

	/**
	 * Location and network-switch subscriptions stored by AddSubscriptionEvent. performLocationJob
	 * and checkNetworkRunnable read it, DeleteSubscriptionEvent prunes it, and onLogout empties
	 * it.
	 */
	private List<SubscriptionEvent> subscriptionEvents = new ArrayList<>();

	/**
	 * Parameter holder for LocationService.startService. interval starts at 60000 and is replaced
	 * by a subscription's interval value, which is 0 when the attribute lacks that key.
	 */
	private class StartLocationServiceRunnable implements Runnable {

		private int interval = 60000;

		void setInterval(int interval) {
			this.interval = interval;
		}

		private String mEventName;

		void setEventName(String eventName) {
			this.mEventName = eventName;
		}

		private String networkId;

		void setNetworkId(String networkId) {
			this.networkId = networkId;
		}

		private String networkType;

		public void setNetworkType(String networkType) {
			this.networkType = networkType;
		}

		private String networkName;

		public void setNetworkName(String networkName) {
			this.networkName = networkName;
		}

		private String appId;

		void setAppId(String appId) {
			this.appId = appId;
		}

		@Override
		public void run() {
			LocationService.startService(mAppContext, mEventName, appId, networkId, networkType, networkName, interval);
		}
	}

	/**
	 * Stops LocationService for the app id set just before posting. It is posted 500 ms after a
	 * delete, and a start posted in that window removes it.
	 */
	private class StopLocationServiceRunnable implements Runnable {
		private String appId;

		public void setAppId(String appId) {
			this.appId = appId;
		}

		@Override
		public void run() {
			LocationService.stopService(mAppContext, appId);
		}
	}

	/**
	 * Restarts location reporting for each stored network-switch subscription. Each start uses the
	 * subscription's interval, the current network type name and Wi-Fi SSID, and a fresh random
	 * network id. Any pending stop is removed first, so a switch right after a delete keeps
	 * reporting.
	 */
	private void performLocationJob() {
		ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		WifiManager wifiManager = (WifiManager) mAppContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		String networkType = networkInfo !=null ? networkInfo.getTypeName() : "\u672a\u77e5\u7f51\u7edc\u7c7b\u578b";
		String networkName = "";
		if (wifiInfo != null) {
			networkName = wifiInfo.getSSID();
		}

		for (SubscriptionEvent item : subscriptionEvents) {
			if (TextUtils.equals(item.getName(), networkSwitchEventName())) {
				String attribute = item.getAttribute();
				String eventName = item.getName();
				Log.d(TAG, "AddSubscriptionEvent-->" + eventName + "--attribute-->" + attribute);
				// The attribute is parsed as JSON; a missing interval key yields 0.
				JSONObject jsonObject = JSON.parseObject(attribute);
				int interval = jsonObject.getIntValue("interval");
				Log.i(TAG, "interval-->" + interval);

				startLocationServiceRunnable.setInterval(interval);
				startLocationServiceRunnable.setEventName(eventName);
				startLocationServiceRunnable.setNetworkId(UUID.randomUUID().toString());
				startLocationServiceRunnable.setNetworkType(networkType);
				startLocationServiceRunnable.setNetworkName(networkName);
				startLocationServiceRunnable.setAppId(item.getAppId());

				mMainHandler.removeCallbacks(stopLocationServiceRunnable);
				mMainHandler.post(startLocationServiceRunnable);
			}
		}
	}

	/**
	 * 检测电话当前是否正在使用
	 */
	private boolean phoneIsInUse() {
		TelephonyManager mTelephonyManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = mTelephonyManager.getCallState();
		// Ringing and off-hook both count as in use, so a SIP call arriving during a ringing or
		// active phone call is rejected.
		if (callState != TelephonyManager.CALL_STATE_IDLE) {
			return true;
		}
		return false;
	}

	/**
	 * Type name last seen by the receiver or checkNetworkRunnable. It starts as null, so the first
	 * poll differs unless the receiver has set it, because the fallback text keeps networkType
	 * non-null.
	 */
	private String lastNetworkType;

	/**
	 * Events without an attribute are ignored. A location subscription is stored, sets the relogin
	 * flag and starts LocationService now with its interval and current network. A network-switch
	 * subscription is stored, sets the flag and restarts the 60 s network-type poll instead of
	 * starting location at once.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AddSubscriptionEvent event) {
		if (!TextUtils.isEmpty(event.getEvent().getAttribute())) {
			String attribute = event.getEvent().getAttribute();
			String eventName = event.getEvent().getName();
			Log.d(TAG, "AddSubscriptionEvent-->" + eventName + "--attribute-->" + attribute);
			if (!TextUtils.isEmpty(attribute) && TextUtils.equals(eventName, "location")) {
				this.subscriptionEvents.add(event.getEvent());
				LocalConfigs.setIsNeedReLogin(mAppContext, true);
				JSONObject jsonObject = JSON.parseObject(attribute);
				int interval = jsonObject.getIntValue("interval");
				Log.i(TAG, "interval-->" + interval);
				ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				WifiManager wifiManager = (WifiManager) mAppContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();

				String networkType = networkInfo !=null ? networkInfo.getTypeName() : "\u672a\u77e5\u7f51\u7edc\u7c7b\u578b";
				String networkName = "";
				if (wifiInfo != null) {
					networkName = wifiInfo.getSSID();
				}

				startLocationServiceRunnable.setInterval(interval);
				startLocationServiceRunnable.setAppId(event.getEvent().getAppId());
				startLocationServiceRunnable.setEventName(eventName);
				startLocationServiceRunnable.setNetworkType(networkType);
				startLocationServiceRunnable.setNetworkName(networkName);
				startLocationServiceRunnable.setNetworkId(UUID.randomUUID().toString());

				mMainHandler.removeCallbacks(stopLocationServiceRunnable);
				mMainHandler.post(startLocationServiceRunnable);
			} else if (!TextUtils.isEmpty(attribute) && TextUtils.equals(eventName, networkSwitchEventName())) {
				LocalConfigs.setIsNeedReLogin(mAppContext, true);
				this.subscriptionEvents.add(event.getEvent());
				mMainHandler.removeCallbacks(checkNetworkRunnable);
				mMainHandler.postDelayed(checkNetworkRunnable, 60000);
			}
		}
	}

	/**
	 * Polls every 60 s while a network-switch subscription exists and the presenter is
	 * initialized; otherwise it stops rescheduling itself. When the active network's type name
	 * differs from the last one seen, for example WIFI then MOBILE, performLocationJob runs.
	 */
	private Runnable checkNetworkRunnable = new Runnable() {
		@Override
		public void run() {
			boolean hasNetworkSwitchEvent = false;

			for (SubscriptionEvent item : subscriptionEvents) {
				// The loop stops at the first match; without the break, a later non-matching item
				// would reset the flag.
				hasNetworkSwitchEvent = TextUtils.equals(networkSwitchEventName(), item.getName());
				if (hasNetworkSwitchEvent) {
					break;
				}
			}

			if (hasNetworkSwitchEvent && mAppContext != null) {
				mMainHandler.postDelayed(checkNetworkRunnable, 60000);

				ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				String networkType = networkInfo !=null ? networkInfo.getTypeName() : "\u672a\u77e5\u7f51\u7edc\u7c7b\u578b";
				boolean isEqual = TextUtils.equals(lastNetworkType, networkType);

				Log.d(TAG, "check network type is equals-->" + isEqual + " lastNetworkType-> " + lastNetworkType + " networkType-> " + networkType);
				if (!isEqual) {
					performLocationJob();
				}
				lastNetworkType = networkType;
			} else {
				Log.d(TAG, "no necessary to check net work type because hasNetworkSwitchEvent-->" + hasNetworkSwitchEvent + " mAppContext = null --> " + (mAppContext == null));
			}
		}
	};

	/**
	 * Location deletes are always applied; network-switch deletes apply only when isConnect() is
	 * false. An item is removed when its app id equals the event's, whatever its name. The second
	 * test also removes items whose id differs but both are empty, such as null against "", when
	 * the names match. When none remain the relogin flag is cleared, and the stop is posted 500 ms
	 * later.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DeleteSubscriptionEvent event) {
		Log.d(TAG, "DeleteSubscriptionEvent-->" + event.getEvent().getName());
		if (TextUtils.equals(event.getEvent().getName(), "location")) {
			stopLocationServiceRunnable.setAppId(event.getEvent().getAppId());
			for (Iterator<SubscriptionEvent> iterator = subscriptionEvents.iterator(); iterator.hasNext(); ) {
				SubscriptionEvent item = iterator.next();
				if (TextUtils.equals(item.getAppId(), event.getEvent().getAppId())) {
					iterator.remove();
					continue;
				}
				if (TextUtils.isEmpty(event.getEvent().getAppId()) && TextUtils.isEmpty(item.getAppId()) && TextUtils.equals(item.getName(), event.getEvent().getName())) {
					iterator.remove();
				}
			}

			if (subscriptionEvents.size() == 0) {
				LocalConfigs.setIsNeedReLogin(mAppContext, false);
			}
			mMainHandler.postDelayed(stopLocationServiceRunnable, 500);
		} else if (TextUtils.equals(event.getEvent().getName(), networkSwitchEventName()) && !event.isConnect()) {
			stopLocationServiceRunnable.setAppId(event.getEvent().getAppId());
			for (Iterator<SubscriptionEvent> iterator = subscriptionEvents.iterator(); iterator.hasNext(); ) {
				SubscriptionEvent item = iterator.next();
				if (TextUtils.equals(item.getAppId(), event.getEvent().getAppId())) {
					iterator.remove();
					continue;
				}
				if (TextUtils.isEmpty(event.getEvent().getAppId()) && TextUtils.isEmpty(item.getAppId()) && TextUtils.equals(item.getName(), event.getEvent().getName())) {
					iterator.remove();
				}
			}

			if (subscriptionEvents.size() == 0) {
				LocalConfigs.setIsNeedReLogin(mAppContext, false);
			}
			mMainHandler.postDelayed(stopLocationServiceRunnable, 500);
		}
	}

	/**
	 * After login, asks the server for subscribed event types and starts LocationService for the
	 * first location or network-switch entry that has an attribute, then stops looking. That entry
	 * is not added to subscriptionEvents. A null or empty list clears the relogin flag, and errors
	 * are ignored.
	 */
	private void pullCallBackEvents() {
		JMToolkit.instance().getCallbackManager().getCallbackEventTypes(new IJMCallback<List<SubscriptionEvent>, JMResult>() {
			@Override
			public void onSuccess(List<SubscriptionEvent> result) {
				if (result != null && result.size() > 0) {
					ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = cm.getActiveNetworkInfo();
					WifiManager wifiManager = (WifiManager) mAppContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					String networkType = networkInfo !=null ? networkInfo.getTypeName() : "\u672a\u77e5\u7f51\u7edc\u7c7b\u578b";
					String networkName = "";
					if (wifiInfo != null) {
						networkName = wifiInfo.getSSID();
					}

					for (SubscriptionEvent item : result) {
						Log.d(TAG, "SubscriptionEvent -- >" + item.getName());
						String attribute = item.getAttribute();
						String eventName = item.getName();
						if (!TextUtils.isEmpty(attribute) && (TextUtils.equals(eventName, "location") || TextUtils.equals(eventName, networkSwitchEventName()))) {
							JSONObject jsonObject = JSON.parseObject(attribute);
							int interval = jsonObject.getIntValue("interval");
							Log.i(TAG, "interval-->" + interval);

							startLocationServiceRunnable.setInterval(interval);
							startLocationServiceRunnable.setAppId(item.getAppId());
							startLocationServiceRunnable.setEventName(eventName);
							startLocationServiceRunnable.setNetworkType(networkType);
							startLocationServiceRunnable.setNetworkName(networkName);
							startLocationServiceRunnable.setNetworkId(UUID.randomUUID().toString());

							mMainHandler.removeCallbacks(stopLocationServiceRunnable);
							mMainHandler.post(startLocationServiceRunnable);
							break;
						}
					}
				} else {
					LocalConfigs.setIsNeedReLogin(mAppContext, false);
				}
			}

			@Override
			public void onError(JMResult error) {
			}
		});
	}

	/**
	 * Caches the file-service token in LocalConfigs for later use; failures are only logged.
	 */
	private void getFileToken() {
		JMToolkit.instance().getFileManager().getToken(new IJMCallback<String, JMResult>() {
			@Override
			public void onSuccess(String result) {
				LocalConfigs.setFileToken(mAppContext, result);
			}

			@Override
			public void onError(JMResult error) {
				Log.e(TAG, "on getToken error" + error);
			}
		});
	}

	/**
	 * Wraps the incoming-call launch intent in a distinct PendingIntent for the notification.
	 */
	private PendingIntent getIncomingCallIntentByNotification(String callNumber) {
		Log.d(TAG, "getIncomingCallIntentByNotification");
		return getPendingIntent(getIncomingCallIntent(callNumber));
	}

	/**
	 * The launch target depends on whether the user started the app: MainActivity if so, otherwise
	 * SplashActivity. The extras carry intent type 1 and the caller number.
	 */
	private Intent getIncomingCallIntent(String callNumber) {
		Intent intent;
		if (((GzbApplication) mAppContext.getApplicationContext()).isStartFromUser()) {
			Log.d(TAG, "application.isStartFromUser()");
			intent = new Intent(mAppContext.getApplicationContext(), MainActivity.class);
		} else {
			Log.d(TAG, "! application.isStartFromUser()");
			intent = new Intent(mAppContext.getApplicationContext(), SplashActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_INTENT_TYPE", 1);
		intent.putExtra("EXTRA_CALL_NUMBER", callNumber);
		return intent;
	}

	private PendingIntent getIncomingConfCallIntentByNotification(String serialnumber) {
		Log.d(TAG, "getIncomingConfCallIntentByNotification");
		return getPendingIntent(getConfIncomingCallIntent(serialnumber));
	}

	/**
	 * Same choice of target as getIncomingCallIntent, with intent type 2 and the conference serial
	 * number.
	 */
	private Intent getConfIncomingCallIntent(String serialnumber) {
		Intent intent;
		if (((GzbApplication) mAppContext.getApplicationContext()).isStartFromUser()) {
			Log.d(TAG, "application.isStartFromUser()");
			intent = new Intent(mAppContext.getApplicationContext(), MainActivity.class);
		} else {
			Log.d(TAG, "! application.isStartFromUser()");
			intent = new Intent(mAppContext.getApplicationContext(), SplashActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_INTENT_TYPE", 2);
		intent.putExtra("EXTRA_CONF_SERIALNUMBER", serialnumber);
		return intent;
	}

	/**
	 * The request code is the current time cast to int, which keeps each PendingIntent distinct,
	 * so FLAG_UPDATE_CURRENT does not rewrite the extras of one an earlier notification still
	 * holds.
	 */
	private PendingIntent getPendingIntent(Intent intent) {
		return PendingIntent.getActivity(mAppContext.getApplicationContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Does nothing in foreground. In background, an app the user started brings MainActivity
	 * forward; otherwise ConnectingActivity starts with the call or conference intent to open
	 * afterwards. A SetCallTipEvent then marks a call as in progress, with the serial number for
	 * conferences.
	 */
	private void tryPullMainActivityToTop(CallEvents.IncomingCallEvent event) {
		if (mRunsOnForeground) {
			Log.i(TAG, "tryPullMainActivityToTop runs on foreground, no need to pull again");
			return;
		}

		GzbApplication application = (GzbApplication) mAppContext;
		if (application.isStartFromUser()) {
			Log.i(TAG, "tryPullMainActivityToTop -> app runs on background, bring main activity to top");
			bringMainActivityToTop();
		}
		else {
			Log.i(TAG, "tryPullMainActivityToTop -> app not running, start ConnectingActivity first");
			if (event.isMeetingCall()) {
				Intent intent = getConfIncomingCallIntent(event.getConfSerialNumber());
				ConnectingActivity.startConnectingActivity(mAppContext, intent);
			} else {
				Intent intent = getIncomingCallIntent(event.getCallNumber());
				ConnectingActivity.startConnectingActivity(mAppContext, intent);
			}
		}

		SetCallTipEvent postEvent = new SetCallTipEvent(event.isMeetingCall(), true);
		if (event.isMeetingCall()) {
			postEvent.setSerialNumber(event.getConfSerialNumber());
		}
		JMToolkit.instance().postEvent(postEvent);
	}

	/**
	 * Conferences with an empty auto-accept marker ring and show ConfActivity. A marker equal to
	 * TAG_AUTO_ACCEPT_CONF or to this conference's serial number answers at once, stops ringing
	 * and clears the marker. A marker naming another conference leaves this call untouched. Voice
	 * calls ring and open CallActivity. Screens open only when the user started the app.
	 */
	private void showCallActivity(CallEvents.IncomingCallEvent event) {
		GzbApplication application = (GzbApplication) mAppContext;
		if (!application.isStartFromUser()) {
			// 如果之前程序没启动就不启动来电页面，后续可能从其他地方启动
			Log.i(TAG, "showCallActivity:app not running, not showing incoming call(conf) activities");
		}

		if (event.isMeetingCall()) {
			String serialNum = JMToolkit.instance().getConfManager().getAutoAcceptConference();

			if (TextUtils.isEmpty(serialNum)) {
				Log.i(TAG, "showCallActivity -> isMeetingCall()  serialNum = null");
				// Ringing starts only if not already running, so a repeated event does not restart
				// the alert.
				if (!GzbAlertUtil.getInstance().isRing()) {
					GzbAlertUtil.getInstance().startRingAndVibrate(mAppContext);
				}

				if (application.isStartFromUser()) {// else will start from notification
					ConfActivity.startIncomingCallActivity(mAppContext, event.getConfSerialNumber());
				}
			} else {
				if ("TAG_AUTO_ACCEPT_CONF".equals(serialNum) || TextUtils.equals(serialNum, event.getConfSerialNumber())) {
					Log.i(TAG, "showCallActivity -> isMeetingCall()  serialNum = autoAcceptConf");
					// 走voip，需要自动接听会议
					boolean result = JMVoIPToolkit.instance().getSipCallManager().answerCall();
					if (result) {
						Log.d(TAG, "showCallActivity -> answerCall() ->success");
					} else {
						Log.e(TAG, "showCallActivity ->  answerCall() ->fail");
					}
					GzbAlertUtil.getInstance().stopRingAndVibrate();
					JMToolkit.instance().getConfManager().setAutoAcceptConference("");
				}
			}
		} else {
			Log.d(TAG, "showCallActivity -> event.getCallNumber():" + event.getCallNumber());
			// voice call
			CallNumber callee = new CallNumber();
			callee.setCallNumber(event.getCallNumber());
			callee.setUserName(event.getCallNumber());

			if (!GzbAlertUtil.getInstance().isRing()) {
				GzbAlertUtil.getInstance().startRingAndVibrate(mAppContext);
			}
			if (application.isStartFromUser()) {
				CallActivity.startActivityForIncomingCall(mAppContext, callee);
			}
		}
	}

	/**
	 * Looks up the caller's name or the conference subject for the notification title. After 4 s
	 * it starts a loop that rebuilds the call notification every second while the app stays in
	 * background. The loop ends when the app comes forward or removeInComingCallNotification
	 * cancels it. The title is reset first, so a previous caller's name is not shown if the lookup
	 * fails.
	 */
	private void buildIncomingCallNotification(CallEvents.IncomingCallEvent event) {
		GzbNotificationService.inComingCallNameTemp = "";

		if (event.isMeetingCall()) {
			JMToolkit.instance().getConfManager().queryConference("", event.getConfSerialNumber(), new IJMCallback<Conference, JMResult>() {
				@Override
				public void onSuccess(Conference result) {
					GzbNotificationService.inComingCallNameTemp = result.getSubject();
					Log.e(TAG, "  GzbNotificationService.inComingCallNameTemp:" + GzbNotificationService.inComingCallNameTemp);
				}

				@Override
				public void onError(JMResult error) {

				}
			});
		} else {
			CallNumber callNumber = JMVoIPToolkit.instance().getSipCallManager().getCurrentCall().getCallNumberExtInfo();
			JMToolkit.instance().getOrgManager().getVCardByNumber(callNumber.getCallNumber(), true, new IJMCallback<VCard, JMResult>() {
				@Override
				public void onSuccess(VCard result) {
					GzbNotificationService.inComingCallNameTemp = result.getName();
					Log.e(TAG, "  GzbNotificationService.inComingCallNameTemp:" + GzbNotificationService.inComingCallNameTemp);
				}

				@Override
				public void onError(JMResult error) {

				}
			});
		}

		// callType 1 marks a conference notification and 0 a voice call for
		// GzbNotificationService.
		final int callType = event.isMeetingCall() ? 1 : 0;

		final PendingIntent pendingCallIntent;
		if (event.isMeetingCall()) {
			pendingCallIntent = getIncomingConfCallIntentByNotification(event.getConfSerialNumber());
		} else {
			pendingCallIntent = getIncomingCallIntentByNotification(event.getCallNumber());
		}
		final String tagName = event.isMeetingCall() ? "IncomingConfCallEvent" : "IncomingCallEvent";

		mInCommingCallRunnable = new Runnable() {
			@Override
			public void run() {
				// Once the app is in foreground the loop stops rescheduling itself, leaving the
				// call screen to take over.
				if (!mRunsOnForeground) {
					Log.d(TAG, tagName + " -> mInComingCallRunnable ->!mRunsOnForeground");
					GzbNotificationService.buildCallNotification(mAppContext, callType, pendingCallIntent);
					mMainHandler.postDelayed(this, 1000);
				} else {
					Log.d(TAG, tagName + " -> mInComingCallRunnable ->isRunsOnForeground");
				}
			}
		};
		mMainHandler.postDelayed(mInCommingCallRunnable, 4000);
	}

	/**
	 * Current incoming-call notification loop; each incoming call replaces it, and
	 * removeInComingCallNotification clears it.
	 */
	private Runnable mInCommingCallRunnable;
}
