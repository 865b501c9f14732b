package com.dallalix.webrtcsdk.sdkmanager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.dallalix.webrtc.AudioTrack;
import com.dallalix.webrtc.Camera1Enumerator;
import com.dallalix.webrtc.Camera2Enumerator;
import com.dallalix.webrtc.CameraEnumerator;
import com.dallalix.webrtc.CameraVideoCapturer;
import com.dallalix.webrtc.ExternalVideoCapturer;
import com.dallalix.webrtc.FileVideoCapturer;
import com.dallalix.webrtc.Logging;
import com.dallalix.webrtc.PeerConnection;
import com.dallalix.webrtc.PeerConnectionFactory;
import com.dallalix.webrtc.RendererCommon;
import com.dallalix.webrtc.SessionDescription;
import com.dallalix.webrtc.SurfaceViewRenderer;
import com.dallalix.webrtc.VideoCapturer;
import com.dallalix.webrtc.VideoTrack;
import com.dallalix.webrtc.log.Log4jUtils;
import com.dallalix.webrtc.log.LogcatHelper;
import com.dallalix.webrtc.manager.AppRTCAudioManager;
import com.dallalix.webrtc.manager.PeerConnectionClient;
import com.dallalix.webrtc.pc.PeerManager;
import com.dallalix.webrtc.pc.TaskActor;
import com.dallalix.webrtc.pc.inter.PeerConnectionParameters;
import com.dallalix.webrtc.pc.inter.SignalingParameters;
import com.dallalix.webrtc.pc.sink.ProxyVideoSinkRemote;
import com.dallalix.webrtc.utils.CommUtils;
import com.dallalix.webrtc.utils.ObjJudge;
import com.dallalix.webrtcsdk.EventNotify.CameraNotifyImp;
import com.dallalix.webrtcsdk.EventNotify.PcInfoNotifyImp;
import com.dallalix.webrtcsdk.EventNotify.RemoteVideoSinkEvent;
import com.dallalix.webrtcsdk.EventNotify.SdpInfoNotiFyImp;
import com.dallalix.webrtcsdk.MediaInstance;
import com.dallalix.webrtcsdk.NMediaWebsocket;
import com.dallalix.webrtcsdk.PeerConnManager;
import com.dallalix.webrtcsdk.PlatformManger;
import com.dallalix.webrtcsdk.PlatformWebsocket;
import com.dallalix.webrtcsdk.RemoteViewShow;
import com.dallalix.webrtcsdk.SinglePeerCon;
import com.dallalix.webrtcsdk.callback.WebrtcCallback;
import com.dallalix.webrtcsdk.component.AndroidPhone;
import com.dallalix.webrtcsdk.component.BlackList;
import com.dallalix.webrtcsdk.component.OkHttpDownUtil;
import com.dallalix.webrtcsdk.component.ShareDataUtils;
import com.dallalix.webrtcsdk.component.TimeOutCheck;
import com.dallalix.webrtcsdk.config.ConfigParam;
import com.dallalix.webrtcsdk.events.AudioRecordError;
import com.dallalix.webrtcsdk.events.AudioTrackError;
import com.dallalix.webrtcsdk.events.CallBack;
import com.dallalix.webrtcsdk.events.CheckSleepThread;
import com.dallalix.webrtcsdk.events.PcEvents;
import com.dallalix.webrtcsdk.events.PlatformHB;
import com.dallalix.webrtcsdk.events.SDPCallbackEvent;
import com.dallalix.webrtcsdk.events.SdpEvent;
import com.dallalix.webrtcsdk.events.WakeLock;
import com.dallalix.webrtcsdk.events.WsShortLinkEvent;
import com.dallalix.webrtcsdk.nMrtc.WebSocketManagerImp;
import com.dallalix.webrtcsdk.nMrtc.nMrtcMsg;
import com.dallalix.webrtcsdk.struct.CmdType;
import com.dallalix.webrtcsdk.struct.DownLoadReq;
import com.dallalix.webrtcsdk.struct.DownLoadResult;
import com.dallalix.webrtcsdk.struct.EnableStream;
import com.dallalix.webrtcsdk.struct.MultiConferenceAddReq;
import com.dallalix.webrtcsdk.struct.MultiConferenceRemoveReq;
import com.dallalix.webrtcsdk.struct.MultiConferenceStartReq;
import com.dallalix.webrtcsdk.struct.MultiConferenceStopReq;
import com.dallalix.webrtcsdk.struct.NMSStreamCtrlParam;
import com.dallalix.webrtcsdk.struct.PlatformUserInfo;
import com.dallalix.webrtcsdk.struct.ResponseToPlatForm;
import com.dallalix.webrtcsdk.struct.SsrcReport;
import com.dallalix.webrtcsdk.struct.SwapViewParam;
import com.dallalix.webrtcsdk.struct.ThirdReqParam;
import com.dallalix.webrtcsdk.struct.VADefaultConfig;
import com.dallalix.webrtcsdk.struct.WSDevJoinUpMagReqParam;
import com.dallalix.webrtcsdk.struct.WSResponse;
import com.dallalix.webrtcsdk.struct.WSServerConfig;
import com.dallalix.webrtcsdk.struct.WSVideoAuidoReqParam;
import com.dallalix.webrtcsdk.struct.WebrtcAppRecOperate;
import com.dallalix.webrtcsdk.struct.WebrtcAppTranscode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import okhttp3.Response;

import org.apache.log4j.Level;

public class kedamedia {
    private static final int SHORTLINK_DELAY_S = 60;
    private static final int SHORTLINK_DELAY_SEEMAP_S = 30;
    private static final String WEBRTC_CONFIG = "[WEBRTC_CONFIG] ";
    /**
     * Process name of the application context, set by the constructor and passed to Log4jUtils
     * whenever the file logger is initialised again. It stays null if the first getInstance call
     * had a null context.
     */
    private static String appName;
    /**
     * Pending result callbacks handed to the media websocket notifiers. Keys are a request id
     * alone, or a request id with a suffix such as start_flag, stop_flag or "20005", so one
     * request can hold several pending callbacks at the same time. A put under an existing key
     * replaces the earlier callback.
     */
    private static Map<String, WebrtcCallback.CompletionCallbackWith> callbackWithMap = new HashMap();
    /**
     * Lazily created in getInstance with double-checked locking on the class object; the
     * constructor is private, so getInstance is the only way to obtain it.
     */
    private static kedamedia instance = null;
    /**
     * The TaskActor executor; startVideoAudioReq and closePeerConnectInternal queue their work on
     * it instead of running it on the caller's thread.
     */
    static final ExecutorService executor = TaskActor.executor;
    /**
     * Path set by setVideoFileAsCamera. While non-null, createVideoCapturer first tries a
     * FileVideoCapturer on it and falls back to a camera only if opening the file throws
     * IOException.
     */
    private static String videoFileAsCamera = null;

    /**
     * Severity picked by callers of printLog(LogLevel, ...); each value selects the Log4jUtils
     * method of the same name.
     */
    public enum LogLevel {
        TRACE,
        DEBUG,
        INFO,
        ERROR,
        FATAL
    }


    /**
     * Request ids whose start was rejected because the resource id was null or empty.
     * stopVideoAudioReq answers such an id with -101 once and removes it; that check only runs
     * after a PeerConnManager was found for the id.
     */
    private static Vector<String> reqIdMapNullresourceId = new Vector<>();

    /**
     * Guards connectPlatForm against building a second platform link; set before any work is done
     * and cleared only by closeWs("link_platform").
     */
    private static boolean isConnectPlatfrom = false;
    /**
     * Copied from ConfigParam in setServerConfig. When true, skipMulti and stopVideoAudioReq keep
     * requests carrying third-party code 30000 and other requests from running at the same time,
     * and multi websockets are told to forward their logs through the flag.
     */
    private static boolean isKdcHacked = false;
    /**
     * Set by skipMulti when a start with third-party code 30000 arrives while issxt is false;
     * cleared by stopVideoAudioReq when the stop carries code 30000 and issxt is false.
     */
    private static boolean isplatformreq = false;
    /**
     * Set by skipMulti when a start without code 30000 arrives while isplatformreq is false;
     * cleared by stopVideoAudioReq when no third-party parameter is set and isplatformreq is
     * false.
     */
    private static boolean issxt = false;
    /**
     * The conference started by startMultiConference. While non-null a second start is rejected;
     * stopMultiConference clears it only for a stop whose request id matches.
     */
    private static MultiConferenceStartReq g_startReq = null;
    /**
     * Set by setThirdParam before a stop. stopVideoAudioReq uses its request code for the
     * exclusivity flags and its third-party id in live and video stop messages, then sets it back
     * to null on those two paths.
     */
    private static ThirdReqParam sThirdReqParam = null;

    /**
     * Rebuilt by setPeerConnectionParams on each peerConnect, but only read when peerConnect has
     * to create the PeerConnectionClient, so later calls do not change an existing client.
     */
    private PeerConnectionParameters peerConnectionParameters;
    /**
     * The one pending callback of recordSelfStream. Whichever of the result path or the 3000 ms
     * timeout reaches it first reports and nulls it, so the other path finds null and reports
     * nothing; a second recordSelfStream call replaces it.
     */
    WebrtcCallback.CompletionCallbackWith selfcallback;
    /**
     * Extra media server URL read from ConfigParam by setServerConfig.
     */
    private String szExtraUrl;
    private String szHostUrl;
    /**
     * Capture height resolved by the last setPeerConnectionParams call; also passed to the YUV
     * dump methods.
     */
    private int videoHeight;
    /**
     * Capture width resolved by the last setPeerConnectionParams call; reset to 640 at the start
     * of each call.
     */
    private int videoWidth;
    /**
     * Video bitrate cap in kbps, held as a string. Settings, startMultiConference (512 when the
     * request has no width) and skipMulti change it, and peerConnect hands it to SdpInfoNotiFyImp.
     */
    private String maxVideoBitrate = VADefaultConfig.VIDEO_MAX_BITRATE;
    /**
     * Read from defaults or settings by setPeerConnectionParams and copied into
     * options.disableEncryption when ConnectPeerInternal first builds the factory.
     */
    private boolean enableEnc = false;
    /**
     * QP value as a string; peerConnect parses it with Integer.valueOf, so a non-numeric stored
     * value throws there.
     */
    private String qpValue = VADefaultConfig.QP_VALUE;
    /**
     * One-element array used both as the monitor and as state for stopPreviousStart: 1 while
     * waiting for the previous peer to report a status, 2 once the helper thread is done, 0 after
     * the wait.
     */
    private final int[] mwaitInt = {0};
    /**
     * Monitor and state for the stop wait in stopPreviousStart: 1 before the previous call is
     * stopped, 3 after the wait; the TimeOutCheck callback is what notifies it.
     */
    private final int[] mstopInt = {0};
    /**
     * PeerConnManager per request id. peerConnect adds an entry if none exists, and
     * closePeerConnectInternal removes it on the executor; its size at close time decides whether
     * the whole client or one peer is closed.
     */
    private Map<String, PeerConnManager> mPeerConnManagerMap = new HashMap();
    /**
     * Looked up by disconnecMapWs; when it has no entry for the id, that timer does nothing.
     */
    private Map<String, NMediaWebsocket> mNMediaWebsocketMap = new HashMap();
    /**
     * Short-link events keyed by resource id; a conference uses its request id as the key.
     * createShortNMediaLink puts a new entry and replaces any earlier one under the same key.
     */
    private Map<String, WsShortLinkEvent> mWsShortLinkEventMap = new HashMap();
    /**
     * Wrapper for the platform websocket. connectPlatForm creates it and closeWs clears it; the
     * platform methods return false while it is null.
     */
    private PlatformManger platformManger = null;
    /**
     * Callee ids of the running conference. The first entry is passed to peerConnect as the call
     * target, addConferenceMembers drops callees already listed here, and stop clears the list.
     */
    private List<String> conference_callees = new LinkedList();
    /**
     * Suffix added to a request id for the startTranscode callback key, so it does not overwrite
     * the plain-id entry or the stop entry.
     */
    String start_flag = "_start_transcode";
    /**
     * Suffix added to a request id for the stopTranscode callback key.
     */
    String stop_flag = "_stop_transcode";
    /**
     * Resource id of the latest single call that created or reused a short link. stopVideoAudioReq
     * finds its short link through this field, not through the request being stopped.
     */
    String resourceid = null;
    /**
     * Remote view cached by setSwappedFeeds when the chosen peer has exactly one remote view; it
     * keeps its old value when the count is different.
     */
    SurfaceViewRenderer remoteView = null;
    /**
     * Remote sink cached by setSwappedFeeds when the chosen peer has exactly one remote sink.
     */
    ProxyVideoSinkRemote remoteSink = null;

    /**
     * Returns a fixed build identifier, the same value the constructor logs as the version code.
     */
    public static String getSDKInfo() {
        return "2010101555";
    }

    /**
     * Sets up logging first, so later steps can log their failures. A non-empty logPath becomes
     * the global log path and the file logger target; a null or empty one starts the logger with a
     * null path. A null context logs an error and returns before the context is stored in
     * MediaInstance and before the device details are logged.
     */
    private kedamedia(Context appContext, String logPath) {
        if (appContext != null) {
            appName = appContext.getApplicationInfo().processName;
        }
        // Runs before the null check, so ConfigParam receives the context even when it is null.
        ConfigParam.setContext(appContext);
        if (logPath != null && !logPath.equals("")) {
            MediaInstance.getMediaManager().setGlobalLogPath(logPath);
            Log4jUtils.getInstance(logPath, appName);
            Log4jUtils.getInstance().debug(logPath);
        }
        // Exact complement of the check above, so exactly one of the two logger initialisations
        // runs.
        if (logPath == null || (logPath != null && logPath.equals(""))) {
            Log4jUtils.getInstance(null, appName);
        }
        if (appContext == null) {
            Log4jUtils.getInstance().error("context is null");
            return;
        }
        MediaInstance.getMediaManager().setAppContext(appContext);
        // Device details and H264/H265 encoder support are written to the log for later diagnosis.
        String phoneString = AndroidPhone.getInstance(MediaInstance.getMediaManager().getAppContext()).getInfo();
        Log4jUtils.getInstance().info(phoneString);
        String encDec = AndroidPhone.getInstance(MediaInstance.getMediaManager().getAppContext()).isH264H265EncoderSuppport();
        Log4jUtils.getInstance().info(encDec);
        Log4jUtils.getInstance().info("kedacomrtc BUILD_TYPE:release VERSION_CODE:2010101555 VERSION_NAME:201010-155556.");
    }

    /**
     * Returns the single instance, creating it on the first call. Later calls ignore appContext,
     * but each call still overwrites the global log path with logPath, even when it is null. Each
     * call also starts a CheckSleepThread when none is running and none is registered in
     * MediaInstance.
     */
    public static kedamedia getInstance(Context appContext, String logPath) {
        MediaInstance.getMediaManager().setGlobalLogPath(logPath);
        if (instance == null) {
            synchronized (kedamedia.class) {
                if (instance == null) {
                    instance = new kedamedia(appContext, logPath);
                }
            }
        }
        // Both conditions must hold, so a thread that is registered but no longer running is not
        // replaced here.
        if (!CheckSleepThread.isRunning() && MediaInstance.getMediaManager().getCheckSleep() == null) {
            MediaInstance.getMediaManager().setCheckSleep(new CheckSleepThread());
            MediaInstance.getMediaManager().getCheckSleep().start();
        }
        return instance;
    }

    /**
     * Points the global path and the file logger at logPath; the logger uses the appName captured
     * by the constructor, which is null before a context was given.
     */
    public static void setLogPath(String logPath) {
        MediaInstance.getMediaManager().setGlobalLogPath(logPath);
        Log4jUtils.getInstance(logPath, appName);
    }

    /**
     * Names of the Log4j loggers that setLogLevel and getLogLevel accept.
     */
    public static String[] getLoggersName() {
        return Log4jUtils.getLoggersName();
    }

    /**
     * Changes one named logger; other loggers keep their level.
     */
    public static void setLogLevel(String loggerName, Level lev) {
        Log4jUtils.setLoggerLevel(loggerName, lev);
    }

    public static Level getLogLevel(String loggerName) {
        return Log4jUtils.getLoggerLevel(loggerName);
    }

    /**
     * The request is logged before the switch, so the line goes to the current outputs.
     */
    public static void setJavaConsole(boolean debug) {
        Log4jUtils.getInstance().debug(" setJavaConsole enable=" + debug);
        Log4jUtils.enableJavaConsole(debug);
    }

    /**
     * Same order as setJavaConsole: log first, then switch the platform console output.
     */
    public static void setPlatformConsole(boolean debug) {
        Log4jUtils.getInstance().debug(" setPlatformConsole enable=" + debug);
        Log4jUtils.enablePlatformConsole(debug);
    }

    /**
     * Only persists the flag in the "webrtc" preferences; nothing in this method applies it to a
     * running peer.
     */
    public void enAblePeerSsrcReport(boolean report) {
        ShareDataUtils.setSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", "RTC_ENABLE_REPORT_LOG", report);
    }

    /**
     * Stores the level as its ordinal, which the private setNativeLogLevel reads back through its
     * 0 to 4 table. A null level leaves the stored value unchanged. The stored level is applied at
     * once only when the client already has a factory; otherwise it is used when
     * ConnectPeerInternal builds the factory.
     */
    public void setNativeLogLevel(Logging.Severity level) {
        Log4jUtils.getInstance().debug("enAblePeerNative level=" + level);
        if (level != null) {
            ShareDataUtils.setSharedIntData(MediaInstance.getMediaManager().getAppContext(), "webrtc", "RTC_ENABLE_NATIVE_LOG", level.ordinal());
        }
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null && MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource() != null && MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource().getFactory() != null) {
            setNativeLogLevel();
        }
    }

    /**
     * Prefixes the message with the tag and a space; a null logLevel logs nothing.
     */
    public void printLog(LogLevel logLevel, String tag, String msg) {
        String printMsg = tag + " " + msg;
        if (logLevel == LogLevel.TRACE) {
            Log4jUtils.getInstance().trace(printMsg);
        } else if (logLevel == LogLevel.DEBUG) {
            Log4jUtils.getInstance().debug(printMsg);
        } else if (logLevel == LogLevel.INFO) {
            Log4jUtils.getInstance().info(printMsg);
        } else if (logLevel == LogLevel.ERROR) {
            Log4jUtils.getInstance().error(printMsg);
        } else if (logLevel == LogLevel.FATAL) {
            Log4jUtils.getInstance().fatal(printMsg);
        }
    }

    /**
     * Always logs at debug level.
     */
    public void printLog(String tag, String msg) {
        String printMsg = tag + " " + msg;
        Log4jUtils.getInstance().debug(printMsg);
    }

    /**
     * Returns false without side effects if the SDK is already marked initialised. Otherwise it
     * clears leftover start state through releasesdk and marks the SDK initialised; destorysdk
     * clears the mark again.
     */
    public boolean init() {
        if (MediaInstance.getMediaManager().isInited()) {
            Log4jUtils.getInstance().debug(" init was called ! " + MediaInstance.getMediaManager().isInited());
            return false;
        }
        releasesdk();
        MediaInstance.getMediaManager().setInited(true);
        Log4jUtils.getInstance().debug(" start init sdk.");
        Log4jUtils.getInstance().debug(" init sdk finished.");
        return true;
    }

    public void connectPlatForm() {
        String ip = "192.168.1.1";
        int port = 8081;
        String subPath = "";
        if (isConnectPlatfrom) {
            Log4jUtils.getInstance().debug("isConnectPlatfrom:" + isConnectPlatfrom);
            return;
        }
        // Set before the work below, so a second call returns early even if this one ends up with
        // the fallback URL.
        isConnectPlatfrom = true;
        if (ShareDataUtils.exitKey(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_PLATFORM_SERVER_IP")) {
            ip = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_PLATFORM_SERVER_IP");
        } else {
            Log4jUtils.getInstance().error(" ws ip address not exist !");
        }
        if (ShareDataUtils.exitKey(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_PLATFORM_SERVER_PORT")) {
            port = ShareDataUtils.getSharedIntData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_PLATFORM_SERVER_PORT");
        } else {
            Log4jUtils.getInstance().error(" ws port address not exist !");
        }
        if (ShareDataUtils.exitKey(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_PLATFORM_SERVER_SUBPATH")) {
            subPath = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_PLATFORM_SERVER_SUBPATH");
        } else {
            Log4jUtils.getInstance().error(" ws sub path address not exist !");
        }
        // The media server address and port in the preferences are reset to the zero address and
        // port 0 each time the platform link is set up.
        ShareDataUtils.setSharedStringData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_SERVER_IP", "0.0.0.0");
        ShareDataUtils.setSharedIntData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_SERVER_PORT", 0);
        // A slash is added only for a non-empty sub path that lacks one, so the URL never has a
        // double slash at that point.
        String url = (!subPath.startsWith("/") && !subPath.equals("")) ? String.format("ws://%s:%d/%s", ip, Integer.valueOf(port), subPath) : String.format("ws://%s:%d%s", ip, Integer.valueOf(port), subPath);
        Log4jUtils.getInstance().debug(url);
        // An empty address or port 0 replaces the URL with the built-in default host and port,
        // keeping the sub path.
        if (ip == null || (ip != null && ip.isEmpty()) || port == 0) {
            Log4jUtils.getInstance().debug("connectPlatForm Url is error");
            url = String.format("ws://%s:%d/%s", "192.168.1.1", Integer.valueOf(8081), subPath);
        }
        // The manager, and with it the wake lock, is created once; a later call with a manager
        // present only rebinds the heartbeat below.
        if (this.platformManger == null) {
            WebSocketManagerImp webSocketManagerImp = new WebSocketManagerImp(MediaInstance.getMediaManager().getAppContext(), url, 10, "link_platform");
            PlatformWebsocket platformWebsocket = new PlatformWebsocket(webSocketManagerImp);
            this.platformManger = new PlatformManger(platformWebsocket);
            WakeLock.initWakeLock(MediaInstance.getMediaManager().getAppContext());
        } else {
            Log4jUtils.getInstance().warn("platformManger is not null");
        }
        // The heartbeat is bound to the websocket of the current manager.
        PlatformHB.getInstance().setWsImp(this.platformManger.getWebsocket().getWebst());
    }

    /**
     * Resolves capture size, codecs and audio processing flags, then builds
     * peerConnectionParameters; it returns true on every path that does not throw. Values come
     * either from VADefaultConfig with device overrides (settings disabled) or from the "webrtc"
     * preferences. Resolution strings split on spaces and "x": "1280 x 720" and "1280x720" both
     * give 1280 and 720; a string without two parts, or with parts that do not parse, keeps
     * 640x480.
     */
    private boolean setPeerConnectionParams(String reqId, byte reqType, int encodeType, int videoWidth, int videoHeight) {
        // Reset on every call, so a failed parse below falls back to 640x480 and not to the
        // previous call's size.
        this.videoWidth = 640;
        this.videoHeight = 480;
        String videoResolution = VADefaultConfig.VIDEO_RESOLUTION;
        String videoMultiResolution = VADefaultConfig.VIDEO_MULTI_RESOLUTION;
        String videoFormat = VADefaultConfig.VIDEO_YUV_FORMAT;
        String videoFps = VADefaultConfig.VIDEO_FPS;
        String videoCodec = VADefaultConfig.VIDEO_CODEC;
        String videoCodecForWay = VADefaultConfig.VIDEOCODEC_WAY;
        this.enableEnc = VADefaultConfig.ENABLE_ENC;
        boolean videoFlexFec = VADefaultConfig.VIDEO_FLEXFEC;
        String audioMaxBitRate = VADefaultConfig.AUDIO_MAX_BITRATE;
        String audioCodec = VADefaultConfig.AUDIO_CODEC;
        boolean echoCancellation = VADefaultConfig.AUDIO_EchoCancellation;
        boolean autoGainControl = VADefaultConfig.AUDIO_AutoGainControl;
        boolean highPassFilter = VADefaultConfig.AUDIO_HighpassFilter;
        boolean noiseSuppression = VADefaultConfig.AUDIO_NoiseSuppression;
        boolean useOpenSles = VADefaultConfig.AUDIO_OpenSLES;
        boolean audioEnableBuiltInAEC = VADefaultConfig.AUDIO_EnableBuiltInAEC;
        boolean audioEnableBuiltInAGC = VADefaultConfig.AUDIO_EnableBuiltInAGC;
        boolean audioEnableBuiltInNS = VADefaultConfig.AUDIO_EnableBuiltInNS;
        boolean audioEnableWebRtcAGCAndHPF = VADefaultConfig.AUDIO_EnableWebRtcAGCAndHPF;
        // One stored switch picks between the built-in defaults and the user's stored settings;
        // MediaInstance keeps it too.
        boolean enableSet = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.ENABLE_RTC_SETTINGS, VADefaultConfig.RTC_ENABLE_SET);
        MediaInstance.getMediaManager().setEnableSet(enableSet);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableSet:" + enableSet);
        int videoCodecType = 0;
        // Default path: non-multi requests use the single-call resolution, multi requests the
        // multi resolution.
        if (!enableSet) {
            this.qpValue = VADefaultConfig.QP_VALUE;
            if (!MediaInstance.getMediaManager().isMulti(reqId)) {
                videoMultiResolution = videoResolution;
            }
            String[] resolution = videoMultiResolution.split("[ x]+");
            if (resolution.length == 2) {
                try {
                    this.videoWidth = Integer.parseInt(resolution[0]);
                    this.videoHeight = Integer.parseInt(resolution[1]);
                } catch (NumberFormatException e) {
                    Log4jUtils.getInstance().error("Wrong video resolution setting: " + videoResolution);
                }
            }
            // videoFormat still holds the default here, so videoCodecType is 1 on this path.
            if (videoFormat.equals(VADefaultConfig.VIDEO_YUV_FORMAT)) {
                videoCodecType = 1;
            }
            // Device specific encode/decode way overrides
            if (BlackList.MANUFACTURE_HUAWEI_MODELS_MATCH(null)) {
                videoCodecForWay = "1";
            } else if (BlackList.HARDWARE_MTK_MATCH()) {
                videoCodecForWay = "2";
            }
            // Checked after the first match, so a model matching "7" ends with way "3" even if the
            // generic check above also matched.
            if (BlackList.MANUFACTURE_HUAWEI_MODELS_MATCH("7")) {
                videoCodecForWay = "3";
            }
        } else {
            // Settings path: each value is read from the "webrtc" preferences with its
            // VADefaultConfig value as the fallback.
            this.enableEnc = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.ENABLE_ENC_PREFERENCE, VADefaultConfig.ENABLE_ENC);
            // The stored QP value is used only while its enabling flag is set; otherwise the
            // default applies.
            if (ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.ENABLE_QP_VALUE_PREFERENCE, VADefaultConfig.QP_VALUE_SET)) {
                this.qpValue = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.QP_VALUE_PREFERENCE, VADefaultConfig.QP_VALUE);
            } else {
                this.qpValue = VADefaultConfig.QP_VALUE;
            }
            // Multi and single calls read different resolution keys.
            if (MediaInstance.getMediaManager().isMulti(reqId)) {
                videoMultiResolution = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.RESOLUTION_MULTI_PEFERENCE, VADefaultConfig.VIDEO_MULTI_RESOLUTION);
            } else {
                videoMultiResolution = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.RESOLUTION_PEFERENCE, VADefaultConfig.VIDEO_RESOLUTION);
            }
            String[] resolution2 = videoMultiResolution.split("[ x]+");
            if (resolution2.length == 2) {
                try {
                    this.videoWidth = Integer.parseInt(resolution2[0]);
                    this.videoHeight = Integer.parseInt(resolution2[1]);
                } catch (NumberFormatException e2) {
                    Log4jUtils.getInstance().error("Wrong video resolution setting: " + videoResolution);
                }
            }
            // The stored format sets videoCodecType to 1 only when it equals the default YUV
            // format; any other format leaves it 0.
            videoFormat = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.YUVFORMAT_PREFERENCE, VADefaultConfig.VIDEO_YUV_FORMAT);
            if (videoFormat.equals(VADefaultConfig.VIDEO_YUV_FORMAT)) {
                videoCodecType = 1;
            }
            videoFps = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.FPS_PREFERENCE, VADefaultConfig.VIDEO_FPS);
            // Only this path changes the bitrate cap; on the default path the field keeps whatever
            // an earlier call or skipMulti left there.
            this.maxVideoBitrate = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.MAXVIDEOBITRATE_PREFERENCE, VADefaultConfig.VIDEO_MAX_BITRATE);
            videoCodecForWay = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.VIDEOCODEC_WAY_PREFERENCE, VADefaultConfig.VIDEOCODEC_WAY);
            // Maps the stored label to the number passed to PeerConnectionParameters, e.g. "Soft
            // encode Hard decode" becomes "2". A label outside these four reaches Integer.parseInt
            // unchanged, so it must already be numeric.
            if (videoCodecForWay.equals("Hard encode decode")) {
                videoCodecForWay = "0";
            } else if (videoCodecForWay.equals("Hard encode Soft decode")) {
                videoCodecForWay = "1";
            } else if (videoCodecForWay.equals("Soft encode Hard decode")) {
                videoCodecForWay = "2";
            } else if (videoCodecForWay.equals("Soft encode decode")) {
                videoCodecForWay = "3";
            }
            videoFlexFec = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.FLEXFEC_PREFERENCE, VADefaultConfig.VIDEO_FLEXFEC);
            audioMaxBitRate = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.STARTAUDIOBITRATEVALUE_PREFERENCE, VADefaultConfig.AUDIO_MAX_BITRATE);
            audioCodec = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.AUDIOCODEC_PREFERENCE, VADefaultConfig.AUDIO_CODEC);
            echoCancellation = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.ECHOCANCELLATION_PREFERENCE, VADefaultConfig.AUDIO_EchoCancellation);
            autoGainControl = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.AUTOGAINCONTROL_PREFERENCE, VADefaultConfig.AUDIO_AutoGainControl);
            highPassFilter = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.HIGHTPASSFILTER_PREFERENCE, VADefaultConfig.AUDIO_HighpassFilter);
            noiseSuppression = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.NOISESUPPRESSION_PREFERENCE, VADefaultConfig.AUDIO_NoiseSuppression);
            useOpenSles = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.OPENSLES_PREFERENCE, VADefaultConfig.AUDIO_OpenSLES);
            audioEnableBuiltInAEC = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.AEC_PREFERENCE, VADefaultConfig.AUDIO_EnableBuiltInAEC);
            audioEnableBuiltInAGC = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.AGC_PREFERENCE, VADefaultConfig.AUDIO_EnableBuiltInAGC);
            audioEnableBuiltInNS = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.NS_PREFERENCE, VADefaultConfig.AUDIO_EnableBuiltInNS);
            audioEnableWebRtcAGCAndHPF = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.AGC_HPF_PREFERENCE, VADefaultConfig.AUDIO_EnableWebRtcAGCAndHPF);
        }
        // The payload type from the request picks the codec: 106 gives "H264", 111 gives "HEVC";
        // any other value keeps the configured codec and only logs a warning.
        if (encodeType == 106) {
            videoCodec = "H264";
        } else if (encodeType == 111) {
            videoCodec = "HEVC";
        } else {
            Log4jUtils.getInstance().warn("not surpport this encode codec, videoType:" + encodeType);
        }
        // Caller supplied size wins only when both sides are non-zero multiples of 16
        if (videoWidth != 0 && videoWidth % 16 == 0 && videoHeight != 0 && videoHeight % 16 == 0) {
            // Example: 1920x1088 replaces the resolved size (both divisible by 16), while
            // 1920x1080 is ignored because 1080 % 16 is 8.
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // Rewritten only for the log line below; the parameters take videoWidth and
            // videoHeight.
            videoMultiResolution = this.videoWidth + " x " + this.videoHeight;
        }
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableEnc:" + this.enableEnc);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  videoCodecWay:" + videoCodecForWay);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  qpValue:" + this.qpValue);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  resolution:" + videoMultiResolution);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  yuvFormatStr:" + videoFormat);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  cameraFps:" + videoFps + " fps");
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  maxVideoBitrate:" + this.maxVideoBitrate + " kbps");
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  videoCodec:" + videoCodec);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  flexfec:" + videoFlexFec);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  startAudioBitrate:" + audioMaxBitRate);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  audioCodec:" + audioCodec);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableEchoCancellation:" + echoCancellation);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableAutoGainControl:" + autoGainControl);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableHighpassFilter:" + highPassFilter);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableNoiseSuppression:" + noiseSuppression);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  openSLES:" + useOpenSles);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableBuiltInAEC:" + audioEnableBuiltInAEC);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableBuiltInAGC:" + audioEnableBuiltInAGC);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableBuiltInNS:" + audioEnableBuiltInNS);
        Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  enableWebRtcAGCAndHPF:" + audioEnableWebRtcAGCAndHPF);
        // fps, codec way and audio bitrate go through Integer.parseInt, so a non-numeric stored
        // value throws NumberFormatException here and peerConnect stops before it creates any
        // events.
        this.peerConnectionParameters = new PeerConnectionParameters(reqType, true, false, this.videoWidth, this.videoHeight, Integer.parseInt(videoFps), 0, videoCodec, Integer.parseInt(videoCodecForWay), videoCodecType, videoFlexFec, Integer.parseInt(audioMaxBitRate), audioCodec, echoCancellation, autoGainControl, highPassFilter, noiseSuppression, false, false, useOpenSles, audioEnableBuiltInAEC, audioEnableBuiltInAGC, audioEnableBuiltInNS, audioEnableWebRtcAGCAndHPF, false, null);
        return true;
    }

    /**
     * Stores the callback in a static field of CallBack, replacing any previous one for all
     * callers.
     */
    public boolean setWebrtcCallback(WebrtcCallback.CompletionCallback completionCallback) {
        CallBack.callback = completionCallback;
        return true;
    }

    /**
     * Same as setWebrtcCallback for the second static callback slot.
     */
    public boolean setWSCallback(WebrtcCallback.CompletionCallback callbackExcess) {
        CallBack.callback_excess = callbackExcess;
        return true;
    }

    /**
     * Only the id "link_platform" does anything; any other id is just logged.
     */
    public void connectWs(String reqId) {
        Log4jUtils.getInstance().debug("reqid: " + reqId);
        if (reqId.equals("link_platform")) {
            connectPlatForm();
        }
    }

    /**
     * The heartbeat is stopped before the socket is closed so no keepalive is sent on a closing
     * link. The manager is dropped and the flag cleared so a later connectPlatForm builds a fresh
     * link.
     */
    public void closeWs(String reqId) {
        Log4jUtils.getInstance().debug("reqid: " + reqId);
        if (reqId.equals("link_platform")) {
            PlatformHB.getInstance().setKeepAlive(false);
            this.platformManger.getWebsocket().closePlatformWebsocket();
            this.platformManger = null;
            isConnectPlatfrom = false;
        }
    }

    /**
     * Stores the server config and refreshes the cached URLs and the isKdcHacked flag. When
     * ConfigParam reports a changed platform config and the type is 9001, the platform websocket
     * is replaced with one for the new URL. Returns true when there is no manager or URL to
     * reconnect, and false only when the manager has no websocket.
     */
    public boolean setServerConfig(WSServerConfig serverConfig) {
        // The file logger is created here if it has not been yet, so the config change below is
        // logged to file.
        if (!Log4jUtils.fileCreated) {
            Log4jUtils.getInstance(MediaInstance.getMediaManager().getGlobalLogPath(), appName);
        }
        ConfigParam.setServerConfig(serverConfig);
        String platform_url = ConfigParam.getPlatformurl();
        this.szHostUrl = ConfigParam.getNmwsurl();
        this.szExtraUrl = ConfigParam.getExtranmwsurl();
        isKdcHacked = ConfigParam.isIsKdcHacked();
        Log4jUtils.getInstance().debug("--szHostUrl=" + this.szHostUrl + " szExtraUrl=" + this.szExtraUrl + " platform_url=" + platform_url);
        if (ConfigParam.isIs_platform_ConfigChange() && serverConfig.getnConfigType() == 9001) {
            if (ObjJudge.isNull(this.platformManger) || ObjJudge.isNull(platform_url)) {
                Log4jUtils.getInstance().warn("link_platform platformManger is null ");
                return true;
            }
            PlatformWebsocket websocket = this.platformManger.getWebsocket();
            if (websocket == null) {
                Log4jUtils.getInstance().warn("platformWebsocket is null");
                return false;
            }
            // The keepalive period is read from the "platform_user" preferences, defaulting to 10,
            // before the old socket is closed.
            int period = ShareDataUtils.getSharedIntData(MediaInstance.getMediaManager().getAppContext(), "platform_user", "PLATFORM_USER_KEEPALIVE_PERIOD", 10);
            websocket.closePlatformWebsocket();
            // The new websocket gets the same "link_platform" id that connectWs and closeWs match
            // on.
            PlatformWebsocket platformWebsocket = new PlatformWebsocket(new WebSocketManagerImp(MediaInstance.getMediaManager().getAppContext(), platform_url, period, "link_platform"));
            this.platformManger.setWebsocket(platformWebsocket);
        }
        return true;
    }

    /**
     * false selects the primary server config; getExtraServerConfig passes true for the extra one.
     */
    public WSServerConfig getServerConfig() {
        WSServerConfig serverConfig = ConfigParam.getServerConfig(false);
        return serverConfig;
    }

    public WSServerConfig getExtraServerConfig() {
        WSServerConfig serverConfig = ConfigParam.getServerConfig(true);
        return serverConfig;
    }

    public PlatformUserInfo getPlatformUserInfo() {
        PlatformUserInfo ret = ConfigParam.getPlatformUserInfo();
        return ret;
    }

    /**
     * Only stores the config; the register case of deviceJoinUpManager stores it as well.
     */
    public boolean setRegisterConfig(WSDevJoinUpMagReqParam devJoinUpMagReqParam) {
        ConfigParam.setRegisterConfig(devJoinUpMagReqParam);
        return true;
    }

    /**
     * Sends a platform request built from the request type: register, unregister, or the two
     * request types handled by rtcLive and reverseAudioCall. A wake lock is held while the message
     * is sent and released on both outcomes. Returns false when there is no platform manager or
     * the send fails.
     */
    public boolean deviceJoinUpManager(WSDevJoinUpMagReqParam devJoinUpMagReqParam, WebrtcCallback.CompletionCallbackWith completionCallbackWith) {
        if (this.platformManger != null) {
            WakeLock.acquireWakeLock();
            Log4jUtils.getInstance().info(devJoinUpMagReqParam.toString());
            int type = devJoinUpMagReqParam.getnRequestType();
            String szMsg = null;
            switch (type) {
                case 30001:
                    // Register includes the stored quick-login session id, or null when none is
                    // stored, and also configures the heartbeat's device id and period.
                    String sessionid = ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "platform_user", "PLATFORM_USER_QUICK_LOGIN_SESSIONID", null);
                    szMsg = nMrtcMsg.register(devJoinUpMagReqParam.getsDevId(), devJoinUpMagReqParam.getsUserName(), devJoinUpMagReqParam.getsPassWord(), devJoinUpMagReqParam.getnDevType(), devJoinUpMagReqParam.getKeepAlivePeriod(), sessionid);
                    PlatformHB.getInstance().setDeviceid(devJoinUpMagReqParam.getsDevId());
                    PlatformHB.getInstance().setPeriod(devJoinUpMagReqParam.getKeepAlivePeriod());
                    ConfigParam.setRegisterConfig(devJoinUpMagReqParam);
                    break;
                case 30002:
                    szMsg = nMrtcMsg.unRegister(devJoinUpMagReqParam.getsDevId());
                    break;
                case 30003:
                    szMsg = nMrtcMsg.rtcLive(devJoinUpMagReqParam);
                    break;
                case 30004:
                    szMsg = nMrtcMsg.reverseAudioCall(devJoinUpMagReqParam);
                    break;
            }
            // The callback is installed before sending, so a reply that arrives at once can be
            // routed to it.
            this.platformManger.getWebsocket().getNotifyImp().setCallbackWithMap(completionCallbackWith);
            if (!this.platformManger.getWebsocket().getWebst().Send(szMsg)) {
                // On failure the message is parked in strMsg, the same slot createShortNMediaLink
                // fills before a connection opens.
                this.platformManger.getWebsocket().getWebst().strMsg = szMsg;
                Log4jUtils.getInstance().error(devJoinUpMagReqParam.getsDevId() + " ws signal send failed !");
                WakeLock.releaseWakeLock();
                return false;
            }
            WakeLock.releaseWakeLock();
            return true;
        }
        Log4jUtils.getInstance().warn(" platformManger is null");
        return false;
    }

    /**
     * Builds a reply for response types 50001 to 50003 and sends it over the platform websocket.
     * The wake lock is released on both outcomes.
     */
    public boolean responseMsgToPlatForm(ResponseToPlatForm mResponse) {
        if (this.platformManger == null) {
            Log4jUtils.getInstance().warn(" platformManger is null");
            return false;
        }
        int type = mResponse.getnResponseType();
        String szMsg = null;
        switch (type) {
            case 50001:
            case 50002:
            case 50003:
                szMsg = nMrtcMsg.responseToFlatForm(mResponse);
                break;
        }
        Log4jUtils.getInstance().debug(szMsg);
        if (!this.platformManger.getWebsocket().getWebst().Send(szMsg)) {
            Log4jUtils.getInstance().error(mResponse.mResponse.getsSessionId() + " ws signal send failed !");
            WakeLock.releaseWakeLock();
            return false;
        }
        WakeLock.releaseWakeLock();
        return true;
    }

    /**
     * Rejects any non-positive width, height or frame rate; otherwise forwards them to the client.
     * Returns false when no client exists.
     */
    public boolean changeCaptureFormat(int width, int height, int framerate) {
        if (width <= 0 || height <= 0 || framerate <= 0) {
            Log4jUtils.getInstance().warn("changeCaptureFormat param is error");
            return false;
        } else if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient().changeCaptureFormat(width, height, framerate);
            return true;
        } else {
            Log4jUtils.getInstance().warn("changeCaptureFormat MediaInstance.getMediaManager().getPeerConnectionClient() is null");
            return false;
        }
    }

    /**
     * Starts a conference. It checks the request and tags each callee view with its id, then
     * builds the start message. Next it prepares the capturer, EGL context and views, creates a
     * short link and a peer, hands the callee list to the SDP handling, and finally opens the
     * websocket. Errors are reported through callbackWith with code 0.
     */
    public void startMultiConference(MultiConferenceStartReq startReq, WebrtcCallback.CompletionCallbackWith callbackWith) {
        if (!Log4jUtils.fileCreated) {
            Log4jUtils.getInstance(MediaInstance.getMediaManager().getGlobalLogPath(), appName);
        }
        Log4jUtils.getConference().debug("startMultiConference start fileCreated=" + Log4jUtils.fileCreated);
        // The audio mode is switched before the request is checked, so a rejected request also
        // leaves the device in communication mode.
        setAudioMode(true);
        Log4jUtils.getConference().debug("setAudioMode MODE_IN_COMMUNICATION");
        if (ObjJudge.isNull(startReq)) {
            CallBack.errorParam(callbackWith, 0, "param startReq is null");
            return;
        }
        // A request without a width gets a 288x352 capture and a 512 kbps cap.
        if (startReq.getWidth() == 0) {
            startReq.setWidth(288);
            startReq.setHeight(352);
            this.maxVideoBitrate = String.valueOf(512);
        }
        // A missing preference defaults to keeping the resolution when bandwidth drops.
        if (startReq.getDegradePre() == null) {
            startReq.setDegradePre(PeerConnection.DegradationPreference.MAINTAIN_RESOLUTION);
        } else {
            Log4jUtils.getConference().debug("DegradePre = " + startReq.getDegradePre());
        }
        // Cleared first so a rejected request does not keep callees from an earlier start.
        this.conference_callees.clear();
        if (ObjJudge.isNull(startReq.getCalleeMap())) {
            CallBack.errorParam(callbackWith, 0, "startReq callee do not support empty");
            return;
        }
        int size = startReq.getCalleeMap().size();
        if (size == 0) {
            CallBack.errorParam(callbackWith, 0, "startReq callee do not support empty");
            return;
        }
        // Each callee view is tagged with its callee id and the id is collected in order; the
        // first collected id becomes the call target.
        for (Map.Entry<String, SurfaceViewRenderer> callee : startReq.getCalleeMap().entrySet()) {
            if (ObjJudge.isNull(callee)) {
                CallBack.errorParam(callbackWith, 0, "startReq callee param null");
                this.conference_callees.clear();
                return;
            } else if (!ObjJudge.isNull(callee.getValue())) {
                callee.getValue().setUser(callee.getKey());
                this.conference_callees.add(callee.getKey());
            } else {
                CallBack.errorParam(callbackWith, 0, "startReq callee=" + callee.getKey() + " view is null");
                return;
            }
        }
        // Only one conference at a time: a non-null g_startReq rejects this request with the
        // start-stop pairing error at the end.
        if (ObjJudge.isNull(g_startReq)) {
            g_startReq = startReq;
            if (ObjJudge.isNull(startReq.getLocalView())) {
                CallBack.errorParam(callbackWith, 0, "startReq local view is null");
                return;
            }
            startReq.getLocalView().setUser(startReq.getSzCallerID());
            Log4jUtils.getConference().debug(startReq.toString());
            String reqId = startReq.getRequestId();
            // The start message carries the collected callee list.
            String szMsg = nMrtcMsg.startConferenceVideoCall(startReq, this.conference_callees, MediaInstance.getMediaManager().getAppContext());
            if (ObjJudge.isNull(szMsg)) {
                CallBack.errorParam(callbackWith, 0, "param msg is null");
                return;
            }
            Log4jUtils.getConference().debug(reqId + " " + szMsg);
            // The capturer is shared; an existing one is reused.
            if (MediaInstance.getMediaManager().getVideoCapturer() == null) {
                MediaInstance.getMediaManager().setVideoCapturer(createVideoCapturer());
            }
            // The first EGL base stored stays in use; the request's base is taken only when none
            // is set.
            if (MediaInstance.getMediaManager().getEglBase() == null) {
                MediaInstance.getMediaManager().setEglBase(startReq.getEglBase());
            }
            if (!ObjJudge.isNull(startReq.getLocalView())) {
                if (startReq.getLocalView() instanceof SurfaceViewRenderer) {
                    MediaInstance.getMediaManager().setPipRenderer(startReq.getLocalView());
                } else {
                    CallBack.errorParam(callbackWith, 0, "local view not correct");
                }
            }
            // Logcat capture is started once; the flag is set back when the call is stopped.
            if (MediaInstance.getMediaManager().isEnableLogcat()) {
                MediaInstance.getMediaManager().setEnableLogcat(false);
                LogcatHelper.getInstance(MediaInstance.getMediaManager().getAppContext(), MediaInstance.getMediaManager().getGlobalLogPath()).start();
            }
            // viewManager builds one remote sink per callee view and attaches them to the new
            // manager.
            PeerConnManager peerConnManager = viewManager(new PeerConnManager(), startReq.getCalleeMap(), null);
            peerConnManager.setRequestid(reqId);
            Log4jUtils.getConference().debug("startMultiConference ing 1");
            // The request id is used as both request id and short-link key; the link keeps a
            // single websocket, is not connected yet, uses the primary server and logs to the Java
            // logger.
            peerConnManager.setNMediaWebsocket(createShortNMediaLink(reqId, reqId, szMsg, 0, 0, true, false, false, true));
            // Type 1001 makes peerConnect treat the call as voice.
            peerConnManager.setRequesttype(1001);
            peerConnect(peerConnManager, startReq.getDegradePre(), startReq.getnVideoType(), startReq.getWidth(), startReq.getHeight(), callbackWith, false, startReq.getSzCallerID(), this.conference_callees.get(0));
            Log4jUtils.getConference().debug("startMultiConference ing 2");
            // A missing peer manager means the peer was not created; the method returns without
            // opening the websocket.
            PeerManager peerManager = MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId);
            if (ObjJudge.isNull(peerManager)) {
                Log4jUtils.getConference().debug("startMultiConference ing 3");
                return;
            }
            Log4jUtils.getConference().debug("startMultiConference ing 4");
            LinkedList<String> calleeList = new LinkedList<>();
            Map<String, SurfaceViewRenderer> urlList = startReq.getCalleeMap();
            if (urlList != null) {
                for (Map.Entry<String, SurfaceViewRenderer> entry : urlList.entrySet()) {
                    calleeList.add(entry.getKey());
                }
            }
            Log4jUtils.getConference().debug("startMultiConference ing 5");
            // The SDP observer and SdpEvent learn the request id and callee list before the
            // websocket is opened, so signalling only starts once they are set.
            peerManager.getSdpObserver().setRequestid(reqId);
            peerConnManager.getSdpEvent().addCallee(reqId, calleeList);
            peerConnManager.getNMediaWebsocket().connectNMWebsocket();
            Log4jUtils.getConference().debug("startMultiConference end");
            return;
        }
        // Reached only when g_startReq was already set.
        CallBack.errorParam(callbackWith, 0, "start for same requestid start-stop dont make pair");
    }

    /**
     * Adds callees to a running conference. Callees already in conference_callees are removed from
     * the caller's map first; if all were present the request is rejected. New views get renderers
     * and sinks, and the add message goes out over the conference short link under a new
     * "<uuid>-add" id.
     */
    public void addConferenceMembers(MultiConferenceAddReq addReq, WebrtcCallback.CompletionCallbackWith callbackWith) {
        Log4jUtils.getConference().debug("addConferenceMembers start");
        if (ObjJudge.isNull(addReq)) {
            CallBack.errorParam(callbackWith, 1, "param addReq is null");
            return;
        }
        // Example: with A and B in the conference, a request for {B, C} drops B (one of two), so
        // the add goes on for C only.
        if (!ObjJudge.isNull(addReq.getCalleeMap()) && ObjJudge.valid(addReq.getCalleeMap())) {
            int alreadyExistReqCnt = 0;
            int size = addReq.getCalleeMap().size();
            Iterator<Map.Entry<String, SurfaceViewRenderer>> it = addReq.getCalleeMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SurfaceViewRenderer> callee = it.next();
                if (ObjJudge.isNull(callee)) {
                    CallBack.errorParam(callbackWith, 1, "addReq callee param null");
                    return;
                }
                if (!ObjJudge.isNull(callee.getValue())) {
                    callee.getValue().setUser(callee.getKey());
                } else {
                    CallBack.errorParam(callbackWith, 1, "addReq callee=" + callee.getKey() + " view is null");
                }
                // Callees already in the conference are dropped from the request
                if (this.conference_callees.contains(callee.getKey())) {
                    // Removes through the iterator, which changes the caller's map as it is
                    // iterated.
                    it.remove();
                    alreadyExistReqCnt++;
                }
            }
            Log4jUtils.getConference().debug(addReq.toString());
            // Every requested callee was already present, so there is nothing to add.
            if (alreadyExistReqCnt == size) {
                CallBack.errorParam(callbackWith, 1, 0, "addReq callee repetitive");
                return;
            }
            String reqId = addReq.getRequestId();
            // The add gets its own id so its SDP answer can be matched apart from the start.
            String addId = CommUtils.getUUID() + "-add";
            if (ObjJudge.isNull(MediaInstance.getMediaManager().getPeerConnectionClient())) {
                CallBack.errorParam(callbackWith, 1, "param err");
                return;
            }
            // A negative session id means the client knows no session for this request.
            int SessionId = MediaInstance.getMediaManager().getPeerConnectionClient().getSessionId(reqId);
            if (SessionId < 0) {
                CallBack.errorParam(callbackWith, 1, "sessionId param err");
                return;
            }
            String szMsg = nMrtcMsg.addVideoCallMembers(addReq.getCalleeMap(), addId, SessionId);
            PeerConnManager peerConnManager = null;
            if (this.mPeerConnManagerMap.containsKey(reqId)) {
                peerConnManager = this.mPeerConnManagerMap.get(reqId);
            }
            // The request needs a manager with a view set up by startMultiConference.
            if (ObjJudge.isNull(peerConnManager) || ObjJudge.isNull(peerConnManager.getRemoteViewShow()) || ObjJudge.isNull(addReq.getCalleeMap())) {
                CallBack.errorParam(callbackWith, 1, "peerConnManager param err");
                return;
            }
            // Each new view is initialised with the shared EGL context. A sink already bound to
            // the callee is retargeted; otherwise a new sink is appended. The view is also
            // recorded in the view map.
            for (Map.Entry<String, SurfaceViewRenderer> entry : addReq.getCalleeMap().entrySet()) {
                if (!ObjJudge.isNull(entry.getValue())) {
                    entry.getValue().init(MediaInstance.getMediaManager().getEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoheight, int rotation) {
                            Log4jUtils.getInstance().debug("RendererCommon full view videoWidth:" + videoWidth + " videoHeight:" + videoheight + " rotation:" + rotation);
                        }
                    });
                }
                // Reuse an existing sink for this callee, otherwise add a new one
                boolean mark = true;
                // Stops at the first sink whose callee matches.
                Iterator<ProxyVideoSinkRemote> it2 = peerConnManager.getRemoteViewShow().getRemoteProxySink().iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    ProxyVideoSinkRemote item = it2.next();
                    if (item.getCallee().equals(entry.getKey())) {
                        item.setTarget(entry.getValue());
                        mark = false;
                        break;
                    }
                }
                if (mark) {
                    ProxyVideoSinkRemote remoteProxySink = new ProxyVideoSinkRemote();
                    remoteProxySink.setListen(new RemoteVideoSinkEvent());
                    remoteProxySink.setCallee(entry.getKey());
                    remoteProxySink.setTarget(entry.getValue());
                    peerConnManager.getRemoteViewShow().getRemoteProxySink().add(remoteProxySink);
                }
                peerConnManager.getRemoteViewShow().getRemoteSurView().put(entry.getKey(), entry.getValue());
            }
            // The observer receives the whole sink list, including the new sinks.
            PeerManager peerManager = MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId);
            if (!ObjJudge.isNull(peerManager)) {
                peerManager.getPcObserver().setVideoSinks(peerConnManager.getRemoteViewShow().getRemoteProxySink());
            }
            // Without a short link for the request the method returns here, after the views and
            // sinks were already updated.
            WsShortLinkEvent wsShortLinkEvent = this.mWsShortLinkEventMap.get(reqId);
            if (ObjJudge.isNull(wsShortLinkEvent)) {
                return;
            }
            NMediaWebsocket webSocketManager = wsShortLinkEvent.getNMediaWebsocket();
            LinkedList<String> calleeList = new LinkedList<>();
            Map<String, SurfaceViewRenderer> urlList = addReq.getCalleeMap();
            if (urlList != null) {
                for (Map.Entry<String, SurfaceViewRenderer> entry2 : urlList.entrySet()) {
                    calleeList.add(entry2.getKey());
                }
            }
            // SDP results for this add are reported to this call's callback under addId, and
            // SdpEvent maps addId to the new callees.
            peerManager.getSdpObserver().setCallback(new SDPCallbackEvent(callbackWith));
            peerManager.getSdpObserver().setRequestid(addId);
            peerConnManager.getSdpEvent().addCallee(addId, calleeList);
            // Send failures are not reported here; the SDP callback set above is the result path.
            if (wsShortLinkEvent != null && webSocketManager != null) {
                webSocketManager.getWebst().Send(szMsg);
            }
            // Added after sending, so a repeated add of the same callee is filtered next time.
            for (Map.Entry<String, SurfaceViewRenderer> entry3 : addReq.getCalleeMap().entrySet()) {
                this.conference_callees.add(entry3.getKey());
            }
            Log4jUtils.getConference().debug("addConferenceMembers end");
            return;
        }
        CallBack.errorParam(callbackWith, 1, "addReq calleeMap param null or empty");
    }

    /**
     * Removes callees from a running conference. For each callee it drops the view from the map,
     * detaches its sinks, releases the view and removes the sink from the observer. It then marks
     * each callee inactive in the remote SDP and applies the result. The remove message is sent
     * last and the callees are dropped from conference_callees.
     */
    public void removeConferenceMembers(MultiConferenceRemoveReq removeReq, WebrtcCallback.CompletionCallbackWith callbackWith) {
        Log4jUtils.getConference().debug("removeConferenceMembers start");
        if (ObjJudge.isNull(removeReq)) {
            CallBack.errorParam(callbackWith, 1, "param removeReq is null");
            return;
        }
        // A null callee anywhere in the list rejects the whole request before anything changes.
        if (!ObjJudge.isNull(removeReq.getCallees()) && ObjJudge.valid(removeReq.getCallees())) {
            for (String callee : removeReq.getCallees()) {
                if (ObjJudge.isNull(callee)) {
                    CallBack.errorParam(callbackWith, 1, "removeReq callee param null");
                    return;
                }
            }
            Log4jUtils.getConference().debug(removeReq.toString());
            String reqId = removeReq.getRequestId();
            // The remove gets its own id so its reply can be routed to this callback.
            String removeId = CommUtils.getUUID() + "-remove";
            if (ObjJudge.isNull(MediaInstance.getMediaManager().getPeerConnectionClient())) {
                CallBack.errorParam(callbackWith, 1, "pcClient param err");
                return;
            }
            // A negative session id means the client knows no session for this request.
            int SessionId = MediaInstance.getMediaManager().getPeerConnectionClient().getSessionId(reqId);
            if (SessionId < 0) {
                CallBack.errorParam(callbackWith, 1, "sessionId param err");
                return;
            }
            // Without a short link for the request the method returns silently.
            WsShortLinkEvent wsShortLinkEvent = this.mWsShortLinkEventMap.get(reqId);
            if (ObjJudge.isNull(wsShortLinkEvent)) {
                return;
            }
            NMediaWebsocket webSocketManager = wsShortLinkEvent.getNMediaWebsocket();
            String szMsg = nMrtcMsg.removeVideoCallMembers(removeReq.getCallees(), removeId, SessionId);
            PeerConnManager peerConnManager = null;
            if (this.mPeerConnManagerMap.containsKey(reqId)) {
                peerConnManager = this.mPeerConnManagerMap.get(reqId);
            }
            PeerManager peerManager = MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId);
            if (!ObjJudge.isNull(peerManager)) {
                peerManager.getSdpObserver().setRequestid(reqId);
            }
            if (!ObjJudge.isNull(peerConnManager)) {
                Map<String, SurfaceViewRenderer> view = peerConnManager.getRemoteViewShow().getRemoteSurView();
                for (String callee : removeReq.getCallees()) {
                    SurfaceViewRenderer target = view.get(callee);
                    if (peerConnManager.getRemoteViewShow().getRemoteSurView().containsKey(callee)) {
                        peerConnManager.getRemoteViewShow().getRemoteSurView().remove(callee);
                    }
                    // Sinks are detached before the view is released so no frame is drawn into a
                    // released renderer.
                    if (!ObjJudge.isNull(target)) {
                        for (ProxyVideoSinkRemote item : peerConnManager.getRemoteViewShow().getRemoteProxySink()) {
                            if (item.getCallee().equals(callee)) {
                                item.setTarget(null);
                            }
                        }
                        Log4jUtils.getInstance().debug(" remove release callee=" + callee + " view" + target);
                        target.release();
                    }
                    MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId).getPcObserver().getVideoSinks().remove(callee);
                }
                // Mark the removed callees inactive in the remote description
                SessionDescription remoteSdp = MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId).getPc().getRemoteDescription();
                // Set once the loop runs at all; the rewritten description is applied only then.
                boolean dupFlag = false;
                Iterator<String> it = removeReq.getCallees().iterator();
                while (it.hasNext()) {
                    String callee = it.next();
                    Log4jUtils.getConference().debug("remove cll=" + callee);
                    if (!ObjJudge.isNull(callee)) {
                        // Each call returns a new description with that callee inactive, and the
                        // next call builds on it.
                        remoteSdp = MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId).getPc().inactiveRemoteDescription(remoteSdp, callee);
                    }
                    dupFlag = true;
                }
                if (dupFlag) {
                    Log4jUtils.getConference().debug("remoteSdp = " + remoteSdp.description);
                    MediaInstance.getMediaManager().getPeerConnectionClient().setRemoteDescription(reqId, null, remoteSdp);
                }
                if (webSocketManager != null) {
                    // The callback is stored under removeId before sending so the reply can find
                    // it.
                    webSocketManager.getNmediaevent().putRemoveCallback(removeId, callbackWith);
                    webSocketManager.getWebst().Send(szMsg);
                }
                for (String callee2 : removeReq.getCallees()) {
                    this.conference_callees.remove(callee2);
                }
                Log4jUtils.getConference().debug("removeConferenceMembers end");
                return;
            }
            CallBack.errorParam(callbackWith, 1, "peerConnManager param err");
        } else {
            CallBack.errorParam(callbackWith, 1, "removeReq calleeMap param null or empty");
        }
    }

    /**
     * Stops the conference started for the same request id. It sends the stop message over the
     * conference short link, closes the peer and stops logcat capture. The audio mode goes back to
     * normal only if it is still in communication mode. Errors are reported with code 0.
     */
    public void stopMultiConference(MultiConferenceStopReq stopReq, WebrtcCallback.CompletionCallbackWith callbackWith) {
        Log4jUtils.getConference().debug("stopMultiConference start");
        // AudioManager mode 3 is MODE_IN_COMMUNICATION.
        if (getAudioMode() == 3) {
            setAudioMode(false);
            Log4jUtils.getConference().debug("setAudioMode MODE_NORMAL");
        }
        if (ObjJudge.isNull(stopReq)) {
            CallBack.errorParam(callbackWith, 0, " param stopReq is null");
            return;
        }
        if (!ObjJudge.isNull(g_startReq)) {
            // A stop for another request id is rejected and keeps the conference recorded.
            if (!g_startReq.getRequestId().equals(stopReq.getRequestid())) {
                CallBack.errorParam(callbackWith, 0, "stop for same requestid start-stop dont make pair, before requestid=" + g_startReq.getRequestId());
                return;
            }
            g_startReq = null;
        }
        Log4jUtils.getConference().debug(stopReq.toString());
        String reqId = stopReq.getRequestid();
        CmdType stopType = stopReq.getCmdType();
        // g_startReq is already cleared here, so a missing manager still frees the slot for a new
        // start.
        PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(reqId);
        if (ObjJudge.isNull(peerConnManager)) {
            CallBack.errorParam(callbackWith, 0, "peerManager is null");
            return;
        }
        // The stop result is delivered through the manager's PcEvents.
        peerConnManager.getNMediaWebsocket().getPcEvent().setLocalcallback(callbackWith);
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            int SessionId = MediaInstance.getMediaManager().getPeerConnectionClient().getSessionId(reqId);
            if (SessionId < 0) {
                CallBack.errorParam(callbackWith, 0, "sessionId is null");
                return;
            }
            String szMsg = null;
            // Only video and audio call stops have messages; any other type leaves szMsg null and
            // reports "msg is null".
            if (stopType == CmdType.VIDEO_CALL) {
                szMsg = nMrtcMsg.stopConferenceVideoCall(reqId, SessionId);
            } else if (stopType == CmdType.AUDIO_CALL) {
                szMsg = nMrtcMsg.stopConferenceAudioCall(reqId, SessionId);
            }
            if (ObjJudge.isNull(szMsg)) {
                CallBack.errorParam(callbackWith, 0, "msg is null");
                return;
            }
            WsShortLinkEvent wsShortLinkEvent = this.mWsShortLinkEventMap.get(reqId);
            if (wsShortLinkEvent != null) {
                // Arms the short-link timer with 5 before the stop message is sent.
                wsShortLinkEvent.start(5);
                NMediaWebsocket webSocketManager = wsShortLinkEvent.getNMediaWebsocket();
                webSocketManager.getNmediaevent().setReqId(reqId);
                peerConnManager.setNMediaWebsocket(webSocketManager);
                // Pending replies for the stop are routed through the shared callback map.
                webSocketManager.getNotifyImp().setCallbackWithMap(callbackWithMap);
                // On failure the message is parked in strMsg.
                if (!webSocketManager.getWebst().Send(szMsg)) {
                    Log4jUtils.getConference().error(reqId + webSocketManager.getWebst().wsUrl + " ws signal send failed !");
                    webSocketManager.getWebst().strMsg = szMsg;
                }
            } else {
                Log4jUtils.getConference().warn("resourceid:" + this.resourceid + " wsShortLinkEvent is null");
            }
            // Type 6 is in the set for which closePeerConnectInternal stops and disposes the
            // shared capturer.
            peerClose(reqId, 6);
            // Reverses the logcat start done by startMultiConference.
            if (!MediaInstance.getMediaManager().isEnableLogcat()) {
                MediaInstance.getMediaManager().setEnableLogcat(true);
                LogcatHelper.getInstance(MediaInstance.getMediaManager().getAppContext(), MediaInstance.getMediaManager().getGlobalLogPath()).stop();
            }
            this.conference_callees.clear();
            Log4jUtils.getConference().debug("stopMultiConference end");
            return;
        }
        Log4jUtils.getConference().warn("peerClient is null");
        CallBack.errorParam(callbackWith, 0, "peerClient is null");
    }

    /**
     * Enables or disables each remote audio track whose id ends with trackId; an empty trackId
     * matches every track. Nothing happens without a client or a peer for the request.
     */
    public void setAudioEnable(String reqId, String trackId, boolean enable) {
        PeerManager peerManager = null;
        if (!ObjJudge.isNull(MediaInstance.getMediaManager().getPeerConnectionClient())) {
            peerManager = MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId);
        }
        if (!ObjJudge.isNull(peerManager)) {
            for (AudioTrack item : (List<AudioTrack>) (List) peerManager.getRemoteAudioTrack()) {
                if (item.id().endsWith(trackId)) {
                    item.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Same as setAudioEnable for remote video tracks.
     */
    public void setVideoEnable(String reqId, String trackId, boolean enable) {
        PeerManager peerManager = null;
        if (!ObjJudge.isNull(MediaInstance.getMediaManager().getPeerConnectionClient())) {
            peerManager = MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager(reqId);
        }
        if (!ObjJudge.isNull(peerManager)) {
            for (VideoTrack item : peerManager.getRemoteVideoTrack()) {
                if (item.id().endsWith(trackId)) {
                    item.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Stores the callback under "<reqid>_start_transcode" and sends the start message over the
     * request's websocket. It returns true even when there is no manager or the send fails; a
     * failure is only logged.
     */
    public boolean startTranscode(WebrtcAppTranscode transcode, WebrtcCallback.CompletionCallbackWith completionCallbackWith) {
        String reqid = transcode.getReqestid();
        String msg = nMrtcMsg.transcode(true, transcode.getResolution(), reqid);
        callbackWithMap.put(reqid + this.start_flag, completionCallbackWith);
        if (!ObjJudge.isNull(this.mPeerConnManagerMap.get(reqid)) && !this.mPeerConnManagerMap.get(reqid).getNMediaWebsocket().getWebst().Send(msg)) {
            Log4jUtils.getInstance().warn(reqid + " msg send Failed");
        }
        return true;
    }

    /**
     * Same as startTranscode, with the key "<requestId>_stop_transcode" and a stop message without
     * resolution.
     */
    public boolean stopTranscode(String requestId, WebrtcCallback.CompletionCallbackWith completionCallbackWith) {
        String msg = nMrtcMsg.transcode(false, null, requestId);
        callbackWithMap.put(requestId + this.stop_flag, completionCallbackWith);
        if (!ObjJudge.isNull(this.mPeerConnManagerMap.get(requestId)) && !this.mPeerConnManagerMap.get(requestId).getNMediaWebsocket().getWebst().Send(msg)) {
            Log4jUtils.getInstance().warn(requestId + " msg send Failed");
        }
        return true;
    }

    /**
     * Returns true at once; the start runs on the executor, and every outcome, errors included,
     * reaches the caller only through callbackWith.
     */
    public boolean startVideoAudioReq(final WSVideoAuidoReqParam vaReq, final WebrtcCallback.CompletionCallbackWith callbackWith) {
        if (!Log4jUtils.fileCreated) {
            Log4jUtils.getInstance(MediaInstance.getMediaManager().getGlobalLogPath(), appName);
        }
        Log4jUtils.getInstance().debug(" start begin fileCreated=" + Log4jUtils.fileCreated);
        // Queued, not run, so the caller's thread is not blocked by stopPreviousStart's waits.
        executor.execute(() -> startVideoAudioReqTask(vaReq, callbackWith));
        Log4jUtils.getInstance().debug(" start finished !");
        return true;
    }

    /**
     * Starts a single call or a multi stream. It runs under the same instance lock as
     * rtcStreamOperate and stopVideoAudioReq, so starts, stops and stream operations run one at a
     * time. It checks the exclusivity flags, the resource id and the server config, stops any
     * previous single call, then builds views and messages. Last it attaches a websocket and
     * creates the peer. Errors go to callbackWith with negative codes.
     */
    private void startVideoAudioReqTask(WSVideoAuidoReqParam vaReq, WebrtcCallback.CompletionCallbackWith callbackWith) {
        synchronized (this) {
            String reqId = vaReq.getSzRequestID();
            String resourceId = vaReq.getSzResourceID();
            Log4jUtils.getInstance().debug("start videoaudioReq:" + vaReq.toString());
            // skipMulti reports its own error before returning false.
            if (!skipMulti(vaReq.mThirdReqParam.getnThirdReq(), reqId, vaReq.getMaxSendBitrate(), callbackWith)) {
                return;
            }
            // The id is remembered so a later stop for it reports -101 as well.
            if (resourceId == null || (resourceId != null && resourceId.isEmpty())) {
                CallBack.errorReqResponse(reqId, -101, "resourceId param is null", callbackWith);
                reqIdMapNullresourceId.add(reqId);
                return;
            }
            // May block: stopPreviousStart waits for a previous single call to settle and be
            // stopped.
            stopPreviousStart(vaReq, callbackWith);
            // Any manager left under this id is dropped from the map without closing it, so a
            // fresh one is built below.
            if (this.mPeerConnManagerMap.containsKey(reqId)) {
                this.mPeerConnManagerMap.remove(reqId);
                Log4jUtils.getInstance().debug(" remove reqId = " + reqId);
            }
            PeerConnManager peerConnManager;
            if (!this.mPeerConnManagerMap.containsKey(reqId)) {
                WSServerConfig serverConfig;
                if (vaReq.isUseExtraUrl()) {
                    serverConfig = ConfigParam.getServerConfig(true);
                } else {
                    serverConfig = ConfigParam.getServerConfig(false);
                }
                // A missing address or port 0 in the chosen config ends the start with -106.
                if (ObjJudge.isNull(serverConfig.getSzServerIP()) || (!ObjJudge.isNull(serverConfig.getSzServerIP()) && serverConfig.getSzServerIP().isEmpty()) || serverConfig.getnServerPort() == 0) {
                    CallBack.errorReqResponse(reqId, -106, "nmedia url err", callbackWith);
                    return;
                }
                this.szHostUrl = String.format("ws://%s:%d", serverConfig.getSzServerIP(), Integer.valueOf(serverConfig.getnServerPort()));
                peerConnManager = new PeerConnManager();
                // A multi stream gets its own websocket bound to the request id; a single call
                // gets a short link further down.
                if (vaReq.isMulti()) {
                    Log4jUtils.getInstance().debug("szHostUrl:" + this.szHostUrl);
                    NMediaWebsocket nMediaWebsocket = new NMediaWebsocket(new WebSocketManagerImp(MediaInstance.getMediaManager().getAppContext(), this.szHostUrl, 10, reqId), false);
                    nMediaWebsocket.getWebst().reqType = vaReq.getByRequestType();
                    nMediaWebsocket.getWebst().setNmedialog_to_platform(isKdcHacked);
                    nMediaWebsocket.getNmediaevent().setNmedialog_to_platform(isKdcHacked);
                    peerConnManager.setNMediaWebsocket(nMediaWebsocket);
                }
                peerConnManager.setRequestid(reqId);
                peerConnManager.setRequesttype(vaReq.getByRequestType());
            } else {
                peerConnManager = null;
            }
            // Recorded before peerConnect, because setPeerConnectionParams reads it to pick the
            // resolution key.
            MediaInstance.getMediaManager().setMulti(reqId, vaReq.isMulti());
            // An EGL base is required; the request's base is used only when MediaInstance has
            // none.
            if (ObjJudge.isNull(MediaInstance.getMediaManager().getEglBase()) && ObjJudge.isNull(vaReq.getEglBase())) {
                Log4jUtils.getInstance().warn("eglbase is null");
                CallBack.errorReqResponse(reqId, -1, "eglbase is null", callbackWith);
                return;
            }
            if (ObjJudge.isNull(MediaInstance.getMediaManager().getEglBase()) && !ObjJudge.isNull(vaReq.getEglBase())) {
                MediaInstance.getMediaManager().setEglBase(vaReq.getEglBase());
            }
            byte reqType = vaReq.getByRequestType();
            // Only one single call at a time: the start id stays set until the stop for the same
            // id, and any other single start meanwhile gets -100.
            if (!vaReq.isMulti()) {
                if (SinglePeerCon.getStartreqid() == null) {
                    SinglePeerCon.setStartreqid(vaReq.getSzRequestID());
                } else {
                    Log4jUtils.getInstance().warn("start_stop must paired appearance");
                    CallBack.errorReqResponse(reqId, -100, "start_stop must paired appearance", callbackWith);
                    return;
                }
            }
            // Logcat capture and the device address log happen once per session; the flag is set
            // back when the last peer closes.
            if (MediaInstance.getMediaManager().isEnableLogcat()) {
                MediaInstance.getMediaManager().setEnableLogcat(false);
                LogcatHelper.getInstance(MediaInstance.getMediaManager().getAppContext(), MediaInstance.getMediaManager().getGlobalLogPath()).start();
                String infoPhone = AndroidPhone.getInstance(MediaInstance.getMediaManager().getAppContext()).getAllIp();
                Log4jUtils.getInstance().info(infoPhone);
            }
            // Types 0, 5, 6 and 8 need the camera; an existing capturer is reused.
            if ((reqType == 0 || 5 == reqType || 6 == reqType || 8 == reqType) && MediaInstance.getMediaManager().getVideoCapturer() == null) {
                MediaInstance.getMediaManager().setVideoCapturer(createVideoCapturer());
            }
            // Types 2, 3, 4, 6 and 8 switch the device to communication mode.
            if (2 == reqType || 4 == reqType || 3 == reqType || 6 == reqType || 8 == reqType) {
                Log4jUtils.getInstance().debug("start audioMode=" + getAudioMode());
                setAudioMode(true);
            }
            // msgManager gives null for types outside its table.
            String szMsg = msgManager(reqType, vaReq);
            // The local view becomes the pip renderer before viewManager initialises it.
            MediaInstance.getMediaManager().setPipRenderer(vaReq.getLocalView());
            PeerConnManager peerConnManager2 = viewManager(peerConnManager, null, vaReq.getRemoteView());
            // Mirroring starts out for the front camera; switchCamera updates the flag.
            MediaInstance.getMediaManager().setIsFrontCam(true);
            Log4jUtils.getInstance().debug(szMsg);
            Log4jUtils.getInstance().debug(" starting ");
            // Single calls reuse the short link of the same resource when it is still usable
            boolean isWebsocketConnect = false;
            // Three cases: a single call with no short link for the resource creates one,
            // connected after peerConnect; a multi stream leaves its websocket as set above; a
            // single call with a short link either reuses it or replaces it, depending on its
            // close event.
            if (!vaReq.isMulti() && this.mWsShortLinkEventMap.get(resourceId) == null) {
                peerConnManager2.setNMediaWebsocket(createShortNMediaLink(reqId, resourceId, szMsg, reqType, 0, false, false, vaReq.isUseExtraUrl(), false));
                this.resourceid = resourceId;
                isWebsocketConnect = true;
            } else if (vaReq.isMulti() || this.mWsShortLinkEventMap.get(resourceId) == null) {
                isWebsocketConnect = false;
            } else {
                // The existing link for this resource is reused or replaced below.
                this.resourceid = resourceId;
                WsShortLinkEvent shortlinkEvent = this.mWsShortLinkEventMap.get(resourceId);
                // A close event that has not run yet means the link is reused: its timer is
                // stopped and it is retargeted to this request and type.
                if (shortlinkEvent.getWsLinkCloseEvent() == null || !shortlinkEvent.getWsLinkCloseEvent().ishaverun()) {
                    if (shortlinkEvent.getWsLinkCloseEvent() != null) {
                        Log4jUtils.getInstance().debug("wsShortLinkEvent STOP resourceid:" + resourceId);
                        shortlinkEvent.stop();
                        NMediaWebsocket nMediaWebsocket = shortlinkEvent.getNMediaWebsocket();
                        nMediaWebsocket.getWebst().reqId = reqId;
                        nMediaWebsocket.getNmediaevent().setReqId(reqId);
                        nMediaWebsocket.getNotifyImp().setStreamopertype(reqType);
                        nMediaWebsocket.getNotifyImp().setStreamPtz(0);
                        nMediaWebsocket.getNotifyImp().setCallbackWithMap(callbackWithMap);
                        peerConnManager2.setNMediaWebsocket(nMediaWebsocket);
                    }
                } else {
                    // The close event already ran, so a new link replaces the old one and is
                    // connected after peerConnect.
                    shortlinkEvent.stop();
                    Log4jUtils.getInstance().debug("wsShortLinkEvent STOP resourceid:" + resourceId);
                    peerConnManager2.setNMediaWebsocket(createShortNMediaLink(reqId, resourceId, szMsg, reqType, 0, false, false, vaReq.isUseExtraUrl(), false));
                    isWebsocketConnect = true;
                }
            }
            // The peer is created before the websocket is used, so the events it registers are in
            // place when replies arrive.
            peerConnect(peerConnManager2, vaReq.getDegradePre(), vaReq.getByVideoType(), vaReq.getWidth(), vaReq.getHeight(), callbackWith, vaReq.isUseExtraUrl(), vaReq.getSzCallerID(), vaReq.getSzCalleeID());
            if (!vaReq.isMulti() && peerConnManager2 != null) {
                // A new link is connected; a reused one sends the start message directly.
                if (isWebsocketConnect) {
                    peerConnManager2.getNMediaWebsocket().connectNMWebsocket();
                    Log4jUtils.getInstance().warn("webSocketManagerImp connectNMWebsocket");
                } else {
                    WebSocketManagerImp webSocketManagerImp = peerConnManager2.getNMediaWebsocket().getWebst();
                    if (webSocketManagerImp != null) {
                        // A failed send reports -104 and parks the message in strMsg.
                        if (!webSocketManagerImp.Send(szMsg)) {
                            CallBack.errorReqResponse(reqId, -104, " start msg" + szMsg + " send failed ", callbackWith);
                            Log4jUtils.getInstance().warn("szWsMessage send failed, msg:" + szMsg);
                            webSocketManagerImp.strMsg = szMsg;
                        }
                    } else {
                        Log4jUtils.getInstance().warn("webSocketManagerImp is null");
                    }
                }
            }
            // A multi stream connects its own websocket. A history message set by rtcStreamOperate
            // is sent in place of the start message.
            if (MediaInstance.getMediaManager().isMulti(reqId)) {
                peerConnManager2.getNMediaWebsocket().getNotifyImp().setCallbackWithMap(callbackWithMap);
                if (vaReq.strMapHistoryMsg != null && !vaReq.strMapHistoryMsg.isEmpty()) {
                    peerConnManager2.getNMediaWebsocket().getWebst().strMsg = vaReq.strMapHistoryMsg;
                    peerConnManager2.getNMediaWebsocket().connectNMWebsocket();
                } else {
                    peerConnManager2.getNMediaWebsocket().getWebst().strMsg = szMsg;
                    peerConnManager2.getNMediaWebsocket().connectNMWebsocket();
                }
            } else {
                // A single call routes its local and remote views for its type.
                setSwappedFeeds(false, reqId);
            }
        }
    }

    /**
     * Returns false, after reporting an error, when isKdcHacked is set and the request conflicts
     * with the running kind. Example with both flags false: a 30000 start sets isplatformreq, and
     * a later non-30000 start gets -103. A non-30000 start first sets issxt and caps video at 2048
     * kbps when the request gives 0, and a later 30000 start gets -102. Without isKdcHacked it
     * returns true and changes nothing.
     */
    private boolean skipMulti(int platformReq, String reqId, int maxVideoBitrate, WebrtcCallback.CompletionCallbackWith callbackWith) {
        if (isKdcHacked) {
            // The first start decides the mode: 30000 sets isplatformreq, anything else sets issxt
            // unless platform mode is on.
            if (platformReq == 30000 && !issxt) {
                isplatformreq = true;
            } else if (!isplatformreq) {
                issxt = true;
            }
            // issxt and code 30000 conflict; -102.
            if (issxt && platformReq == 30000) {
                String errInfo = " reqid:" + reqId + " issxt:" + issxt + " isplatformreq:" + isplatformreq;
                Log4jUtils.getInstance().warn(errInfo);
                CallBack.errorReqResponse(reqId, -102, "already sxt is running", callbackWith);
                return false;
            } else if (isplatformreq && platformReq != 30000) {
                String errInfo2 = " reqid:" + reqId + " issxt:" + issxt + " isplatformreq:" + isplatformreq;
                Log4jUtils.getInstance().warn(errInfo2);
                CallBack.errorReqResponse(reqId, -103, "already platform is running", callbackWith);
                return false;
            } else {
                // A zero request bitrate in the issxt mode becomes 2048 kbps.
                if (issxt && maxVideoBitrate == 0) {
                    this.maxVideoBitrate = String.valueOf(2048);
                }
                // In platform mode the request's bitrate is used as given, including 0.
                if (isplatformreq) {
                    this.maxVideoBitrate = String.valueOf(maxVideoBitrate);
                }
            }
        }
        return true;
    }

    /**
     * Builds the RemoteViewShow for a request and attaches it to peerConnManager. It returns
     * peerConnManager unchanged, or null if null was passed. The pip renderer and each remote view
     * are initialised with the shared EGL context, so an EGL base must be stored first. One remote
     * sink is made per view entry, with the key as callee id.
     */
    private PeerConnManager viewManager(PeerConnManager peerConnManager, Map<String, SurfaceViewRenderer> multiView, SurfaceViewRenderer singleView) {
        RemoteViewShow remoteViewShow = new RemoteViewShow();
        Map<String, SurfaceViewRenderer> remoteSurView = new HashMap<>();
        // A single call stores its one view under the key "", which setSwappedFeeds and
        // swapViewShow look up; a null view leaves the map empty.
        if (multiView == null) {
            if (singleView != null) {
                remoteSurView.put("", singleView);
            }
            multiView = remoteSurView;
        }
        remoteViewShow.setRemoteSurView(multiView);
        // The local view is initialised here; a missing one is only logged.
        if (MediaInstance.getMediaManager().getPipRenderer() != null) {
            MediaInstance.getMediaManager().getPipRenderer().init(MediaInstance.getMediaManager().getEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoheight, int rotation) {
                    Log4jUtils.getInstance().debug("RendererCommon pip view videoWidth:" + videoWidth + " videoHeight:" + videoheight + " rotation:" + rotation);
                }
            });
        } else {
            Log4jUtils.getInstance().warn(" pipRenderer is null, please check");
        }
        // Each remote renderer gets its own resolution-change logger.
        Map<String, SurfaceViewRenderer> remoteSurView2 = remoteViewShow.getRemoteSurView();
        if (remoteSurView2 != null) {
            for (Map.Entry<String, SurfaceViewRenderer> remoteViewItem : remoteSurView2.entrySet()) {
                if (remoteViewItem.getValue() != null) {
                    remoteViewItem.getValue().init(MediaInstance.getMediaManager().getEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoheight, int rotation) {
                            Log4jUtils.getInstance().debug("RendererCommon full view videoWidth:" + videoWidth + " videoHeight:" + videoheight + " rotation:" + rotation);
                        }
                    });
                }
            }
        } else {
            Log4jUtils.getInstance().warn(" remoteViewList is null, please check");
        }
        // New sinks are appended to the list the new RemoteViewShow returns.
        List<ProxyVideoSinkRemote> proxyVideoSinkRemotes = remoteViewShow.getRemoteProxySink();
        // The local sink is retargeted only while it has no target, so a view bound earlier is
        // kept.
        if (MediaInstance.getMediaManager().getLocalProxyVideoSink().getTarget() == null && MediaInstance.getMediaManager().getPipRenderer() != null) {
            MediaInstance.getMediaManager().getLocalProxyVideoSink().resetSize();
            MediaInstance.getMediaManager().getLocalProxyVideoSink().setTarget(MediaInstance.getMediaManager().getPipRenderer());
            Log4jUtils.getInstance().debug("local proxy setTarget");
        } else {
            Log4jUtils.getInstance().debug("local proxy getTarget:" + MediaInstance.getMediaManager().getLocalProxyVideoSink().getTarget() + "  " + MediaInstance.getMediaManager().getPipRenderer());
        }
        // Remote views are not mirrored; a null view still gets a sink with no target.
        if (remoteSurView2 != null) {
            for (Map.Entry<String, SurfaceViewRenderer> item : remoteSurView2.entrySet()) {
                ProxyVideoSinkRemote remoteProxySink = new ProxyVideoSinkRemote();
                remoteProxySink.setListen(new RemoteVideoSinkEvent());
                remoteProxySink.setCallee(item.getKey());
                if (!ObjJudge.isNull(item.getValue())) {
                    SurfaceViewRenderer view = item.getValue();
                    view.setMirror(false);
                    remoteProxySink.setTarget(view);
                }
                proxyVideoSinkRemotes.add(remoteProxySink);
            }
        }
        remoteViewShow.setRemoteProxySink(proxyVideoSinkRemotes);
        // Without a manager the views are initialised but attached to nothing.
        if (peerConnManager != null) {
            peerConnManager.setRemoteViewShow(remoteViewShow);
        } else {
            Log4jUtils.getInstance().debug("peerConnManager is null");
        }
        return peerConnManager;
    }

    /**
     * Picks the start message by request type: 1, 3 and 7 use startLive; 0, 5, 6 and 8 use
     * startVideoCall; 2 and 4 use startAudioCall. Any other type, or a null request, gives null.
     */
    private String msgManager(int reqType, WSVideoAuidoReqParam videoAuidoReqParam) {
        if (videoAuidoReqParam != null) {
            if (1 == reqType || 3 == reqType || 7 == reqType) {
                String szMsg = nMrtcMsg.startLive(videoAuidoReqParam, MediaInstance.getMediaManager().getAppContext());
                return szMsg;
            } else if (reqType == 0 || 5 == reqType || 6 == reqType || 8 == reqType) {
                String szMsg2 = nMrtcMsg.startVideoCall(videoAuidoReqParam, MediaInstance.getMediaManager().getAppContext());
                return szMsg2;
            } else if (4 == reqType || 2 == reqType) {
                String szMsg3 = nMrtcMsg.startAudioCall(videoAuidoReqParam, MediaInstance.getMediaManager().getAppContext());
                return szMsg3;
            }
        }
        return null;
    }

    /**
     * Sends a stream control message chosen by nCtrlType: PTZ (20006), recording (20004), playback
     * (20005), reverse (20007) or real-time recording (20008). It runs under the instance lock.
     * Depending on the operation it restarts or stops the stream, sends over the request's
     * websocket, or uses the resource's short link. It returns false for a missing sub-parameter,
     * an unknown type or a missing manager.
     */
    public boolean rtcStreamOperate(NMSStreamCtrlParam ctrlParam, WebrtcCallback.CompletionCallbackWith completionCallbackWith) {
        int operType;
        Log4jUtils.getInstance().debug("ctrlParam:" + ctrlParam.toString());
        synchronized (this) {
            int operTypeInt = ctrlParam.getRecOperate().geteRecOperateType();
            String szMesg = null;
            String reqId = null;
            if (callbackWithMap.containsKey(reqId + "20005")) {
                callbackWithMap.remove(reqId + "20005");
            }
            // PTZ passes 20006 on as the ptz value; the other types pass 0.
            if (ctrlParam.getnCtrlType() == 20006) {
                if (ctrlParam.getPTZCtrl() == null) {
                    return false;
                }
                szMesg = nMrtcMsg.ctrlPtz(ctrlParam.getPTZCtrl());
                reqId = ctrlParam.getPTZCtrl().getrequestId();
                operType = 20006;
            } else if (ctrlParam.getnCtrlType() == 20004) {
                if (ctrlParam.getRecOperate() == null) {
                    return false;
                }
                // Recording operations 0, 1 and 3 build a start message; 2, 4 and 5 build a stop
                // message.
                if (operTypeInt == 0 || operTypeInt == 1 || operTypeInt == 3) {
                    szMesg = nMrtcMsg.recordStartOperate(ctrlParam.getRecOperate(), MediaInstance.getMediaManager().getAppContext(), ctrlParam.isUseExtraUrl());
                } else if (operTypeInt == 2 || operTypeInt == 4 || operTypeInt == 5) {
                    szMesg = nMrtcMsg.recordStopOperate(ctrlParam.getRecOperate());
                }
                reqId = ctrlParam.getRecOperate().getrequestId();
                operType = 0;
            } else {
                if (ctrlParam.getnCtrlType() == 20005) {
                    if (ctrlParam.getPlayCtrl() == null) {
                        return false;
                    }
                    szMesg = nMrtcMsg.recPlayCtrl(ctrlParam.getPlayCtrl());
                    reqId = ctrlParam.getPlayCtrl().getrequestId();
                    // Playback keeps its callback under "<reqId>20005", replacing an earlier one.
                    if (callbackWithMap.containsKey(reqId + "20005")) {
                        callbackWithMap.remove(reqId + "20005");
                    }
                    callbackWithMap.put(reqId + "20005", completionCallbackWith);
                } else if (ctrlParam.getnCtrlType() == 20007) {
                    if (ctrlParam.getRequestId() == null) {
                        return false;
                    }
                    szMesg = nMrtcMsg.recReverseCtrl(ctrlParam.getRequestId());
                    reqId = ctrlParam.getRequestId();
                } else {
                    if (ctrlParam.getnCtrlType() != 20008) {
                        return false;
                    }
                    if (ctrlParam.getRequestId() == null) {
                        return false;
                    }
                    szMesg = nMrtcMsg.realTimeRecVideo(operTypeInt, ctrlParam.getRequestId());
                    reqId = ctrlParam.getRequestId();
                }
                operType = 0;
            }
            Log4jUtils.getInstance().debug("rtcStreamOperate reqId:" + reqId);
            Log4jUtils.getInstance().debug("szMesg:" + szMesg);
            // A plain request-id callback is stored unless a playback entry exists for this id.
            if (callbackWithMap.get(reqId + "20005") == null) {
                callbackWithMap.put(reqId, completionCallbackWith);
            } else {
                Log4jUtils.getInstance().debug("current oper type:20005");
            }
            // Operation 1 outside type 20008 restarts the stream with this message as its history
            // message. The callback given to startVideoAudioReq does nothing; the caller's
            // callback is already in the map. startVideoAudioReq only queues the task, which waits
            // for this lock.
            if (operTypeInt == 1 && 20008 != ctrlParam.getnCtrlType()) {
                ctrlParam.getVideoAuidoReqParam().strMapHistoryMsg = szMesg;
                startVideoAudioReq(ctrlParam.getVideoAuidoReqParam(), new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                    @Override
                    public void onResult(WSResponse response) {
                    }
                });
            } else if (operTypeInt == 2 && 20008 != ctrlParam.getnCtrlType()) {
                // Operation 2 outside type 20008 stops the stream with this message as history.
                // stopVideoAudioReq runs now and re-enters the instance lock, which Java allows.
                ctrlParam.getVideoAuidoReqParam().mThirdReqParam.strMapHistoryMsg = szMesg;
                setThirdParam(ctrlParam.getVideoAuidoReqParam().mThirdReqParam);
                stopVideoAudioReq(ctrlParam.getVideoAuidoReqParam().getSzRequestID(), ctrlParam.getVideoAuidoReqParam().getByRequestType(), new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                    @Override
                    public void onResult(WSResponse response) {
                    }
                });
            } else if ((operTypeInt != 3 && operTypeInt != 5 && operTypeInt != 4 && operTypeInt != 0) || ctrlParam.getnCtrlType() != 20004) {
                // Reached for every type except 20004 with operation 0, 3, 4 or 5. Example:
                // real-time recording (20008) with operation 1 or 2 is sent here over the
                // request's own websocket.
                PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(reqId);
                if (peerConnManager == null) {
                    Log4jUtils.getInstance().warn("peerConnManager is null and requestid:" + reqId);
                    return false;
                }
                peerConnManager.getNMediaWebsocket().getNotifyImp().setCallbackWithMap(callbackWithMap);
                if (!peerConnManager.getNMediaWebsocket().getWebst().Send(szMesg)) {
                    Log4jUtils.getInstance().error(reqId + peerConnManager.getNMediaWebsocket().getWebst().wsUrl + " ws signal send failed !");
                    peerConnManager.getNMediaWebsocket().getWebst().strMsg = szMesg;
                }
            } else {
                // Recording control goes over the short link of the resource
                String reqid_his = ctrlParam.getRecOperate().getrequestId();
                // Cancel (3) replaces any callback stored under the history request id.
                if (callbackWithMap.containsKey(reqid_his) && operTypeInt == 3) {
                    callbackWithMap.remove(reqid_his);
                }
                if (operTypeInt == 3) {
                    callbackWithMap.put(reqid_his, completionCallbackWith);
                }
                String resourceid = ctrlParam.getRecOperate().getresourceId();
                Log4jUtils.getInstance().debug("reqestid_his:" + reqid_his + " resourceid:" + resourceid);
                // Same three cases as in startVideoAudioReqTask: no link, a link whose close event
                // already ran, or a link that is still usable.
                if (this.mWsShortLinkEventMap.get(resourceid) != null) {
                    WsShortLinkEvent shortlinkEvent = this.mWsShortLinkEventMap.get(resourceid);
                    if (shortlinkEvent.getWsLinkCloseEvent() != null && shortlinkEvent.getWsLinkCloseEvent().ishaverun()) {
                        shortlinkEvent.stop();
                        Log4jUtils.getInstance().debug("wsShortLinkEvent STOP resourceid:" + resourceid);
                        // The new link connects at once and its timer is armed with 30.
                        createShortNMediaLink(reqid_his, resourceid, szMesg, operTypeInt, operType, false, true, ctrlParam.isUseExtraUrl(), false);
                        this.mWsShortLinkEventMap.get(resourceid).start(30);
                    } else if (shortlinkEvent.getWsLinkCloseEvent() != null) {
                        Log4jUtils.getInstance().debug("wsShortLinkEvent STOP resourceid:" + resourceid);
                        shortlinkEvent.stop();
                        shortlinkEvent.start(30);
                        NMediaWebsocket nMediaWebsocket = shortlinkEvent.getNMediaWebsocket();
                        nMediaWebsocket.getWebst().reqId = reqid_his;
                        nMediaWebsocket.getNmediaevent().setReqId(reqid_his);
                        nMediaWebsocket.getNotifyImp().setStreamopertype(operTypeInt);
                        nMediaWebsocket.getNotifyImp().setStreamPtz(operType);
                        nMediaWebsocket.getNotifyImp().setCallbackWithMap(callbackWithMap);
                        if (!nMediaWebsocket.getWebst().Send(szMesg)) {
                            Log4jUtils.getInstance().warn("szWsMessage send failed, msg:" + szMesg);
                            nMediaWebsocket.getWebst().strMsg = szMesg;
                        }
                    }
                } else {
                    createShortNMediaLink(reqid_his, resourceid, szMesg, operTypeInt, operType, false, true, ctrlParam.isUseExtraUrl(), false);
                    this.mWsShortLinkEventMap.get(resourceid).start(30);
                }
                // Delayed close of the request's websocket: operations 4 and 5 after 2 s,
                // operation 0 after 15 s, operation 3 none.
                if (operTypeInt != 5 && operTypeInt != 4) {
                    if (operTypeInt != 3) {
                        disconnecMapWs(15, reqid_his);
                    }
                } else {
                    disconnecMapWs(2, reqid_his);
                }
            }
            return true;
        }
    }

    /**
     * Wraps a record request into a 20008 control: START sends operation 1, STOP operation 2 and
     * then downloads the file, CANCEL operation 3. Replies are converted to DownLoadResult before
     * reaching callback. A null request or a STOP without a save file only logs.
     */
    public void recordRtcStream(final DownLoadReq loadReq, final WebrtcCallback.CompletionCallbackWith callback) {
        if (loadReq != null) {
            Log4jUtils.getInstance().debug(loadReq.toString());
            if (loadReq.getRecordType() == DownLoadReq.RecordType.STOP && loadReq.getSaveFile() == null) {
                Log4jUtils.getInstance().warn("loadReq stop, save file must contain");
                return;
            }
            // The request id comes from the download request; rtcStreamOperate stores the callback
            // under it.
            NMSStreamCtrlParam ctrlParam = new NMSStreamCtrlParam();
            ctrlParam.setRequestId(loadReq.getReuqestid());
            ctrlParam.setnCtrlType(20008);
            WebrtcAppRecOperate appRecOperate = new WebrtcAppRecOperate();
            if (loadReq.getRecordType() == DownLoadReq.RecordType.START) {
                appRecOperate.seteRecOperateType(1);
                ctrlParam.setRecOperate(appRecOperate);
                rtcStreamOperate(ctrlParam, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                    @Override
                    public void onResult(WSResponse response) {
                        Log4jUtils.getInstance().debug(response.toString());
                        DownLoadResult downLoadResult = new DownLoadResult();
                        downLoadResult.setnErr(response.getnError());
                        downLoadResult.setDes(response.getSzErrorDescribe());
                        downLoadResult.setRequesid(response.getSzRequestID());
                        if (callback != null) {
                            callback.onResult(downLoadResult);
                        }
                    }
                });
            } else if (loadReq.getRecordType() == DownLoadReq.RecordType.STOP) {
                appRecOperate.seteRecOperateType(2);
                ctrlParam.setRecOperate(appRecOperate);
                rtcStreamOperate(ctrlParam, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                    @Override
                    public void onResult(WSResponse response) {
                        Log4jUtils.getInstance().debug(response.toString());
                        // The download is named by the reply's request id. Failure reports -1 with
                        // the exception text under the original request id; success reports 0 with
                        // the file and URL; progress is ignored.
                        OkHttpDownUtil http = new OkHttpDownUtil(response.getSzRequestID());
                        http.getDownRequest(response.getSzUrl(), loadReq.getSaveFile(), new OkHttpDownUtil.HttpDownListener() {
                            @Override
                            public void onFailure(IOException e) {
                                DownLoadResult downLoadResult = new DownLoadResult();
                                downLoadResult.setRequesid(loadReq.getReuqestid());
                                downLoadResult.setnErr(-1);
                                downLoadResult.setDes(e.toString());
                                if (callback != null) {
                                    callback.onResult(downLoadResult);
                                }
                            }

                            @Override
                            public void onResponse(Response httpResponse, long totalLength, long currentLength) {
                            }

                            @Override
                            public void onSuccess(String requestid, String url, long totalLength, File file) {
                                Log4jUtils.getInstance().debug("requestid:" + requestid + " url:" + url + " totalLength:" + totalLength);
                                DownLoadResult downLoadResult = new DownLoadResult();
                                downLoadResult.setRequesid(requestid);
                                downLoadResult.setnErr(0);
                                downLoadResult.setFile(file);
                                downLoadResult.setUrl(url);
                                if (callback != null) {
                                    callback.onResult(downLoadResult);
                                }
                            }
                        });
                    }
                });
            } else if (loadReq.getRecordType() == DownLoadReq.RecordType.CANCEL) {
                appRecOperate.seteRecOperateType(3);
                ctrlParam.setRecOperate(appRecOperate);
                rtcStreamOperate(ctrlParam, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                    @Override
                    public void onResult(WSResponse response) {
                        Log4jUtils.getInstance().debug(response.toString());
                        DownLoadResult downLoadResult = new DownLoadResult();
                        downLoadResult.setnErr(response.getnError());
                        downLoadResult.setDes(response.getSzErrorDescribe());
                        downLoadResult.setRequesid(response.getSzRequestID());
                        if (callback != null) {
                            callback.onResult(downLoadResult);
                        }
                    }
                });
            }
        } else {
            Log4jUtils.getInstance().warn("loadReq is null");
        }
    }

    /**
     * Records the local stream: operation 1 starts the stream and then the recording; operations 2
     * and 3 stop or cancel it and then stop the stream. Each path has a 3000 ms timeout that
     * reports -1 and stops the request. Other operation types do nothing and leave selfcallback
     * set.
     */
    public void recordSelfStream(final WSVideoAuidoReqParam vaReq, final NMSStreamCtrlParam ctrlParam, WebrtcCallback.CompletionCallbackWith completionCallback) {
        this.selfcallback = completionCallback;
        // An invalid control parameter is reported at once and selfcallback cleared.
        if (ctrlParam == null || ctrlParam.getRecOperate() == null) {
            WSResponse response = new WSResponse();
            response.setnError(-1);
            response.setSzErrorDescribe("param invalid");
            if (this.selfcallback != null) {
                this.selfcallback.onResult(response);
                this.selfcallback = null;
            }
            Log4jUtils.getInstance().warn("param invalid");
            return;
        }
        int operType = ctrlParam.getRecOperate().geteRecOperateType();
        if (operType == 1) {
            if (vaReq == null) {
                WSResponse response2 = new WSResponse();
                response2.setnError(-1);
                response2.setSzErrorDescribe("param vaReq invalid");
                if (this.selfcallback != null) {
                    this.selfcallback.onResult(response2);
                    this.selfcallback = null;
                }
                Log4jUtils.getInstance().warn("param vaReq invalid");
                return;
            }
            // Only a start reply with error 0 goes on to the recording step. Any other reply does
            // nothing, which leaves the timeout to report.
            startVideoAudioReq(vaReq, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                @Override
                public void onResult(WSResponse response3) {
                    if (response3.getnError() == 0) {
                        kedamedia.this.rtcStreamOperate(ctrlParam, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                            @Override
                            public void onResult(WSResponse response4) {
                                if (kedamedia.this.selfcallback != null) {
                                    kedamedia.this.selfcallback.onResult(response4);
                                    kedamedia.this.selfcallback = null;
                                }
                            }
                        });
                    }
                }
            });
            // Fires after 3000 ms. If the callback is still pending it reports "start timeout" and
            // stops the request as type 7, which stopVideoAudioReq treats as a live stream.
            new TimeOutCheck(3000, new TimeOutCheck.TimeOutNotify() {
                @Override
                public void onTimeOut() {
                    if (kedamedia.this.selfcallback != null) {
                        WSResponse response3 = new WSResponse();
                        response3.setnError(-1);
                        response3.setSzErrorDescribe("start timeout");
                        if (kedamedia.this.selfcallback != null) {
                            kedamedia.this.selfcallback.onResult(response3);
                            kedamedia.this.selfcallback = null;
                        }
                        kedamedia.this.stopVideoAudioReq(ctrlParam.getRequestId(), (byte) 7, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                            @Override
                            public void onResult(WSResponse response4) {
                                Log4jUtils.getInstance().debug(response4.toString());
                            }
                        });
                    }
                }
            }).start();
        } else if (operType == 3 || operType == 2) {
            // The stream is stopped as type 7 after the reply, whatever its error code.
            rtcStreamOperate(ctrlParam, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                @Override
                public void onResult(WSResponse response3) {
                    if (kedamedia.this.selfcallback != null) {
                        kedamedia.this.selfcallback.onResult(response3);
                        kedamedia.this.selfcallback = null;
                    }
                    kedamedia.this.stopVideoAudioReq(ctrlParam.getRequestId(), (byte) 7, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                        @Override
                        public void onResult(WSResponse response4) {
                            Log4jUtils.getInstance().debug(response4.toString());
                        }
                    });
                }
            });
            // Reports "stop timeout" and stops the stream if no reply cleared the callback within
            // 3000 ms.
            new TimeOutCheck(3000, new TimeOutCheck.TimeOutNotify() {
                @Override
                public void onTimeOut() {
                    if (kedamedia.this.selfcallback != null) {
                        WSResponse response3 = new WSResponse();
                        response3.setnError(-1);
                        response3.setSzErrorDescribe("stop timeout");
                        kedamedia.this.selfcallback.onResult(response3);
                        kedamedia.this.selfcallback = null;
                        kedamedia.this.stopVideoAudioReq(ctrlParam.getRequestId(), (byte) 7, new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                            @Override
                            public void onResult(WSResponse response4) {
                                Log4jUtils.getInstance().debug(response4.toString());
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Returns "" when the request has no manager or no PcEvents.
     */
    public String getVAQualityReport(String requestId) {
        PeerConnManager peerManager = this.mPeerConnManagerMap.get(requestId);
        if (ObjJudge.isNull(peerManager)) {
            Log4jUtils.getInstance().warn("peerConnManager is null, requestid:" + requestId);
            return "";
        }
        PcEvents pcEvents = peerManager.getPcEvent();
        if (ObjJudge.isNull(pcEvents)) {
            Log4jUtils.getInstance().warn("peerConnManager getPcEvent is null, requestid:" + requestId);
            return "";
        }
        return pcEvents.getVAQualityReport();
    }

    /**
     * Creates a media websocket to the primary or extra server, stores szMsg in strMsg and sets
     * the notifier's operation, PTZ and callback map. It registers a new WsShortLinkEvent under
     * resourceId, replacing any event there without stopping it; callers stop the old one first.
     * The socket opens at once only when isConRec is true.
     */
    private NMediaWebsocket createShortNMediaLink(String reqId, String resourceId, String szMsg, int operType, int ptz, boolean isSingle, boolean isConRec, boolean isExtra, boolean isRtcLog) {
        String szUrl;
        WSServerConfig serverConfig;
        if (isExtra) {
            serverConfig = ConfigParam.getServerConfig(true);
        } else {
            serverConfig = ConfigParam.getServerConfig(false);
        }
        // An invalid config falls back to a fixed host and port string.
        if (ObjJudge.isNull(serverConfig.getSzServerIP()) || (!ObjJudge.isNull(serverConfig.getSzServerIP()) && serverConfig.getSzServerIP().isEmpty()) || serverConfig.getnServerPort() == 0) {
            Log4jUtils.getInstance().error("nmedia url err");
            szUrl = "192.168.1.1:8081";
        } else {
            szUrl = String.format("ws://%s:%d", serverConfig.getSzServerIP(), Integer.valueOf(serverConfig.getnServerPort()));
        }
        // isRtcLog picks the Java logger over the conference logger and is also passed to
        // NMediaWebsocket.
        if (isRtcLog) {
            Log4jUtils.getInstance().debug("reqestid:" + reqId + " url=" + szUrl + " resourceid:" + resourceId + " operType:" + operType + " ptzctrl:" + ptz);
        } else {
            Log4jUtils.getConference().debug("reqestid:" + reqId + " url=" + szUrl + " resourceid:" + resourceId + " operType:" + operType + " ptzctrl:" + ptz);
        }
        // The websocket is bound to reqId, not to the resource id it is stored under.
        NMediaWebsocket nMediaWebsocket = new NMediaWebsocket(new WebSocketManagerImp(MediaInstance.getMediaManager().getAppContext(), szUrl, 10, reqId), isRtcLog);
        nMediaWebsocket.getWebst().strMsg = szMsg;
        // isSingle is forwarded as the keep-single-websocket flag.
        nMediaWebsocket.getNmediaevent().setKeepSingleWs(isSingle);
        nMediaWebsocket.getNotifyImp().setStreamopertype(operType);
        nMediaWebsocket.getNotifyImp().setStreamPtz(ptz);
        nMediaWebsocket.getNotifyImp().setCallbackWithMap(callbackWithMap);
        WsShortLinkEvent wsShortLinkEvent = new WsShortLinkEvent(nMediaWebsocket);
        this.mWsShortLinkEventMap.put(resourceId, wsShortLinkEvent);
        if (isConRec) {
            nMediaWebsocket.connectNMWebsocket();
        }
        return nMediaWebsocket;
    }

    /**
     * Stored statically and used by the next stopVideoAudioReq.
     */
    public void setThirdParam(ThirdReqParam param) {
        sThirdReqParam = param;
        Log4jUtils.getInstance().debug(sThirdReqParam.toString());
    }

    /**
     * Stops a single call or multi stream. It resets the audio mode for types 2, 4, 6 and 8,
     * checks pairing and exclusivity, and builds the stop message. The message goes over the
     * request's websocket (multi) or the latest short link (single), then peerClose runs. Returns
     * false on rejection and true once peerClose has run, whether or not the send succeeded.
     */
    public boolean stopVideoAudioReq(String szRequestID, byte byRequestType, WebrtcCallback.CompletionCallbackWith completionCallbackWith) {
        Log4jUtils.getInstance().debug("szRequestID:" + szRequestID + " byRequestType:" + ((int) byRequestType));
        // Done before taking the lock, so it happens even when the stop is rejected below.
        if (2 == byRequestType || 4 == byRequestType || 6 == byRequestType || 8 == byRequestType) {
            Log4jUtils.getInstance().debug("stop audioMode=" + getAudioMode());
            setAudioMode(false);
        }
        synchronized (this) {
            PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(szRequestID);
            if (peerConnManager == null) {
                Log4jUtils.getInstance().warn("peerConnManager is null, requestid:" + szRequestID);
                return false;
            } else if (reqIdMapNullresourceId.contains(szRequestID)) {
                CallBack.errorReqResponse(szRequestID, -101, "resourceid is null when start!", completionCallbackWith);
                reqIdMapNullresourceId.remove(szRequestID);
                return false;
            } else {
                boolean ismulti = MediaInstance.getMediaManager().isMulti(szRequestID);
                String szSessionID = null;
                // A single stop must match the start id kept by SinglePeerCon; a match clears it
                // so the next single start is accepted.
                if (!ismulti) {
                    String startreqid = SinglePeerCon.getStartreqid();
                    if (startreqid == null || !startreqid.equals(szRequestID)) {
                        Log4jUtils.getInstance().warn("stop start_stop must paired appearance");
                        CallBack.errorReqResponse(szRequestID, -100, "start_stop must paired appearance or multi thread oper currreqId:" + szRequestID + " preReqId:" + SinglePeerCon.getStartreqid(), completionCallbackWith);
                        return false;
                    }
                    SinglePeerCon.setStartreqid(null);
                }
                // Without a third-party parameter, platform mode rejects the stop (-103),
                // otherwise issxt is cleared. A 30000 parameter is rejected while issxt is set
                // (-102), otherwise it clears isplatformreq.
                if (sThirdReqParam == null) {
                    if (isKdcHacked) {
                        if (isplatformreq) {
                            String errInfo = " reqid:" + szRequestID + " issxt:" + issxt + " isplatformreq:" + isplatformreq;
                            Log4jUtils.getInstance().warn(errInfo);
                            CallBack.errorReqResponse(szRequestID, -103, "already platform is running", completionCallbackWith);
                            return false;
                        }
                        issxt = false;
                    }
                } else if (sThirdReqParam.getnThirdReq() == 30000) {
                    if (issxt) {
                        String errInfo2 = " reqid:" + szRequestID + " issxt:" + issxt + " isplatformreq:" + isplatformreq;
                        Log4jUtils.getInstance().warn(errInfo2);
                        CallBack.errorReqResponse(szRequestID, -102, "already sxt is running", completionCallbackWith);
                        return false;
                    }
                    isplatformreq = false;
                }
                // Live stops for types 1, 3 and 7 include the third-party id when set, and consume
                // the parameter.
                if (1 == byRequestType || 3 == byRequestType || 7 == byRequestType) {
                    if (sThirdReqParam == null) {
                        szSessionID = nMrtcMsg.stopLive(szRequestID, null, null);
                    } else {
                        szSessionID = nMrtcMsg.stopLive(szRequestID, sThirdReqParam.getsThirdPartId(), null);
                        sThirdReqParam = null;
                    }
                } else if (byRequestType == 0 || 5 == byRequestType || 6 == byRequestType || 8 == byRequestType) {
                    // Video call stops for types 0, 5, 6 and 8 do the same.
                    if (sThirdReqParam == null) {
                        szSessionID = nMrtcMsg.stopVideoCall(szRequestID, null);
                    } else {
                        szSessionID = nMrtcMsg.stopVideoCall(szRequestID, sThirdReqParam.getsThirdPartId());
                        sThirdReqParam = null;
                    }
                } else if (2 == byRequestType || 4 == byRequestType) {
                    // Audio call stops for types 2 and 4 do not use the third-party parameter.
                    szSessionID = nMrtcMsg.stopAudioCall(szRequestID);
                }
                // The stop result is delivered through PcEvents only when both it and the callback
                // exist; isStoped marks the peer as stopped on purpose.
                if (peerConnManager.getPcEvent() == null || completionCallbackWith == null) {
                    if (completionCallbackWith == null) {
                        Log4jUtils.getInstance().debug("callbackWith is null");
                    } else {
                        Log4jUtils.getInstance().debug("getPcEvent not contain:" + szRequestID);
                    }
                } else {
                    peerConnManager.getPcEvent().setLocalcallback(completionCallbackWith);
                    peerConnManager.getPcEvent().isStoped = true;
                }
                Log4jUtils.getInstance().debug(szSessionID);
                // sThirdReqParam is still set here only for types whose stop branch above did not
                // consume it; its history message then replaces the stop message.
                if (MediaInstance.getMediaManager().isMulti(szRequestID) && sThirdReqParam != null && sThirdReqParam.strMapHistoryMsg != null) {
                    szSessionID = sThirdReqParam.strMapHistoryMsg;
                }
                // The request type is written into the client's parameters before the close.
                if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
                    MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource().getPeerConnectionParameters().reqType = byRequestType;
                }
                // Multi: the performance timer is marked as stopped by hand, the message is sent,
                // and the websocket is closed 3000 ms later.
                if (MediaInstance.getMediaManager().isMulti(szRequestID)) {
                    peerConnManager.getNMediaWebsocket().getNotifyImp().setCallbackWithMap(callbackWithMap);
                    peerConnManager.getNMediaWebsocket().getNotifyImp().getGperformTimer().isManualStop = true;
                    if (!peerConnManager.getNMediaWebsocket().getWebst().Send(szSessionID)) {
                        Log4jUtils.getInstance().error(szRequestID + peerConnManager.getNMediaWebsocket().getWebst().wsUrl + " ws signal send failed !");
                        peerConnManager.getNMediaWebsocket().getWebst().strMsg = szSessionID;
                    }
                    disconnectWs(this.mPeerConnManagerMap.get(szRequestID).getNMediaWebsocket(), szRequestID);
                } else {
                    // Single: the short link of the latest started resource is rearmed with 60 and
                    // carries the stop.
                    WsShortLinkEvent wsShortLinkEvent = this.mWsShortLinkEventMap.get(this.resourceid);
                    if (wsShortLinkEvent != null) {
                        wsShortLinkEvent.stop();
                        wsShortLinkEvent.start(60);
                        NMediaWebsocket nMediaWebsocket = wsShortLinkEvent.getNMediaWebsocket();
                        peerConnManager.setNMediaWebsocket(nMediaWebsocket);
                        nMediaWebsocket.getNotifyImp().setCallbackWithMap(callbackWithMap);
                        if (!nMediaWebsocket.getWebst().Send(szSessionID)) {
                            Log4jUtils.getInstance().error(szRequestID + nMediaWebsocket.getWebst().wsUrl + " ws signal send failed !");
                            nMediaWebsocket.getWebst().strMsg = szSessionID;
                        }
                    } else {
                        Log4jUtils.getInstance().warn("resourceid:" + this.resourceid + " wsShortLinkEvent is null");
                    }
                }
                // Runs even when the send failed, so the local peer is always torn down once the
                // checks pass.
                peerClose(szRequestID, byRequestType);
                return true;
            }
        }
    }

    /**
     * Creates the peer for a prepared manager. It resolves the parameters, builds SdpEvent and
     * PcEvents on the manager's websocket and creates the client if needed. It then registers the
     * manager and creates the connection, after which the events and QP value go to the client.
     * The manager must already have a websocket.
     */
    private void peerConnect(PeerConnManager peerConnManager, PeerConnection.DegradationPreference degradPre, int encodeType, int videoWidth, int videoHeight, WebrtcCallback.CompletionCallbackWith callbackWith, boolean isExtra, String callFrom, String callTo) {
        int reqType = peerConnManager.getRequesttype();
        String reqId = peerConnManager.getRequestid();
        // Must run before the client is created, because a new client takes
        // peerConnectionParameters.
        setPeerConnectionParams(reqId, (byte) peerConnManager.getRequesttype(), encodeType, videoWidth, videoHeight);
        peerConnManager.setSdpEvent(new SdpEvent(peerConnManager.getNMediaWebsocket().getWebst()));
        boolean isOrdered = true;
        // PcEvents records the start time and reports results to callbackWith.
        PcEvents pcEvents = new PcEvents(reqType, reqId, peerConnManager.getNMediaWebsocket().getWebst(), System.currentTimeMillis(), callbackWith, isOrdered, new PcInfoNotifyImp(), new SsrcReport(), new SdpInfoNotiFyImp(reqId, reqType, this.maxVideoBitrate));
        pcEvents.setPlatform(isplatformreq);
        pcEvents.setAppcontext(MediaInstance.getMediaManager().getAppContext());
        peerConnManager.setPcEvent(pcEvents);
        // An existing client is reused, so these parameters apply only to the first peer.
        if (MediaInstance.getMediaManager().getPeerConnectionClient() == null) {
            MediaInstance.getMediaManager().setPeerConnectionClient(new PeerConnectionClient(MediaInstance.getMediaManager().getAppContext(), MediaInstance.getMediaManager().getEglBase(), this.peerConnectionParameters));
        }
        // Registered before ConnectPeerInternal, which looks the manager up in the map.
        if (!this.mPeerConnManagerMap.containsKey(reqId)) {
            Log4jUtils.printMsg(Log4jUtils.TypeLog.LOGGER_JAVA, Level.DEBUG, reqId + "mPeerConnManagerMap add peerConnManager");
            this.mPeerConnManagerMap.put(reqId, peerConnManager);
        } else {
            Log4jUtils.printMsg(Log4jUtils.TypeLog.LOGGER_JAVA, Level.DEBUG, reqId + "mPeerConnManagerMap not add peerConnManager");
        }
        // Example: type 1001 (conference) and types 2, 4, 6 and 8 count as voice.
        boolean isVoice = reqType == 2 || reqType == 4 || reqType == 6 || reqType == 8 || reqType == 1001;
        Log4jUtils.printMsg(Log4jUtils.TypeLog.LOGGER_JAVA, Level.DEBUG, "reqestType=" + reqType + " isVoice=" + isVoice + " audioMode=" + getAudioMode());
        // The voice flag is used when the factory is first built.
        ConnectPeerInternal(this.enableEnc, reqId, degradPre, isExtra, isVoice, callFrom, callTo);
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient().setReqType(reqType);
            MediaInstance.getMediaManager().getPeerConnectionClient().setPcEvent(reqId, peerConnManager.getPcEvent());
            MediaInstance.getMediaManager().getPeerConnectionClient().setOAEvent(reqId, peerConnManager.getSdpEvent());
        }
        // qpValue must be numeric or Integer.valueOf throws.
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient().setQpValue(Integer.valueOf(this.qpValue));
        }
    }

    /**
     * Releases the views at once and queues the peer teardown. The multi flag is removed
     * immediately, while the map entry stays until the executor task runs. Returns true.
     */
    private boolean peerClose(String reqId, int reqType) {
        Log4jUtils.getInstance().debug("---reqId=" + reqId + " requestType=" + reqType);
        // Runs first, while the manager is still in the map and the map size still counts this
        // request.
        closeShow(reqId);
        closePeerConnectInternal(reqId, reqType);
        MediaInstance.getMediaManager().removeMulti(reqId);
        for (Map.Entry<String, Boolean> item : MediaInstance.getMediaManager().getReqId_Multi().entrySet()) {
            Log4jUtils.getInstance().debug("peerClose item key=" + item.getKey() + " val=" + item.getValue());
        }
        return true;
    }

    /**
     * Replaces a rendering view: which 1 swaps the local pip renderer, which 2 replaces the remote
     * views of a request with the given view keyed by its callee. Routing is then redone through
     * setSwappedFeeds. Returns false for a null parameter or a request without a manager or view
     * holder, and true otherwise, including when the view is null.
     */
    public boolean swapViewShow(final SwapViewParam param) {
        if (param == null) {
            return false;
        }
        // The new view is initialised with the shared EGL context before it is bound.
        if (param.getView() != null) {
            param.getView().init(MediaInstance.getMediaManager().getEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    Log4jUtils.getInstance().debug("first frame");
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoheight, int rotation) {
                    Log4jUtils.getInstance().debug("view videoWidth:" + videoWidth + " videoHeight:" + videoheight + " rotation:" + rotation);
                }
            });
            // The old pip renderer is released before the new one replaces it.
            if (param.getWhich() == 1) {
                if (MediaInstance.getMediaManager().getPipRenderer() != null) {
                    MediaInstance.getMediaManager().getPipRenderer().release();
                    MediaInstance.getMediaManager().setPipRenderer(null);
                }
                MediaInstance.getMediaManager().setPipRenderer(param.getView());
            } else if (param.getWhich() == 2) {
                // A missing manager ends the swap with false after the new view was already
                // initialised.
                PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(param.getReqId());
                if (peerConnManager == null) {
                    Log4jUtils.getInstance().warn("peerConnManager is null requestid:" + param.getReqId());
                    return false;
                }
                if (param.getReqId() != null && this.mPeerConnManagerMap.containsKey(param.getReqId())) {
                    RemoteViewShow remoteViewShow = peerConnManager.getRemoteViewShow();
                    if (remoteViewShow == null) {
                        Log4jUtils.getInstance().warn("remoteViewShow is null requestid:" + param.getReqId());
                        return false;
                    }
                    Map<String, SurfaceViewRenderer> remoteViewMap = remoteViewShow.getRemoteSurView();
                    // The old remote views are released before the new map replaces them.
                    if (remoteViewMap != null) {
                        for (Map.Entry<String, SurfaceViewRenderer> remoteViewItem : remoteViewMap.entrySet()) {
                            if (!ObjJudge.isNull(remoteViewItem.getValue())) {
                                remoteViewItem.getValue().release();
                            }
                        }
                    }
                    // setSwappedFeeds and the multi branch below look up the key "", so only an
                    // empty callee id is found by them.
                    Map<String, SurfaceViewRenderer> remoteSurViewMap = new HashMap<>();
                    remoteSurViewMap.put(param.getCallee(), param.getView());
                    remoteViewShow.setRemoteSurView(remoteSurViewMap);
                    peerConnManager.setRemoteViewShow(remoteViewShow);
                }
                // Multi: the local sink goes back to the pip renderer, and a lone remote sink is
                // bound to the lone remote view.
                if (MediaInstance.getMediaManager().isMulti(param.getReqId())) {
                    List<ProxyVideoSinkRemote> proxyVideoSinkRemotes = peerConnManager.getRemoteViewShow().getRemoteProxySink();
                    Map<String, SurfaceViewRenderer> remoteViews = peerConnManager.getRemoteViewShow().getRemoteSurView();
                    ProxyVideoSinkRemote proxyVideoSinkRemote = null;
                    if (proxyVideoSinkRemotes != null && proxyVideoSinkRemotes.size() == 1) {
                        proxyVideoSinkRemote = proxyVideoSinkRemotes.get(0);
                    }
                    SurfaceViewRenderer remoteSurView = null;
                    if (remoteViews != null && remoteViews.size() == 1) {
                        remoteSurView = remoteViews.get("");
                    }
                    MediaInstance.getMediaManager().getLocalProxyVideoSink().setTarget(MediaInstance.getMediaManager().getPipRenderer());
                    if (proxyVideoSinkRemote != null) {
                        proxyVideoSinkRemote.setTarget(remoteSurView);
                        if (remoteSurView != null) {
                            remoteSurView.setMirror(false);
                        }
                    }
                }
            }
            // Recomputes the routing for single calls; for a multi request setSwappedFeeds only
            // logs.
            setSwappedFeeds(false, param.getReqId());
            Log4jUtils.getInstance().debug("swap view successfully");
        } else {
            Log4jUtils.getInstance().warn("viewRenderer is null");
        }
        return true;
    }

    /**
     * Creates the audio device manager, stores it in MediaInstance and forwards device changes to
     * onAudioManagerDevicesChanged.
     */
    private void startAudioDevice() {
        MediaInstance.getMediaManager().setAudioManager(AppRTCAudioManager.create(MediaInstance.getMediaManager().getAppContext()));
        MediaInstance.getMediaManager().getAudioManager().start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                kedamedia.this.onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
            }
        });
    }

    /**
     * Only logs the selected and available devices.
     */
    private void onAudioManagerDevicesChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log4jUtils.getInstance().debug("onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + device);
    }

    /**
     * Switches between cameras; the client must exist. On success the local view's mirroring
     * follows the front camera and callbackInt(5, "cameraswitch") reports 1 for front, 2
     * otherwise. On error it reports -1 and sends error 3080 for the current single start id.
     */
    public void switchCamera() {
        Log4jUtils.getInstance().debug("switchCamera ...");
        MediaInstance.getMediaManager().getPeerConnectionClient().switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
                Log4jUtils.getInstance().debug("isFrontCamera:" + b);
                MediaInstance.getMediaManager().setIsFrontCam(b);
                if (MediaInstance.getMediaManager().getLocalProxyVideoSink().getTarget() != null) {
                    ((SurfaceViewRenderer) MediaInstance.getMediaManager().getLocalProxyVideoSink().getTarget()).setMirror(MediaInstance.getMediaManager().isIsFrontCam());
                }
                CallBack.callbackInt(5, "cameraswitch", MediaInstance.getMediaManager().isIsFrontCam() ? 1 : 2);
            }

            @Override
            public void onCameraSwitchError(String s) {
                Log4jUtils.getInstance().error("onCameraSwitchError:" + s);
                CallBack.callbackInt(5, "cameraswitch", -1);
                CallBack.upErrInfo(SinglePeerCon.getStartreqid(), 0, 3080, s);
            }
        });
    }

    /**
     * Starts or stops the video source; returns true even without a client.
     */
    public boolean setCameraEnable(boolean enable) {
        Log4jUtils.getInstance().debug("setCameraEnable :" + enable);
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            if (enable) {
                MediaInstance.getMediaManager().getPeerConnectionClient();
                // startVideoSource is static, so it does not depend on the client fetched above.
                PeerConnectionClient.startVideoSource();
            } else {
                MediaInstance.getMediaManager().getPeerConnectionClient().stopVideoSource();
            }
            return true;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return true;
    }

    public void appendMediaSdp(String reqid, String mediaSdp) {
    }

    /**
     * enable is passed as the mute flag, so true mutes the microphone. Returns true even without a
     * client or audio device module.
     */
    public boolean setMicEnable(boolean enable) {
        Log4jUtils.getInstance().debug("setMicEnable :" + enable);
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            if (MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource().getAdm() != null) {
                MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource().getAdm().setMicrophoneMute(enable);
            } else {
                Log4jUtils.getInstance().warn("adm is null");
            }
            return true;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return true;
    }

    /**
     * Delegates to setCallMute.
     */
    public boolean setSpeakMute(boolean mute) {
        Log4jUtils.getInstance().debug("setSpeakMute :" + mute);
        setCallMute(mute);
        return true;
    }

    /**
     * Returns false only for a missing or invalid request; otherwise it enables or disables
     * receiving the given stream type and returns true, even without a client.
     */
    public boolean enableStream(EnableStream enableStream) {
        if (enableStream == null || !enableStream.isvalid()) {
            return false;
        }
        Log4jUtils.getInstance().debug(enableStream.toString());
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            Log4jUtils.getInstance().debug(enableStream.getType());
            MediaInstance.getMediaManager().getPeerConnectionClient().enableRecvStream(enableStream.getRequestid(), enableStream.getType(), enableStream.isEnable());
            return true;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return true;
    }

    /**
     * Mutes the speaker on the client; returns true even without one.
     */
    public boolean setCallMute(boolean mute) {
        Log4jUtils.getInstance().debug("setCallMute :" + mute);
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient().setSpeakerMute(mute);
            return true;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return true;
    }

    public boolean setCallMute(String callee, boolean isMute) {
        Log4jUtils.getInstance().debug("setCallMute callee:" + callee + " isMute:" + isMute);
        if (!ObjJudge.isNull(MediaInstance.getMediaManager().getPeerConnectionClient())) {
            MediaInstance.getMediaManager().getPeerConnectionClient().getPeerManager("");
        }
        return true;
    }

    /**
     * Switches the speakerphone. Turning it off also restarts audio recording, which needs an
     * existing client.
     */
    public boolean setHandsFree(boolean enable) {
        Log4jUtils.getInstance().debug("setHandsFree :" + enable);
        // "audio" is Context.AUDIO_SERVICE.
        AudioManager audioManager = (AudioManager) MediaInstance.getMediaManager().getAppContext().getSystemService("audio");
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(enable);
        }
        if (!enable) {
            MediaInstance.getMediaManager().getPeerConnectionClient().reStartAudioRecording();
            Log4jUtils.getInstance().debug("audio_set restart audio record ");
        }
        Log4jUtils.getInstance().debug("setHandsFree end:");
        return true;
    }

    /**
     * Mode 3 is MODE_IN_COMMUNICATION and 0 is MODE_NORMAL; the mode is written only when it
     * differs.
     */
    public void setAudioMode(boolean isOpen) {
        AudioManager audioManager = (AudioManager) MediaInstance.getMediaManager().getAppContext().getSystemService("audio");
        if (isOpen) {
            if (audioManager.getMode() != 3) {
                audioManager.setMode(3);
            }
        } else if (audioManager.getMode() != 0) {
            audioManager.setMode(0);
        }
    }

    /**
     * Returns the AudioManager mode, or -1 when no AudioManager is available.
     */
    public int getAudioMode() {
        AudioManager audioManager = (AudioManager) MediaInstance.getMediaManager().getAppContext().getSystemService("audio");
        if (audioManager != null) {
            return audioManager.getMode();
        }
        return -1;
    }

    /**
     * Restarts recording (true) or playback (false) on the client.
     */
    public void reStartRecordPlayback(boolean isRecord) {
        Log4jUtils.getInstance().debug("isRecord:" + isRecord);
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient().reStartInOut(isRecord);
        } else {
            Log4jUtils.getInstance().warn("peerConnectionClient is null!");
        }
    }

    /**
     * Dumps local frames to filePath at the last resolved capture size; note the sink takes height
     * before width. Returns false without a client or with an empty path.
     */
    public boolean startSaveLocalYuv(String filePath) {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            if (filePath != null && !filePath.isEmpty()) {
                Log4jUtils.getInstance().debug("yuv filepath: " + filePath + " width:" + this.videoWidth + " height:" + this.videoHeight);
                return MediaInstance.getMediaManager().getPeerConnectionClient().localAddSink(filePath, this.videoHeight, this.videoWidth);
            }
            return false;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return false;
    }

    /**
     * Returns the client's result, or false without a client.
     */
    public boolean stopSaveLocalYuv() {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            return MediaInstance.getMediaManager().getPeerConnectionClient().localRemoveSink();
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return false;
    }

    /**
     * Same as startSaveLocalYuv for the remote stream of reqId.
     */
    public boolean startSaveRemoteYuv(String reqId, String filePath) {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            if (filePath != null && !filePath.isEmpty()) {
                Log4jUtils.getInstance().debug("yuv filepath: " + filePath + " width:" + this.videoWidth + " height:" + this.videoHeight);
                return MediaInstance.getMediaManager().getPeerConnectionClient().remoteAddSink(reqId, filePath, this.videoHeight, this.videoWidth);
            }
            return false;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return false;
    }

    /**
     * Returns the client's result for reqId, or false without a client.
     */
    public boolean stopSaveRemoteYuv(String reqId) {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            return MediaInstance.getMediaManager().getPeerConnectionClient().remoteRemoveSink(reqId);
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
        return false;
    }

    /**
     * Records the decoded remote stream to filePath; an empty path does nothing.
     */
    public void startRecordRemoteH264(String filePath) {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            if (filePath == null || filePath.isEmpty()) {
                return;
            }
            Log4jUtils.getInstance().debug("h264 filepath: " + filePath);
            MediaInstance.getMediaManager().getPeerConnectionClient().startRecordDeStream(filePath);
            return;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
    }

    /**
     * Stops the remote stream recording; without a client it only logs.
     */
    public void stopRecordRemoteH264() {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient().stopRecordDeStream();
        } else {
            Log4jUtils.getInstance().warn(" peer connection is null.");
        }
    }

    /**
     * Records the encoded local stream to filePath; an empty path does nothing.
     */
    public void startRecordLocalH264(String filePath) {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            if (filePath == null || filePath.isEmpty()) {
                return;
            }
            Log4jUtils.getInstance().debug("h264 filepath: " + filePath);
            MediaInstance.getMediaManager().getPeerConnectionClient().startRecordEnStream(filePath);
            return;
        }
        Log4jUtils.getInstance().warn(" peer connection is null.");
    }

    /**
     * Stops the local stream recording; without a client it only logs.
     */
    public void stopRecordLocalH264() {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient().stopRecordEnStream();
        } else {
            Log4jUtils.getInstance().warn(" peer connection is null.");
        }
    }

    /**
     * Arms a snapshot: the sinks are only flagged here, and the capture and the callback happen
     * inside the sinks. Returns false for an unknown request or one without views.
     */
    public boolean snapImg(String reqestId, String imgPath, WebrtcCallback.CompletionCallbackWith snapCallback) {
        Log4jUtils.getInstance().debug("reqestId:" + reqestId + " jpgPath:" + imgPath);
        // A path without ".jpg" is only logged; the snapshot is armed anyway.
        if (!imgPath.endsWith(".jpg")) {
            Log4jUtils.getInstance().error("imgPath is not endwith .jpg");
        }
        // Without a request id the local view is captured
        if ((reqestId == null || reqestId.isEmpty()) && MediaInstance.getMediaManager().getLocalProxyVideoSink() != null) {
            // The local sink gets the flag, path and callback.
            MediaInstance.getMediaManager().getLocalProxyVideoSink().islocalsnap = true;
            MediaInstance.getMediaManager().getLocalProxyVideoSink().requestId = reqestId;
            MediaInstance.getMediaManager().getLocalProxyVideoSink().localsnapimgpath = imgPath;
            MediaInstance.getMediaManager().getLocalProxyVideoSink().snapCallback = snapCallback;
            return true;
        } else if (reqestId != null && !reqestId.isEmpty()) {
            // Each remote sink of the request is armed with the same path and callback.
            PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(reqestId);
            if (peerConnManager == null) {
                Log4jUtils.getInstance().warn("peerConnManager is null and requestid:" + reqestId);
                return false;
            }
            RemoteViewShow remoteViewShow = peerConnManager.getRemoteViewShow();
            if (remoteViewShow == null) {
                Log4jUtils.getInstance().warn("remoteViewShow is null and requestid:" + reqestId);
                return false;
            }
            List<ProxyVideoSinkRemote> remoteSinkList = remoteViewShow.getRemoteProxySink();
            if (remoteSinkList != null) {
                for (ProxyVideoSinkRemote remote : remoteSinkList) {
                    remote.isRemotesnap = true;
                    remote.requestId = reqestId;
                    remote.remotesnapimgpath = imgPath;
                    remote.snapCallback = snapCallback;
                }
            } else {
                Log4jUtils.getInstance().warn("remoteSinkList is null");
            }
            return true;
        } else {
            Log4jUtils.getInstance().error("reqestId is err.");
            return false;
        }
    }

    /**
     * Creates the peer connection for reqId on the shared client. The factory is created once,
     * with the encryption flag, native log level and voice flag of the first call. At most one
     * STUN server goes into the ICE list. The manager must already be in mPeerConnManagerMap with
     * a view holder, else the method returns without a connection.
     */
    private void ConnectPeerInternal(boolean enableEnc, String reqId, PeerConnection.DegradationPreference degradPre, boolean isExtra, boolean isAudio, String callFrom, String callTo) {
        if (MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource().getFactory() == null) {
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            // 0 means no network type is ignored.
            options.networkIgnoreMask = 0;
            options.disableEncryption = enableEnc;
            // Reads and applies the stored native log level when the factory is built.
            options.nativeLogLevel = setNativeLogLevel();
            options.isVoice = isAudio;
            MediaInstance.getMediaManager().getPeerConnectionClient().createPeerConnectionFactory(options, new AudioRecordError(), new AudioTrackError());
        }
        // Empty when no STUN address is stored, so the connection gets no ICE servers.
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        String stunValue = "";
        // The extra server keys are used when the request asked for the extra URL. Example:
        // address s and port 3478 give "stun:s:3478".
        if (isExtra) {
            if (!ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_EXTRA_STUN_IP").equals("")) {
                stunValue = String.format("stun:%s:%d", ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_EXTRA_STUN_IP"), Integer.valueOf(ShareDataUtils.getSharedIntData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_EXTRA_STUN_PORT")));
                iceServers.add(new PeerConnection.IceServer(stunValue));
                Log4jUtils.getInstance().debug("--stun configure: " + stunValue);
            }
        } else if (!ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_STUN_IP").equals("")) {
            // Primary STUN server from "WS_STUN_IP" and "WS_STUN_PORT".
            stunValue = String.format("stun:%s:%d", ShareDataUtils.getSharedStringData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_STUN_IP"), Integer.valueOf(ShareDataUtils.getSharedIntData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_STUN_PORT")));
            iceServers.add(new PeerConnection.IceServer(stunValue));
            Log4jUtils.getInstance().debug("--stun configure: " + stunValue);
        }
        Log4jUtils.getInstance().debug("stun configure: " + stunValue + " useExtraUrl=" + isExtra);
        PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(reqId);
        if (peerConnManager == null) {
            Log4jUtils.getInstance().warn("peerConnManager is null and requestid:" + reqId);
            return;
        }
        RemoteViewShow remoteViewShow = peerConnManager.getRemoteViewShow();
        if (remoteViewShow == null) {
            Log4jUtils.getInstance().warn("remoteViewShow is null and requestid:" + reqId);
            return;
        }
        if (remoteViewShow.getRemoteProxySink() != null) {
            Log4jUtils.getInstance().debug("size: " + remoteViewShow.getRemoteProxySink().size());
        }
        // The ICE list is kept on the manager as its signalling parameters.
        peerConnManager.setSignalingParameters(new SignalingParameters(iceServers));
        // The local sink is tagged with the request so its snapshots name it.
        MediaInstance.getMediaManager().getLocalProxyVideoSink().requestId = reqId;
        // The local sink, the remote sinks and the shared capturer are bound to the new
        // connection.
        MediaInstance.getMediaManager().getPeerConnectionClient().createPeerConnection(reqId, degradPre, MediaInstance.getMediaManager().getLocalProxyVideoSink(), remoteViewShow.getRemoteProxySink(), MediaInstance.getMediaManager().getVideoCapturer(), peerConnManager.getSignalingParameters(), callFrom, callTo);
    }

    /**
     * Queued on the executor. If this is the last manager in the map the whole client is closed
     * and logcat capture stopped; otherwise only this peer is closed. For types 0, 5, 6 and 8 the
     * shared capturer is stopped and disposed. The map entry is removed last.
     */
    private void closePeerConnectInternal(final String reqId, final int requestType) {
        executor.execute(() -> {
            // A request already removed by an earlier close is skipped.
            if (this.mPeerConnManagerMap.get(reqId) == null) {
                Log4jUtils.getInstance().warn("peerConnManager is null and requestid:" + reqId);
                return;
            }
            // The last connection closes the whole client, otherwise only this peer
            if (this.mPeerConnManagerMap.size() == 1) {
                // The map still holds this request, so size 1 means no other peer uses the client.
                if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
                    MediaInstance.getMediaManager().getPeerConnectionClient().close();
                    MediaInstance.getMediaManager().setPeerConnectionClient(null);
                } else {
                    Log4jUtils.getInstance().error(" peer connection is null.");
                }
                LogcatHelper.getInstance(MediaInstance.getMediaManager().getAppContext(), MediaInstance.getMediaManager().getGlobalLogPath()).stop();
                MediaInstance.getMediaManager().setEnableLogcat(true);
            } else if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
                MediaInstance.getMediaManager().getPeerConnectionClient().close(reqId);
            } else {
                Log4jUtils.getInstance().error(" peer connection is null.");
            }
            Log4jUtils.getInstance().debug("STOP CAPTURE BEDORE requestType:" + requestType);
            // The capturer is shared, so closing one of these types stops the camera for any other
            // peer too.
            if (MediaInstance.getMediaManager().getVideoCapturer() != null && (requestType == 6 || requestType == 5 || requestType == 0 || requestType == 0 || requestType == 8)) {
                Log4jUtils.getInstance().debug("STOP CAPTURE INCOMING requestType:" + requestType);
                try {
                    // An interrupted stop is logged and leaves the capturer set.
                    MediaInstance.getMediaManager().getVideoCapturer().stopCapture();
                    MediaInstance.getMediaManager().getVideoCapturer().dispose();
                    MediaInstance.getMediaManager().setVideoCapturer(null);
                } catch (InterruptedException ex) {
                    Log4jUtils.getInstance().error(ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // Removed after the size check above, so the count includes this request.
            this.mPeerConnManagerMap.remove(reqId);
        });
    }

    /**
     * Releases the views of a request. If it is the only manager, the pip renderer is released,
     * the local sink detached and the single-call start state cleared. Remote sinks are detached
     * before their views are released, then the view map is set to null.
     */
    private void closeShow(String reqId) {
        PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(reqId);
        if (peerConnManager == null) {
            Log4jUtils.getInstance().warn("peerConnManager is null and requestid:" + reqId);
            return;
        }
        // The size still counts this request, because the map entry is removed later on the
        // executor.
        int size = this.mPeerConnManagerMap.size();
        if (size == 1) {
            if (MediaInstance.getMediaManager().getPipRenderer() != null) {
                MediaInstance.getMediaManager().getPipRenderer().release();
                MediaInstance.getMediaManager().setPipRenderer(null);
                Log4jUtils.getInstance().debug("release pipRenderer");
            }
            MediaInstance.getMediaManager().getLocalProxyVideoSink().setTarget(null);
            SinglePeerCon.setStartVAReqParam(null);
            SinglePeerCon.setStartreqid(null);
            Log4jUtils.getInstance().debug("size:" + size);
        }
        Map<String, SurfaceViewRenderer> remoteViewList = peerConnManager.getRemoteViewShow().getRemoteSurView();
        List<ProxyVideoSinkRemote> remoteSinkList = peerConnManager.getRemoteViewShow().getRemoteProxySink();
        // Detaching first keeps frames from reaching a renderer that is being released.
        if (remoteSinkList != null) {
            for (ProxyVideoSinkRemote item : remoteSinkList) {
                item.setTarget(null);
            }
        }
        Log4jUtils.getInstance().debug("--remoteViewlist Size=" + (ObjJudge.isNull(remoteViewList) ? "empty" : (Object) Integer.valueOf(remoteViewList.size())));
        if (remoteViewList != null) {
            for (Map.Entry<String, SurfaceViewRenderer> item3 : remoteViewList.entrySet()) {
                if (!ObjJudge.isNull(item3.getValue())) {
                    String items = " -----item release: key=" + item3.getKey() + " val=" + item3.getValue();
                    Log4jUtils.getInstance().debug(items);
                    item3.getValue().release();
                }
            }
        }
        // Later lookups see no views for this request.
        peerConnManager.getRemoteViewShow().setRemoteSurView(null);
    }

    /**
     * Routes the local and remote feeds for a single call by request type and sets the views
     * visible on the main thread. isSwappedFeedsY swaps the two views for types 5 and 6. For multi
     * requests it only logs.
     */
    public void setSwappedFeeds(boolean isSwappedFeedsY, String reqId) {
        Log4jUtils.getInstance().debug("setSwappedFeeds: " + isSwappedFeedsY + " multi:" + MediaInstance.getMediaManager().isMulti(reqId));
        Log4jUtils.getInstance().debug("mPeerConnManagerMap size:" + this.mPeerConnManagerMap.size());
        PeerConnManager peerConnManager = null;
        for (Map.Entry<String, PeerConnManager> item : this.mPeerConnManagerMap.entrySet()) {
            peerConnManager = item.getValue();
            Log4jUtils.getInstance().debug("peer reqid:" + item.getKey());
        }
        int reqType = peerConnManager.getRequesttype();
        Map<String, SurfaceViewRenderer> remoteViewList = peerConnManager.getRemoteViewShow().getRemoteSurView();
        List<ProxyVideoSinkRemote> proxyVideoSinkRemotes = peerConnManager.getRemoteViewShow().getRemoteProxySink();
        // A single remote view is cached from the key "".
        if (remoteViewList != null && remoteViewList.size() == 1) {
            this.remoteView = remoteViewList.get("");
        } else {
            Log4jUtils.getInstance().debug(" remoteviewList:" + remoteViewList);
        }
        // The single remote sink is cached when exactly one exists.
        if (proxyVideoSinkRemotes != null && proxyVideoSinkRemotes.size() == 1) {
            this.remoteSink = proxyVideoSinkRemotes.get(0);
        } else {
            Log4jUtils.getInstance().debug(" proxyVideoSink:" + proxyVideoSinkRemotes);
        }
        if (!MediaInstance.getMediaManager().isMulti(reqId)) {
            Log4jUtils.getInstance().debug("requesttype:" + reqType + " pip:" + MediaInstance.getMediaManager().getPipRenderer());
            // Types 5 and 6 show both feeds: not swapped, local goes to the pip view and remote to
            // the remote view; swapped, the reverse.
            if (MediaInstance.getMediaManager().getPipRenderer() != null && this.remoteView != null && (reqType == 5 || reqType == 6)) {
                MediaInstance.getMediaManager().getLocalProxyVideoSink().setTarget(isSwappedFeedsY ? this.remoteView : MediaInstance.getMediaManager().getPipRenderer());
                this.remoteSink.setTarget(isSwappedFeedsY ? MediaInstance.getMediaManager().getPipRenderer() : this.remoteView);
                this.remoteView.setMirror(false);
                Log4jUtils.getInstance().debug("set both view isSwappedFeeds:" + isSwappedFeedsY + " pipRender:" + MediaInstance.getMediaManager().getPipRenderer());
                // View visibility must be changed on the main thread; 0 is View.VISIBLE.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaInstance.getMediaManager().getPipRenderer() != null) {
                            MediaInstance.getMediaManager().getPipRenderer().setVisibility(0);
                            Log4jUtils.getInstance().debug("set pipRenderer VISIBLE");
                        } else {
                            Log4jUtils.getInstance().warn(" local view is null");
                        }
                        if (kedamedia.this.remoteView != null) {
                            kedamedia.this.remoteView.setVisibility(0);
                            Log4jUtils.getInstance().debug("set remoteSurViewMap-id:VISIBLE");
                            return;
                        }
                        Log4jUtils.getInstance().warn(" this remote view does not contain or obj is null.");
                    }
                });
                ((SurfaceViewRenderer) MediaInstance.getMediaManager().getLocalProxyVideoSink().getTarget()).setMirror(MediaInstance.getMediaManager().isIsFrontCam());
            } else if (MediaInstance.getMediaManager().getPipRenderer() != null && (reqType == 0 || reqType == 8)) {
                // Types 0 and 8 show only the local feed, mirrored while the front camera is
                // active.
                MediaInstance.getMediaManager().getLocalProxyVideoSink().setTarget(MediaInstance.getMediaManager().getPipRenderer());
                MediaInstance.getMediaManager().getPipRenderer().setMirror(false);
                ((SurfaceViewRenderer) MediaInstance.getMediaManager().getLocalProxyVideoSink().getTarget()).setMirror(MediaInstance.getMediaManager().isIsFrontCam());
                Log4jUtils.getInstance().debug("set single view pipRenderer");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaInstance.getMediaManager().getPipRenderer() != null) {
                            MediaInstance.getMediaManager().getPipRenderer().setVisibility(0);
                            Log4jUtils.getInstance().debug("set pipRenderer VISIBLE");
                            return;
                        }
                        Log4jUtils.getInstance().warn(" local view is null");
                    }
                });
            } else if (this.remoteView != null && (reqType == 1 || reqType == 7)) {
                // Types 1 and 7 show only the remote feed, unmirrored.
                ProxyVideoSinkRemote proxyVideoSinkRemote = this.remoteSink;
                if (proxyVideoSinkRemote != null) {
                    proxyVideoSinkRemote.setTarget(this.remoteView);
                }
                this.remoteView.setMirror(false);
                Log4jUtils.getInstance().debug("set single view ");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (kedamedia.this.remoteView != null) {
                            kedamedia.this.remoteView.setVisibility(0);
                            Log4jUtils.getInstance().debug("set remotevr VISIBLE");
                            return;
                        }
                        Log4jUtils.getInstance().warn(" this remote view does not contain or obj is null.");
                    }
                });
            } else {
                // Other types, or a missing view, change nothing.
                Log4jUtils.getInstance().debug(" reqType:" + reqType);
            }
        }
    }

    /**
     * A null or empty path clears the file source, so the next capturer uses a camera.
     */
    public void setVideoFileAsCamera(String videoFilePath) {
        Log4jUtils.getInstance().debug(" videoFilePath: " + videoFilePath);
        if (videoFilePath != null && !videoFilePath.equals("")) {
            videoFileAsCamera = videoFilePath;
        } else {
            videoFileAsCamera = null;
            Log4jUtils.getInstance().warn(" videoFilePath not exist");
        }
    }

    /**
     * Returns a file capturer if a video file is set and opens; otherwise an external capturer
     * when the "WS_IS_KDC_HACKED" preference is set, else a camera capturer. Camera2 is used only
     * when the device supports it and the preference asks for it, Camera1 otherwise. May return
     * null when no camera can be opened.
     */
    @Nullable
    private VideoCapturer createVideoCapturer() {
        boolean failed;
        VideoCapturer videocapturer = null;
        // An IOException on the file falls through to the camera choice.
        if (videoFileAsCamera != null) {
            try {
                videocapturer = new FileVideoCapturer(videoFileAsCamera);
                failed = false;
            } catch (IOException e) {
                Log4jUtils.getInstance().warn("Failed to open video file for emulated camera");
                videocapturer = null;
                failed = true;
            }
            Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  videoFileAsCamera:" + videoFileAsCamera);
        } else {
            failed = false;
        }
        if (failed || videoFileAsCamera == null) {
            if (ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "ws_net", "WS_IS_KDC_HACKED", false)) {
                return new ExternalVideoCapturer();
            }
            // The Camera2 preference defaults to VADefaultConfig.VIDEO_CAMERA.
            boolean isCamera2 = ShareDataUtils.getSharedBooleanData(MediaInstance.getMediaManager().getAppContext(), "webrtc", VADefaultConfig.CAMERA_PREFERENCE, VADefaultConfig.VIDEO_CAMERA);
            Log4jUtils.getInstance().info("[WEBRTC_CONFIG]  useCamera2:" + isCamera2);
            if (Camera2Enumerator.isSupported(MediaInstance.getMediaManager().getAppContext()) && isCamera2) {
                Log4jUtils.getInstance().debug(" Creating capturer using camera2 API.");
                videocapturer = createCameraCapturer(new Camera2Enumerator(MediaInstance.getMediaManager().getAppContext()));
            } else {
                Log4jUtils.getInstance().debug(" Creating capturer using camera1 API.");
                // true asks Camera1 to capture to a texture.
                videocapturer = createCameraCapturer(new Camera1Enumerator(true));
            }
        }
        if (videocapturer == null) {
            return null;
        }
        return videocapturer;
    }

    public void startVideoSources() {
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null) {
            MediaInstance.getMediaManager().getPeerConnectionClient();
            PeerConnectionClient.startVideoSource();
        } else {
            Log4jUtils.getInstance().warn(" peer connection is null.");
        }
    }

    /**
     * Tries the front cameras first, then any other camera, and returns the first capturer
     * created; null if none can be created.
     */
    @Nullable
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();
        Log4jUtils.getInstance().debug(" Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log4jUtils.getInstance().debug(" Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, new CameraNotifyImp());
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        Log4jUtils.getInstance().debug(" Looking for other cameras.");
        for (String deviceName2 : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName2)) {
                Log4jUtils.getInstance().debug(" Creating other camera capturer.");
                CameraVideoCapturer videoCapturer2 = enumerator.createCapturer(deviceName2, new CameraNotifyImp());
                if (videoCapturer2 != null) {
                    return videoCapturer2;
                }
            }
        }
        return null;
    }

    /**
     * Takes no action.
     */
    public void setOnTouch(boolean isOnTouch) {
    }

    /**
     * Tears down everything: a previous single start is stopped once for each single entry in the
     * multi table, then each request is closed as type 6. A delayed websocket close is scheduled
     * for requests still in the map, which is usually all of them because removal runs later on
     * the executor.
     */
    public void forceStop() {
        Log4jUtils.getInstance().debug("forceStop  startReqParam=" + (SinglePeerCon.getStartVAReqParam() != null ? SinglePeerCon.getStartVAReqParam().toString() : "null"));
        for (Map.Entry<String, Boolean> singleMulti : MediaInstance.getMediaManager().getReqId_Multi().entrySet()) {
            if (!singleMulti.getValue().booleanValue()) {
                stopPreviousStart(null, null);
            }
        }
        // Keys are copied first because peerClose leads to removals from the map on the executor.
        List<String> reqList = new LinkedList<>();
        for (Map.Entry<String, PeerConnManager> item : this.mPeerConnManagerMap.entrySet()) {
            reqList.add(item.getKey());
        }
        for (String temp : reqList) {
            peerClose(temp, 6);
            if (!ObjJudge.isNull(this.mPeerConnManagerMap.get(temp))) {
                disconnectWs(this.mPeerConnManagerMap.get(temp).getNMediaWebsocket(), temp);
            }
        }
    }

    /**
     * Maps the stored native level through a 0 to 4 table: 0 verbose, 1 info, 2 warning, 3 error,
     * 4 none, anything else info. It applies the level to debug output when a factory exists and
     * returns it for the factory options.
     */
    private Logging.Severity setNativeLogLevel() {
        // With nothing stored, the default is the ordinal of LS_INFO.
        int nativeLogLevel = ShareDataUtils.getSharedIntData(MediaInstance.getMediaManager().getAppContext(), "webrtc", "RTC_ENABLE_NATIVE_LOG", Logging.Severity.LS_INFO.ordinal());
        Logging.Severity levelSeverity = Logging.Severity.LS_INFO;
        if (nativeLogLevel == 0) {
            levelSeverity = Logging.Severity.LS_VERBOSE;
        } else if (nativeLogLevel == 1) {
            levelSeverity = Logging.Severity.LS_INFO;
        } else if (nativeLogLevel == 2) {
            levelSeverity = Logging.Severity.LS_WARNING;
        } else if (nativeLogLevel == 3) {
            levelSeverity = Logging.Severity.LS_ERROR;
        } else if (nativeLogLevel == 4) {
            levelSeverity = Logging.Severity.LS_NONE;
        }
        Log4jUtils.getInstance().debug("setNativeLogLevel level=" + levelSeverity);
        if (MediaInstance.getMediaManager().getPeerConnectionClient() != null && MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource() != null && MediaInstance.getMediaManager().getPeerConnectionClient().getCommSource().getFactory() != null) {
            Logging.enableLogToDebugOutput(levelSeverity);
        }
        return levelSeverity;
    }

    /**
     * Before a single start, stops the single call still recorded by SinglePeerCon. It waits up to
     * about 1.4 s for that call to report a status, then stops it and blocks until a 2500 ms
     * timeout, which also reports -105 "start twice" to the new request. Finally the new single
     * request is recorded as the current start.
     */
    private void stopPreviousStart(final WSVideoAuidoReqParam remoteParam, final WebrtcCallback.CompletionCallbackWith callbackWith) {
        Log4jUtils.getInstance().debug(" stop previous start operate begin");
        // Applies when a previous single start exists and the new request is null (forceStop) or a
        // single request of a type other than 2 and 3. Example: previous type 0 and new type 2
        // skip this, and the start id still held makes startVideoAudioReqTask answer -100.
        if (SinglePeerCon.getStartVAReqParam() != null && (remoteParam == null || (remoteParam != null && !remoteParam.isMulti() && remoteParam.getByRequestType() != 2 && remoteParam.getByRequestType() != 3))) {
            // A previous start without a manager or PcEvents returns early, without recording the
            // new request.
            final PeerConnManager peerConnManager = this.mPeerConnManagerMap.get(SinglePeerCon.getStartVAReqParam().getSzRequestID());
            if (peerConnManager == null) {
                Log4jUtils.getInstance().warn("peerConnManager is null requestid : " + SinglePeerCon.getStartVAReqParam().getSzRequestID());
                return;
            }
            if (peerConnManager.getPcEvent() == null) {
                if (SinglePeerCon.getStartVAReqParam() != null) {
                    Log4jUtils.getInstance().warn("getPcEvent not contain reqId: " + SinglePeerCon.getStartVAReqParam().getSzRequestID() + " stopPreviousStart end");
                } else {
                    Log4jUtils.getInstance().warn("getStartVAReqParam is null");
                }
                return;
            }
            // Wait (bounded) until the previous peer has finished starting
            this.mwaitInt[0] = 1;
            // The helper thread polls the previous peer's status while this thread waits on
            // mwaitInt.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log4jUtils.getInstance().debug(" waiting for previous peer start finished before!");
                    int cnt = 0;
                    // cnt grows before the check and sleeps happen only while it is below 15, so
                    // at most 14 sleeps of 100 ms (about 1.4 s) pass before giving up.
                    while (peerConnManager.getPcEvent().getPcStatus() <= 0) {
                        Log4jUtils.getInstance().debug(" waiting for previous peer start finished: status:" + peerConnManager.getPcEvent().getPcStatus());
                        cnt++;
                        if (cnt < 15) {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                        } else {
                            Log4jUtils.getInstance().debug(" waiting for previous peer start over cnt:" + cnt);
                            break;
                        }
                    }
                    Log4jUtils.getInstance().debug(" waiting for previous peer start finished: status:" + peerConnManager.getPcEvent().getPcStatus());
                    // Sets 2 and notifies under the lock so the waiting thread is released.
                    synchronized (kedamedia.this.mwaitInt) {
                        kedamedia.this.mwaitInt[0] = 2;
                        kedamedia.this.mwaitInt.notify();
                    }
                    Log4jUtils.getInstance().debug(" waiting for previous peer start finished after!");
                }
            }).start();
            Log4jUtils.getInstance().debug("waiting for object begin");
            synchronized (this.mwaitInt) {
                try {
                    // Waits only while the state is still 1, so a notify sent before this point is
                    // not missed.
                    if (this.mwaitInt[0] == 1) {
                        this.mwaitInt.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.mwaitInt[0] = 0;
            Log4jUtils.getInstance().debug("waiting for object end");
            if (SinglePeerCon.getStartVAReqParam() != null) {
                Log4jUtils.getInstance().debug("stop operate previous " + SinglePeerCon.getStartVAReqParam().toString());
            } else {
                Log4jUtils.getInstance().warn("getStartVAReqParam is null");
            }
            // Stop the previous call, released by the timeout at the latest
            this.mstopInt[0] = 1;
            // Only this timeout notifies mstopInt, so the wait below lasts until it fires at 2500
            // ms; it also reports -105 to a new request.
            new TimeOutCheck(2500, new TimeOutCheck.TimeOutNotify() {
                @Override
                public void onTimeOut() {
                    Log4jUtils.getInstance().debug("TimeOutCheck ...");
                    synchronized (kedamedia.this.mstopInt) {
                        if (kedamedia.this.mstopInt[0] == 1) {
                            kedamedia.this.mstopInt.notify();
                        }
                        if (remoteParam != null) {
                            CallBack.errorReqResponse(remoteParam.getSzRequestID(), -105, "start twice", callbackWith);
                        }
                    }
                }
            }).start();
            // Stops the previous call through the normal stop path; its callback clears the stored
            // start state.
            stopVideoAudioReq(SinglePeerCon.getStartVAReqParam().getSzRequestID(), SinglePeerCon.getStartVAReqParam().getByRequestType(), new WebrtcCallback.CompletionCallbackWith<WSResponse>() {
                @Override
                public void onResult(WSResponse response) {
                    Log4jUtils.getInstance().info("stop operate previous response:" + response.toString());
                    SinglePeerCon.setStartVAReqParam(null);
                    SinglePeerCon.setStartreqid(null);
                }
            });
            try {
                Log4jUtils.getInstance().debug("object wait before");
                synchronized (this.mstopInt) {
                    // Same guard as the first wait: state 1 means no notify has come yet.
                    if (this.mstopInt[0] == 1) {
                        this.mstopInt.wait();
                    }
                }
                this.mstopInt[0] = 3;
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            } finally {
                Log4jUtils.getInstance().debug("object wait after");
            }
        } else if (remoteParam != null && (remoteParam.getByRequestType() != 2 || remoteParam.getByRequestType() != 3)) {
            Log4jUtils.getInstance().debug(" requesttype:" + ((int) remoteParam.getByRequestType()));
        } else {
            Log4jUtils.getInstance().debug(" startReqParam is null, start_stopReq: " + SinglePeerCon.getStartreqid());
        }
        // Skipped after the early returns above; a multi request is never recorded here.
        if (remoteParam != null && !remoteParam.isMulti()) {
            SinglePeerCon.setStartVAReqParam(remoteParam);
        }
        Log4jUtils.getInstance().debug(" stop previous start operate end");
    }

    /**
     * Closes the websocket 3000 ms after the call, after the stop message was sent; a null
     * websocket only logs.
     */
    private void disconnectWs(final NMediaWebsocket ws, final String requestid) {
        new TimeOutCheck(3000, new TimeOutCheck.TimeOutNotify() {
            @Override
            public void onTimeOut() {
                Log4jUtils.getInstance().debug("callback size disconnectWs ...requestid=" + requestid);
                if (!ObjJudge.isNull(ws)) {
                    ws.closeNMWebsocket();
                    Log4jUtils.getInstance().debug("disconnectWs closeNMWebsocket requestid=" + requestid);
                    return;
                }
                Log4jUtils.getInstance().debug("disconnectWs ws is null requestid=" + requestid);
            }
        }).start();
    }

    /**
     * After second * 1000 ms, closes the websocket found for reqid in mNMediaWebsocketMap. A
     * callback still pending under that id then gets -1 "ws callback timeout" and is removed.
     * Example: 15 gives 15000 ms.
     */
    private void disconnecMapWs(final int second, final String reqid) {
        new TimeOutCheck(second * 1000, new TimeOutCheck.TimeOutNotify() {
            @Override
            public void onTimeOut() {
                NMediaWebsocket ws = (NMediaWebsocket) kedamedia.this.mNMediaWebsocketMap.get(reqid);
                if (ws == null) {
                    return;
                }
                Log4jUtils.getInstance().debug("disconnectWs ..." + reqid);
                ws.closeNMWebsocket();
                if (kedamedia.callbackWithMap.get(reqid) != null) {
                    WSResponse wsResponse = new WSResponse();
                    wsResponse.setnError(-1);
                    wsResponse.setSzRequestID(reqid);
                    wsResponse.setSzErrorDescribe("ws callback timeout");
                    ((WebrtcCallback.CompletionCallbackWith) kedamedia.callbackWithMap.get(reqid)).onResult(wsResponse);
                    kedamedia.callbackWithMap.remove(reqid);
                }
            }
        }).start();
    }

    /**
     * Clears the single-call start state and the ids rejected for a missing resource id;
     * connections and maps are left as they are.
     */
    public void releasesdk() {
        Log4jUtils.getInstance().debug("release before memory data");
        SinglePeerCon.setStartreqid(null);
        SinglePeerCon.setStartVAReqParam(null);
        if (reqIdMapNullresourceId != null) {
            reqIdMapNullresourceId.clear();
        }
    }

    /**
     * Clears the initialised mark and the single start id, and closes the websocket of each
     * manager. It also stops logcat capture and the sleep-check keepalive. Peer connections and
     * the maps are left in place; forceStop is the path that closes peers.
     */
    public void destorysdk() {
        MediaInstance.getMediaManager().setInited(false);
        SinglePeerCon.setStartreqid(null);
        for (Map.Entry<String, PeerConnManager> entry : this.mPeerConnManagerMap.entrySet()) {
            if (entry.getValue().getNMediaWebsocket() != null) {
                entry.getValue().getNMediaWebsocket().closeNMWebsocket();
            }
        }
        Log4jUtils.getInstance().info("SDK DESTORY ...");
        LogcatHelper.getInstance(MediaInstance.getMediaManager().getAppContext(), MediaInstance.getMediaManager().getGlobalLogPath()).stop();
        MediaInstance.getMediaManager().setEnableLogcat(true);
        // The keepalive is switched off only when it is on and a check thread is registered.
        if (CheckSleepThread.isKeepLive() && MediaInstance.getMediaManager().getCheckSleep() != null) {
            CheckSleepThread.setKeepLive(false);
        }
    }
}
