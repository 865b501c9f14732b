/*
 * Runs a long-lived Android service that holds one WebSocket connection to a push server and
 * passes received events to pluggable handlers. Commands arrive as intent extras in
 * onStartCommand. They save the configuration and server addresses, load a handler class by
 * reflection and schedule a connect on a private worker thread. That thread looks up the socket
 * URL with an HTTPS JSON-RPC call, opens the socket and blocks until the listener reports open,
 * close or failure; close and failure post a randomized reconnect back to the same thread. A
 * policy object, a scheduled job, a broadcast receiver and a sync account are started alongside,
 * and stop() tears them all down.
 */
package com.jm.pushtoolkit;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiahe.gzb.logger.JeLog;
import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.entity.JsonRpcResponse;
import com.jm.pushtoolkit.entity.MessageType;
import com.jm.pushtoolkit.entity.PushConfigs;
import com.jm.pushtoolkit.entity.PushContent;
import com.jm.pushtoolkit.entity.PushToolkitConfig;
import com.jm.pushtoolkit.handler.AbstractPushHandler;
import com.jm.pushtoolkit.policy.FixedHeartbeatPolicy;
import com.jm.pushtoolkit.policy.IKeepAlivePolicy;
import com.jm.pushtoolkit.syncadapter.AccountHelper;
import com.jm.pushtoolkit.utils.PushConnectInterceptor;
import com.jm.pushtoolkit.utils.XmppStringUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class PushService extends Service implements IPushCore {

    private static final String TAG = "PushService";
    /**
     * Upper bound in milliseconds (15 minutes) for the one-shot job on API 23 and above; that
     * job's minimum latency is 240 s.
     */
    private static final int MAX_EXECUTION_DELAY_MILLIS = 900000;
    /**
     * Job id used by both setupJobScheduler and cancelJobScheduler, so the cancel removes the job
     * scheduled here.
     */
    private static final int GZB_JOB_ID = 1;
    /**
     * Also used by PushInnerService, which posts and then removes a foreground notification under
     * this id.
     */
    private static final int NOTIFICATION_ID = 2;
    public static final String PUSH_CONNECT_POLICY_EXTRA = "PUSH_CONNECT_POLICY_EXTRA";
    public static final String PUSH_KEEP_ALIVE_FAIL_EXTRA = "PUSH_KEEP_ALIVE_FAIL_EXTRA";
    public static final String PUSH_EXECUTE_KEEP_ALIVE_PING_BY_HEART_BEAT = "PUSH_EXECUTE_KEEP_ALIVE_PING_BY_HEART_BEAT";
    public static final String PUSH_EXECUTE_KEEP_ALIVE_EXTRA = "PUSH_EXECUTE_KEEP_ALIVE_EXTRA";
    /**
     * Message codes for ServiceHandler; sendServiceHandlerMsg keeps at most one pending message
     * per code.
     */
    private static final int CONNECT_TO_WEB_SOCKET = 1;
    private static final int CLOSE_WEB_SOCKET = 2;
    private static final int PING = 3;
    /**
     * Its looper runs every connect, close and ping, so socket setup never overlaps with itself;
     * stop() quits it and sets it to null.
     */
    private HandlerThread mHandlerThread;
    private Handler mServiceHandler;
    private GzbWebSocketListener mSocketListener;
    private static final String BASE_URL = "ws://%s:%s/login";
    /**
     * Login attempts since the last successful open. loginPushService caps it at 10 and resets it
     * to 0 on success, and autoReconnect scales its random delay from it.
     */
    private AtomicInteger connectTimes = new AtomicInteger(0);
    private OkHttpClient mOkHttpClient;
    private PushToolkitConfig mToolkitConfig;
    /**
     * Loaded in onCreate and replaced by a setPushToken command that carries a non-empty id; login
     * and stop read the token stored under it.
     */
    private String mUserId;
    /**
     * Copy-on-write, so the dispatch loops iterate a snapshot even while handlers are registered
     * or removed from another thread.
     */
    private List<AbstractPushHandler> mPushHandlers=new CopyOnWriteArrayList<>();
    /**
     * Told of every start intent, connect and disconnect; created and started once in onCreate and
     * stopped in stop().
     */
    private IKeepAlivePolicy mPolicy;
    private PushReceiver mPushReceiver;
    /**
     * Chooses which address requestPushUrl tries first: true means inner, then outer. Each attempt
     * sets it to the address just tried.
     */
    private boolean mUserInnerAddr=false;
    /**
     * Set in onDestroy before the socket is cancelled, so the close or failure callback that
     * follows does not schedule a reconnect.
     */
    private boolean mDestroyed=false;

    public PushService() {
    }

    /**
     * Adds the handler unless an equal one is already in the list (List.contains uses equals) and
     * returns whether it was added.
     */
    public boolean registerHandler(AbstractPushHandler handler) {
        if(mPushHandlers.contains(handler)) {
            return false;
        } else {
            mPushHandlers.add(handler);
            return true;
        }
    }

    public void unregisterHandler(AbstractPushHandler handler) {
        mPushHandlers.remove(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mDestroyed=false;
        if(mHandlerThread == null){
            mHandlerThread = new HandlerThread("PushService Thread");
            mHandlerThread.start();
            // The handler is bound to the worker's looper, so messages posted from any thread run
            // there.
            mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
        mUserId = PushConfigs.getUserId(this);
        if(mPolicy == null) {
            mPolicy = new FixedHeartbeatPolicy(this);
            mPolicy.start();
        }

        mPushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(PushReceiver.WAKE_PUSH_ACTION);
        registerReceiver(mPushReceiver, filter);

        AccountHelper.addSyncAccount(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        stopForeground(true);
        try {
            stop();
        } catch (Exception e) {
            Log.e(TAG, " stop() failed", e);
        }

        try {
            mDestroyed = true;
            if (null != mSocketListener) {
                mSocketListener.closeWebSocket(1000, "the push service was destroyed");
                mSocketListener = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "closeWebSocket failed", e);
        }
        // Failures here, such as unregistering a receiver that is not registered, are ignored.
        try {
            unregisterReceiver(mPushReceiver);
        }catch (Exception e){

        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind ");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands run before the connect check, so a start command has already saved the
        // addresses and config that the login reads.
        if(intent !=null && intent.hasExtra("command")) {
            processCommands(intent);
        }

        // After a process restart the config exists only in storage, so it is reloaded from what
        // the start command saved.
        if(mToolkitConfig == null){
            Log.i(TAG, "mToolkitConfig is null? initialize again");
            initialize(PushConfigs.getPushConfig(this));
        }

        mPolicy.onReceiveCommand(intent);

        //如果进程被清理，重建service时主动连一次websocket，
        //在onStartCommand中判断mSocketListener是否有效，
        //如果无效则不管onclose种情况，重连
        if (mSocketListener == null
                || mSocketListener.isDisconnected()) {
            Log.d(TAG, "onStartCommand: connection broken, try to reconnect");
            // The 500 ms delay, combined with the de-duplication in sendServiceHandlerMsg, merges
            // a burst of start intents into one login attempt.
            sendServiceHandlerMsg(CONNECT_TO_WEB_SOCKET, 500);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Rescheduled on every start. setupJobScheduler cancels all of the app's jobs first,
            // so only one job from here is pending at a time.
            setupJobScheduler();
        }
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // new instance receives a null intent.
        return START_STICKY;
    }

    @Override
    public void onConnectionUnavailable() {
        sendServiceHandlerMsg(CLOSE_WEB_SOCKET, 0);
    }

    @Override
    public void sendPing() {
        sendServiceHandlerMsg(PING, 0);
    }

    @Override
    public boolean isConnected() {
        // True only between onOpen and the next onClosing or onFailure.
        return mSocketListener !=null && mSocketListener.isConnected();
    }

    @Override
    public String getUserExtra() {
        return PushConfigs.getUserExtra(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * An empty config leaves mToolkitConfig null, so onStartCommand tries again with the stored
     * config on the next start.
     */
    private void initialize(String data) {
        if(TextUtils.isEmpty(data)){
            Log.e(TAG, "initialize failed, config is empty");
            return;
        }
        mToolkitConfig = JSON.parseObject(data,PushToolkitConfig.class);
        //初始化logger
        flushLog();
        Log.init(mToolkitConfig.getLogDir(),"jm_push_log.txt");

        try {
            // The named class needs a public constructor that takes one String. Any exception in
            // this block is logged and skips the remaining steps.
            Class pushHandlerClass = Class.forName(mToolkitConfig.getPushHandlerClassName());
            Constructor<AbstractPushHandler> constructor = pushHandlerClass.getConstructor(String.class);
            AbstractPushHandler handler = constructor.newInstance("CustomMessageHandler");
            handler.setPushCore(this);
            registerHandler(handler);
            // Every handler in the list is initialized, not only the one just loaded, so a second
            // initialize call initializes earlier handlers again.
            for (AbstractPushHandler pushHandler : mPushHandlers) {
                pushHandler.initialize();
            }
        }catch (Exception e){
            Log.e(TAG, "CAN NOT LOAD CUSTOM HANDLER:", e);
        }
        Log.i(TAG, "initialize finish");
    }

    /**
     * Only stores the two address pairs. The socket is opened later by the connect message, whose
     * requestPushUrl reads these values back.
     */
    private void start(String innerAddr, int innerPort, String outerAddr, int outerPort){
        Log.i(TAG, "start innerHost:"+innerAddr+", innerPort:"+innerPort
                +", outerHost:"+outerAddr+", outerPort:"+outerPort);
        PushConfigs.saveInnerAddr(this, innerAddr);
        PushConfigs.saveInnerPort(this, innerPort);
        PushConfigs.saveOuterAddr(this, outerAddr);
        PushConfigs.saveOuterPort(this, outerPort);
    }

    /**
     * Clears the stored push token for the current user while keeping its version. Then it stops
     * the service, its job and sync account, shuts down the handlers, the worker thread and the
     * policy, and cancels the socket.
     */
    private void stop() {
        Log.i(TAG, "*************** stop ***************");
        if(!TextUtils.isEmpty(mUserId)){
            PushConfigs.PushToken token = PushConfigs.getPushToken(this, mUserId);
            if(token != null){
                setPushToken(mUserId,"",token.getVersion());
            }
        }
        // stopService leads to onDestroy, which calls stop() again; the null checks on the thread
        // let that second pass skip the thread teardown.
        stopService(new Intent(this, PushService.class));
        cancelJobScheduler();
        AccountHelper.cancelSyncAccount(this);

        for(AbstractPushHandler pushHandler : mPushHandlers){
            pushHandler.shutdown();
        }
        if(mHandlerThread != null){
            // quitSafely lets messages that are already due finish. Setting mServiceHandler to
            // null turns later sendServiceHandlerMsg calls into no-ops.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        mServiceHandler = null;
        mPolicy.stop();

        if(mSocketListener != null){
            mSocketListener.closeWebSocket(1000, "close by shutdown");
        }
    }

    /**
     * Whether the save succeeds is decided by PushConfigs.savePushToken; when it refuses, the
     * stored version is logged next to the new one.
     */
    public void setPushToken(String userId, String pushToken, long version){
        if(!PushConfigs.savePushToken(this, userId, pushToken, version)){
            Log.e(TAG, "setPushToken failed, oldVersion:"+PushConfigs.getPushToken(this, userId).getVersion()
                    +", newVersion:"+version+", userId:"+userId);
        }else{
            Log.i(TAG, "setPushToken success, newVersion:"+version+", userId:"+userId);
        }
    }

    public void setUserExtra(String extra) {
        PushConfigs.saveUserExtra(this, extra);
    }

    public void flushLog() {
        Log.i(TAG, "flush log");
        JeLog.JNI_fflush();
    }

    /**
     * Dispatches on the "command" string extra. Unknown names and "initialize" do nothing, and any
     * exception is logged so onStartCommand carries on.
     */
    private void processCommands(Intent intent){
        String command = intent.getStringExtra("command");
        if(TextUtils.isEmpty(command)){
            Log.w(TAG, "CAN NOT PROCESS EMPTY COMMAND");
            return;
        }
        Log.i(TAG, "processCommands:"+command);

        try {
            switch (command){
                case "initialize": {
                    break;
                }
                case "start": {
                    // The raw config is saved before parsing so a restarted process can reload it
                    // in onStartCommand.
                    String data = intent.getStringExtra("config");
                    PushConfigs.savePushConfig(this, data);
                    initialize(data);
                    String innerHost = intent.getStringExtra("innerHost");
                    // A missing port defaults to 0, which requestPushUrl rejects because it is
                    // below 1000.
                    int innerPort = intent.getIntExtra("innerPort",0);
                    String outerHost = intent.getStringExtra("outerHost");
                    int outerPort = intent.getIntExtra("outerPort",0);
                    start(innerHost,innerPort,outerHost,outerPort);
                    break;
                }
                case "stop": {
                    stop();
                    break;
                }
                case "setPushToken": {
                    String userId = intent.getStringExtra("userId");
                    String token = intent.getStringExtra("token");
                    long version = intent.getLongExtra("version", 0);
                    // An empty userId keeps the previous mUserId, but the token is still saved
                    // under the userId as given.
                    if (!TextUtils.isEmpty(userId)) {
                        mUserId = userId;
                        PushConfigs.saveUserId(this, userId);
                    }
                    setPushToken(userId, token, version);
                    break;
                }
                case "setExtra": {
                    String extra = intent.getStringExtra("extra");
                    setUserExtra(extra);
                    break;
                }
                case "flushLog": {
                    flushLog();
                    break;
                }
                default:
                    break;
            }
        }catch (Exception e){
            Log.e(TAG, "PROCESS COMMAND:"+command+" failed:"+e);
        }
    }

    /**
     * From API 26 a notification must name a channel, so a high-importance channel is created and
     * a notification bound to it is built. Older levels get an empty Notification.
     */
    private Notification obtainNotification(){
        if(Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("JM_CHANNEL_ID", "JM_FOREGROUND",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            return new Notification.Builder(getApplicationContext(), "JM_CHANNEL_ID").build();
        }
        return new Notification();
    }

    /**
     * Picks the foreground form by API level. API 26 and up use the channel notification, 25 also
     * starts PushInnerService with the same id, 21 to 24 use a blank notification, and 20 or lower
     * does nothing. Errors are logged.
     */
    private void startForegroundCompat(){
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(NOTIFICATION_ID, obtainNotification());
            }else if(Build.VERSION.SDK_INT >= 25) {
                startForeground(NOTIFICATION_ID, new Notification());
                startService(new Intent(this, PushInnerService.class));
            }else if(Build.VERSION.SDK_INT > 20){
                startForeground(NOTIFICATION_ID, new Notification());
            }
        }catch (Exception e){
            Log.e(TAG, "ERROR in startForegroundCompat:"+e);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupJobScheduler() {
        try {
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // cancelAll removes every job of this app, not just GZB_JOB_ID, before the new one is
            // scheduled.
            scheduler.cancelAll();
            ComponentName serviceName = new ComponentName(getPackageName(),
                    PushScheduleService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(GZB_JOB_ID, serviceName);
            // On API 23 and up this is a one-shot job that runs between 4 and 15 minutes after
            // scheduling, and each onStartCommand schedules it again. Lower levels use a 4-minute
            // periodic job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setMinimumLatency(240 * 1000);
                builder.setOverrideDeadline(MAX_EXECUTION_DELAY_MILLIS);
            } else {
                builder.setPeriodic(240 * 1000);
            }

            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            int result = scheduler.schedule(builder.build());
            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), hence the check for
            // values of 0 or below.
            if (result <= 0) {
                Log.e(TAG, "schedule error\uff01");
            } else {
                Log.i(TAG, "setup job scheduler");
            }
        } catch (Exception e) {
            Log.e(TAG, "can not set up scheduler:", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void cancelJobScheduler(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            scheduler.cancel(GZB_JOB_ID);
        }
    }


    /**
     * 随机重连
     */
    private void autoReconnect() {
        // The delay is a random value below connectTimes × 5 s. For example, 3 attempts give
        // nextInt(15000), which is 0 to 14999 ms; the cap of 10 keeps the delay under 50 s, and 0
        // attempts reconnect at once. Nothing is scheduled once the service is destroyed.
        if (mDestroyed) {
            Log.e(TAG, "service was destroyed, do not reconnect");
            return;
        }
        // 如果当前重连次数值小于 0 ，为异常情况，保护一下
        int reconnectTime = connectTimes.get();
        if (reconnectTime < 0) {
            Log.w(TAG, String
                    .format(Locale.US, "connectTime is less than zero:", reconnectTime));
            reconnectTime = 0;
        }

        int delay = 0;
        if (reconnectTime > 0) {
            try {
                // nextInt needs a positive bound; reconnectTime is at least 1 here, and the catch
                // falls back to no delay.
                delay = new Random().nextInt(reconnectTime * 5 * 1000);
            } catch (Exception e) {
                delay = 0;
            }
        }

        if(reconnectTime == 0) {
            delay = 0;
        }
        Log.i(TAG, "close on failure, reconnect server after " + delay + " milliseconds");
        sendServiceHandlerMsg(CONNECT_TO_WEB_SOCKET, delay);
    }

    /**
     * Runs on the worker thread. It skips when a connection is open or in progress or there is no
     * network, fetches the socket URL, then opens the socket and blocks up to 10 s for the
     * outcome. The failure paths after the URL lookup set mSocketListener to null, so the next
     * attempt starts with a fresh, disconnected listener.
     */
    private void loginPushService() {
        Log.i(TAG, "begin loginPushService");
        if (null == mSocketListener) {
            mSocketListener = new GzbWebSocketListener();
        }

        if (!mSocketListener.isDisconnected()) {
            Log.w(TAG, "already connected, no need to login, "
                    + "state:" + mSocketListener.getConnState());
            return;
        }

        if (!isNetworkAvailable()) {
            Log.w(TAG, "network is unavailable, will not try login");
            return;
        }

        // A null URL means every address failed, so a randomized retry is scheduled. The
        // empty-token and empty-URL check below stops without scheduling one.
        String pushUrl = requestPushUrl();
        if (pushUrl == null) {
            autoReconnect();
            return;
        }

        String deviceToken = mToolkitConfig == null ? "" : mToolkitConfig.getDeviceToken();
        PushConfigs.PushToken pushToken = PushConfigs.getPushToken(this, mUserId);

        if (TextUtils.isEmpty(deviceToken)
                || TextUtils.isEmpty(pushToken.getToken())
                || TextUtils.isEmpty(pushUrl)){
            Log.e(TAG, "loginPushService failed:deviceToken empty:"+TextUtils.isEmpty(deviceToken)
                    +", userId:"+mUserId
                    +", pushToken empty:"+TextUtils.isEmpty(pushToken.getToken())
                    +", pushUrl:"+pushUrl);
            mSocketListener = null;
            return;
        }

        // Counted before connecting and capped at 10, which bounds the delay in autoReconnect.
        if (connectTimes.get() < 10) {
            connectTimes.incrementAndGet();
        }
        Log.d(TAG, "loginPushService: connect times:" + connectTimes.get());

        String url = appendPushUrlParams(pushUrl, pushToken.getToken(),
                deviceToken);

        try {
            // Marking CONNECTING before the socket exists makes isDisconnected return false, so
            // onStartCommand does not queue another login during the wait.
            mSocketListener.setConnecting();
            if (null == mOkHttpClient) {
                // This client is reused for every socket. A read timeout of 0 disables OkHttp's
                // read timeout, so a quiet socket is not dropped for idling.
                mOkHttpClient = new OkHttpClient.Builder()
                        .readTimeout(0, TimeUnit.MILLISECONDS)
                        .addInterceptor(new PushConnectInterceptor())
                        .build();
            }
            // reset closes the condition before the new socket starts, so the wait below only sees
            // a callback from this attempt.
            mSocketListener.reset(pushToken,mUserId);
            Request request = new Request.Builder().url(url).build();
            mSocketListener.mWebSocket = mOkHttpClient.newWebSocket(request, mSocketListener);
            // Listener callbacks arrive on OkHttp's own threads, so blocking this worker thread
            // does not keep them from opening the condition.
            if (!mSocketListener.waitForConnectionResult()) {
                Log.e(TAG, "wating for connection response time out");
                try {
                    mSocketListener.closeWebSocket(1000,"CONNECT TIMEOUT!!!");
                } catch (Exception e) {
                    Log.e(TAG, "close websocket error:", e);
                }
                mSocketListener = null;
            } else if (!mSocketListener.isConnected()) {
                Log.e(TAG, "connect to server failed");
                mSocketListener = null;
            } else {
                Log.i(TAG, "login push server success");
                connectTimes.set(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "error in build request.url:" + pushUrl + ", error:" + e);
            mSocketListener = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "onTaskRemoved");
        try {
            startService(new Intent(this, PushService.class));
        }catch (Exception e){
            Log.e(TAG, "CAN NOT start service "+e);
        }
    }

    /**
     * 请求初始化封装成消息模式
     *
     * @param what       消息
     * @param delayMills 等待消息执行时间
     */
    private void sendServiceHandlerMsg(final int what, final long delayMills) {
        // mServiceHandler is null after stop(), so requests made then are dropped. A pending
        // message with the same code is removed first, so only the newest delay counts: a connect
        // queued for 500 ms followed by one for 0 ms runs once, immediately.
        if (mServiceHandler == null) {
            return;
        }

        Log.d(TAG, "sendServiceHandlerMsg what:" + what + ", delayMillis:" + delayMills);

        if (mServiceHandler.hasMessages(what)) {
            Log.d(TAG, "message repeat what:" + what + ", delayMillis:" + delayMills);
            mServiceHandler.removeMessages(what);
        }

        mServiceHandler.sendEmptyMessageDelayed(what, delayMills);
    }

    private String requestPushUrl(){
        List<String> types = new ArrayList<>();
        if(mUserInnerAddr) {
            types.add("inner");
            types.add("outter");
        }else{
            types.add("outter");
            types.add("inner");
        }
        for(String type : types) {
            String addr = PushConfigs.getInnerAddr(this);
            int port = PushConfigs.getInnerPort(this);
            // Records the kind being tried, so after a success the next call starts with the same
            // kind.
            mUserInnerAddr=true;
            if("outter".equals(type)) {
                addr = PushConfigs.getOuterAddr(this);
                port = PushConfigs.getOuterPort(this);
                mUserInnerAddr=false;
            }
            if(TextUtils.isEmpty(addr) || port <1000 || port >65535) {
                continue;
            }
            OkHttpClient client = getOkHttpClient();
            String method = "jsonrpc";
            String json = "{\"jsonrpc\":\"2.0\" , " +
                    "\"method\":\"utils.client.getServerAddrConfig\" , " +
                    "\"id\":\"" + UUID.randomUUID().toString() + "\"" +
                    ",\n\"params\":{\n\"serverAddr\" : \"" + addr + "\",\n\"userId\" : \"\"\n}\n}";
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBodyPost = RequestBody.create(MEDIA_TYPE, json);
            Request request = new Request.Builder().url(String.format(Locale.US, "https://%s:%s/%s", addr, port, method)).post(requestBodyPost).build();
            try {
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                if(body != null){
                    String string = body.string();
                    Log.d(TAG, "string===" + string);
                    JSONObject parse = (JSONObject) JSON.parse(string);
                    Object result = parse.get("result");
                    // A reply without a result makes getResult() null; the resulting exception is
                    // caught and the loop moves on to the next address.
                    JsonRpcResponse jsonRpcResponse = JSON.parseObject(string, JsonRpcResponse.class);
                    return jsonRpcResponse.getResult().getPushUrl();
                }
            } catch (Exception e) {
                Log.e(TAG, "request push url failed:", e);
                continue;
            }
        }
        return null;
    }

    /**
     * Only the active network is checked; having no active network, or one that is not yet
     * connected, counts as unavailable.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new short-timeout client on each call for the URL lookup, separate from the
     * long-lived WebSocket client kept in mOkHttpClient.
     */
    public static OkHttpClient getOkHttpClient(){
        OkHttpClient client = new OkHttpClient.Builder().
                connectTimeout(2, TimeUnit.SECONDS).
                writeTimeout(15, TimeUnit.SECONDS).
                readTimeout(30, TimeUnit.SECONDS).
                addNetworkInterceptor(new PushConnectInterceptor()).
                build();
        return client;
    }

    public static String appendPushUrlParams(String baseUrl, String pushToken, String deviceToken) {
        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        StringBuilder sb = new StringBuilder();
            sb.append("pushToken")
                    .append("=").append(pushToken);
            sb.append("&" + "deviceToken")
                    .append("=").append(deviceToken);
            String params = sb.toString();
        return baseUrl + (baseUrl.contains("?") ? "&" : "?") + params;
    }

    /**
     * Runs the three message codes on the worker thread; close and ping do nothing when no
     * listener exists.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_TO_WEB_SOCKET:
                    loginPushService();
                    break;
                case CLOSE_WEB_SOCKET:
                    if(mSocketListener != null){
                        mSocketListener.closeWebSocket(1000,"close by user");
                    }
                    break;
                case PING:
                    if(mSocketListener != null){
                        mSocketListener.ping();
                    }
                    break;
            }
        }
    }

    /**
     * Tracks one connection's state: DISCONNECTED by default, then CONNECTING and CONNECTED. It
     * wakes the waiting login through a ConditionVariable, acknowledges incoming messages and
     * passes them to every handler, and turns close and failure into reconnects or token events.
     */
    class GzbWebSocketListener extends WebSocketListener {

        private static final int DISCONNECTED = 0;
        private static final int CONNECTING = 1;
        private static final int CONNECTED = 2;

        private WebSocket mWebSocket;
        /**
         * Closed by reset and opened by onOpen, onClosing or onFailure; once it is open, block
         * returns at once until reset closes it again.
         */
        private ConditionVariable mCondition = new ConditionVariable();
        private int mConnState;
        private PushConfigs.PushToken mPushToken;
        private String mCurrentUserId;

        public GzbWebSocketListener() {
        }

        /**
         * Returns false if none of those callbacks opened the condition within 10 s.
         */
        public boolean waitForConnectionResult() {
            return mCondition.block(10000);
        }

        public void reset(PushConfigs.PushToken pushToken, String userId){
            mCondition.close();
            mWebSocket=null;
            mPushToken=pushToken;
            mCurrentUserId=userId;
        }

        public void setConnecting() {
            mConnState = CONNECTING;
        }

        public int getConnState() {
            return mConnState;
        }

        public boolean isDisconnected() {
            return mConnState == DISCONNECTED;
        }

        public boolean isConnected() {
            return mConnState == CONNECTED;
        }

        /**
         * The code and reason are only logged; cancel drops the socket at once, without a close
         * handshake.
         */
        public void closeWebSocket(int code, String reason) {
            Log.d(TAG, "closeWebSocket: code " + code + " reason " + reason);
            if (null != mWebSocket) {
                mWebSocket.cancel();
            }
        }

        /**
         * Sends a PING message with a fresh id and the current time. The server's PONG comes back
         * through onMessage to handlePongEvent; with no socket nothing is sent.
         */
        public void ping() {
            if (null != mWebSocket) {
                PushContent pushContent = new PushContent();
                PushContent.Message message = new PushContent.Message();
                message.setType(MessageType.PING.getName());
                message.setMsgId(UUID.randomUUID().toString());
                message.setTimestamp(System.currentTimeMillis());
                pushContent.setMessage(message);
                String json = JSON.toJSONString(pushContent);
                Log.d(TAG, "SEND:" + json);
                mWebSocket.send(json);
            }
        }

        /**
         * Passes each handler the notification's fields plus the whole notification re-serialized
         * as extra. fromId falls back to the local part of extras.pid when empty. One handler's
         * exception is logged and does not stop the others.
         */
        private void handleNotification(PushContent.Notification content){
            Log.d(TAG, "handleNotification");
            PushContent.Notification.Extras extras = content.getExtras();
            String msgId = content.getMsgId();
            String alert = content.getAlert();
            int badge  = content.getBadge();
            String sound  = content.getSound();
            String fromName = extras.getSenderUserName();
            String fromId = TextUtils.isEmpty(content.getFromId()) ? XmppStringUtils.parseLocalpart(extras.getPid()) : content.getFromId();
            String fromType =  content.getFromType();
            String fromCustomId =  extras.getSenderUserCustomId();
            long timestamp =  content.getTimestamp();
            String extra = JSONObject.toJSONString(content);
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleNotification(extra, alert, badge, fromId, fromType, fromName, fromCustomId, msgId, sound, timestamp);
                }catch (Exception e){
                    Log.e(TAG, "HANDLE PUSH MESSAGE FILED:", e);
                }
            }
        }

        /**
         * Each handler receives the call id, caller, sender name, conference id and alert taken
         * from the message extras.
         */
        private void handleCallEvent(PushContent.Message message){
            Log.d(TAG, "handleCallEvent");
            PushContent.Message.Extras extras = message.getExtras();
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleCallEvent(extras.getCallId(), extras.getCaller(),
                            extras.getSenderUserName(), message.getExtras().getConfId(), message.getExtras().getAlert());
                }catch (Exception e){
                    Log.e(TAG, "HANDLE CALL EVENT FILED:", e);
                }
            }
        }

        private void handleCallStopEvent(PushContent.Message message){
            Log.d(TAG, "handleCallStopEvent");
            PushContent.Message.Extras extras = message.getExtras();
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleCallStopEvent(extras.getCallId());
                }catch (Exception e){
                    Log.e(TAG, "HANDLE CALL EVENT FILED:", e);
                }
            }
        }

        private void handleUrgentNoticeEvent(PushContent.Message message){
            Log.d(TAG, "handleUrgentNoticeEvent");
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleUrgentNoticeEvent();
                }catch (Exception e){
                    Log.e(TAG, "HANDLE URGENT NOTICE EVENT FILED:", e);
                }
            }
        }

        private void handleAwakenNoticeEvent(PushContent.Message message){
            Log.d(TAG, "handleAwakenNoticeEvent");
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleAwakenNoticeEvent();
                }catch (Exception e){
                    Log.e(TAG, "HANDLE AWAKEN NOTICE EVENT FILED:", e);
                }
            }
        }

        private void handleBlackBoxEvent(PushContent.Message message){
            Log.d(TAG, "handleBlackBoxEvent");
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleBlackBoxEvent(message.getExtras().getUploadDir());
                }catch (Exception e){
                    Log.e(TAG, "HANDLE AWAKEN NOTICE EVENT FILED:", e);
                }
            }
        }

        private void handlePongEvent(PushContent.Message message){
            Log.d(TAG, "handlePongEvent");
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handlePong();
                } catch (Exception e) {
                    Log.e(TAG, "HANDLE PONG EVENT FILED:", e);
                }
            }
        }

        private void handleOfflineEvent(PushContent.Message message){
            Log.d(TAG, "handleOfflineEvent");
            String content = message.getExtras().getAlert();
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleOffline(content, message.getFromId(), message.getFromType(),
                            message.getSound(), message.getTimestamp());
                } catch (Exception e) {
                    Log.e(TAG, "HANDLE OFFLINE EVENT FILED:", e);
                }
            }
        }

        private void handleClearEvent(PushContent.Message message){
            Log.d(TAG, "handleClearEvent");
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handleClearNotification(message.getExtras().getItems());
                } catch (Exception e) {
                    Log.e(TAG, "HANDLE CLEAR EVENT FILED:", e);
                }
            }
        }

        /**
         * Reached from onClosing for close codes 4401 and 4403; no reconnect follows it.
         */
        public void handlePushTokenInvalidEvent(){
            Log.d(TAG, "handlePushTokenInvalidEvent");
            for(AbstractPushHandler pushHandler :  mPushHandlers) {
                try {
                    pushHandler.handlePushTokenInvalid();
                } catch (Exception e) {
                    Log.e(TAG, "HANDLE PUSH TOKEN INVALID EVENT FILED:", e);
                }
            }
        }

        /**
         * Acknowledges a received message by sending an ACK whose extras.reqId is the received
         * msgId; without a socket the ack is not sent and is only logged.
         */
        private void doSendAckToServer(String reqId){
            Log.d(TAG, "doSendAckToServer");
            //发送ack给服务器
            PushContent pushContent = new PushContent();
            PushContent.Message pushMessage = new PushContent.Message();
            pushMessage.setType(MessageType.ACK.getName());
            pushMessage.setMsgId(UUID.randomUUID().toString());
            pushMessage.setTimestamp(System.currentTimeMillis());
            PushContent.Message.Extras extras = new PushContent.Message.Extras();
            extras.setReqId(reqId);
            pushMessage.setExtras(extras);
            pushContent.setMessage(pushMessage);
            if(mWebSocket != null) {
                Log.d(TAG, "SEND:" + JSON.toJSONString(pushContent));
                mWebSocket.send(JSON.toJSONString(pushContent));
            } else {
                Log.e(TAG, "webSocket is null, can not send ack " + reqId);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage RECV:" + text);
            PushContent content;
            try {
                content = JSON.parseObject(text, PushContent.class);
            }catch (Exception e){
                Log.e(TAG, "can not parse json:"+text+", error:"+e);
                return;
            }
            if(content.getMessage() != null){
                String type = content.getMessage().getType();
                if(!MessageType.PONG.getName().equals(type)) {
                    doSendAckToServer(content.getMessage().getMsgId());
                }

                if(MessageType.CALL_EVENT.getName().equals(type)){
                    handleCallEvent(content.getMessage());
                }else if(MessageType.CALL_STOP_EVENT.getName().equals(type)){
                    handleCallStopEvent(content.getMessage());
                }else if(MessageType.URGENT_NOTICE.getName().equals(type)){
                    handleUrgentNoticeEvent(content.getMessage());
                }else if(MessageType.PONG.getName().equals(type)){
                    handlePongEvent(content.getMessage());
                }else if(MessageType.OFFLINE.getName().equals(type)){
                    handleOfflineEvent(content.getMessage());
                }else if(MessageType.CLEAR.getName().equals(type)){
                    handleClearEvent(content.getMessage());
                }else if(MessageType.AWAKEN_NOTICE.getName().equals(type)){
                    handleAwakenNoticeEvent(content.getMessage());
                }else if(MessageType.BLACK_BOX.getName().equals(type)){
                    handleBlackBoxEvent(content.getMessage());
                }
            }else if(content.getNotification() != null){
                doSendAckToServer( content.getNotification().getMsgId());
                handleNotification(content.getNotification());
            }

        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen: " + response.toString());
            // State and socket are set before the condition opens, so the woken login sees
            // CONNECTED.
            mConnState = CONNECTED;
            mWebSocket = webSocket;
            mCondition.open();
            mPolicy.onConnected();
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.e(TAG, "onClosing! Code: " + code + ", Reason: " + reason);
            mConnState = DISCONNECTED;
            mCondition.open();
            mPolicy.onDisconnected();
            if (code == 4419) {
                Log.e(TAG, "onClosing: did not reconnect");
                return;
            }
            if(code == 4400){
                Log.e(TAG, "onClosing: did not reconnect");
                return;
            }
            if(code == 4401 || code == 4403){
                Log.e(TAG, "onClosing: pushToken is invalid, request main process to get new token");
                handlePushTokenInvalidEvent();
                return;
            }
            if(code == 4409){
                Log.e(TAG, "onClosing: onConflict, begin to clear push token");
                for (AbstractPushHandler pushHandler : mPushHandlers) {
                    pushHandler.handleConflict();
                }
                if(mPushToken != null) {
                    // Uses the token and user id that reset captured for this connection, not the
                    // current mUserId.
                    setPushToken(mCurrentUserId, "", mPushToken.getVersion());
                }
                autoReconnect();
                return;
            }
            autoReconnect();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.e(TAG, "onFailure: " + t + " response " + (response != null ? response.toString() : "null"));
            mConnState = DISCONNECTED;
            mCondition.open();
            mPolicy.onDisconnected();
            autoReconnect();
        }

    }

    /**
     * Enters the foreground under the same notification id as PushService and stops itself at
     * once; its onDestroy removes its notification with stopForeground(true).
     */
    public static class PushInnerService extends Service {
        @Override
        public void onCreate(){
            super.onCreate();
            //创建message，发送到前台
            this.startForeground(NOTIFICATION_ID, new Notification());
            this.stopSelf();
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
            this.stopForeground(true);
            Log.d(TAG, "PushInnerService onDestroy: ");
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
