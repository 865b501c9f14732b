/*
 * Bridges a WebView page to native screens and services: the page calls the @JavascriptInterface
 * methods with a JSON argument, and each method replies through the CompletionHandler it was
 * given. attachHandler must run before any call, and detachHandler when the page goes away,
 * because every method reaches its Activity or Fragment through apiHandler. Calls that open
 * another screen store their handler in a field such as mCallBackFunction, mPickMemberCallback or
 * uploadVideoCallBack. The host must then forward its activity and permission results to
 * proxyActivityResult and proxyOnRequestPermissionsResult, which complete those stored handlers.
 * Download progress, recorded-video upload results and location fixes arrive through EventBus or
 * the location listener and are matched against the same stored state.
 */
package com.jm.gzb.ui.browser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velreren.gzb.browser.CompletionHandler;
import com.velreren.gzb.utils.AndroidVersion;
import com.gzb.utils.AppUtils;
import com.gzb.utils.Base64;
import com.gzb.utils.CheckUtils;
import com.jm.gzb.utils.DateUtils;
import com.gzb.utils.StringUtils;
import com.velreren.gzb.utils.UriUtils;
import com.gzb.utils.UrlUtils;
import com.jm.gzb.R;
import com.jm.gzb.account.ui.activity.LoginPasswordActivity;
import com.velreren.gzb.base.GzbBaseActivity;
import com.jm.gzb.base.PATHConstant;
import com.jm.gzb.call.ui.activity.CallActivity;
import com.jm.gzb.chatting.ui.activity.ChattingActivity;
import com.jm.gzb.chatting.ui.activity.ImageViewerActivity;
import com.jm.gzb.chatting.ui.activity.PlayerActivity;
import com.jm.gzb.chatting.ui.activity.RecordVideoActivity;
import com.jm.gzb.chatting.ui.activity.VideoViewerActivity;
import com.jm.gzb.contact.ui.activity.namecard.NameCardActivity;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.keda.KDVideoPlayerActivity;
import com.jm.gzb.main.presenter.BackgroundPresenter;
import com.jm.gzb.select.bean.SelectResult;
import com.jm.gzb.select.bean.SelectViewParameter;
import com.jm.gzb.select.utils.SelectUtils;
import com.velreren.gzb.utils.ShareMsgUtils;
import com.velreren.gzb.system.AppDirectory;
import com.jm.gzb.tools.ui.activity.AppWebViewActivity;
import com.velreren.gzb.qrcode.ScannerActivity;
import com.jm.gzb.ui.browser.jstoolkit.JSToolkit;
import com.jm.gzb.ui.browser.model.GZBSession;
import com.jm.gzb.ui.browser.model.JSONWebUser;
import com.jm.gzb.ui.browser.model.VideoParcel;
import com.jm.gzb.ui.dialog.DateTimePickerDialog;
import com.jm.gzb.utils.AesBase64Cipher;
import com.velreren.gzb.utils.BitmapUtils;
import com.jm.gzb.utils.CameraTools;
import com.velreren.gzb.utils.FileManageUtils;
import com.jm.gzb.utils.FileUtils;
import com.velreren.gzb.utils.GzbDialogUtils;
import com.velreren.gzb.utils.GzbToastUtils;
import com.velreren.gzb.utils.IntentUtils;
import com.velreren.gzb.utils.LanguageUtils;
import com.jm.gzb.utils.LocationUtils;
import com.jm.gzb.utils.MD5;
import com.jm.gzb.utils.NavigationUtils;
import com.jm.gzb.utils.UploadVideoUtils;
import com.jm.gzb.utils.VersionUtils;
import com.velreren.gzb.utils.okhttp.ITransferListener;
import com.velreren.gzb.utils.okhttp.OkHttpUtils;
import com.jm.gzb.vam.VamVideoPlayerActivity;
import com.jm.gzb.voip.utils.CallUtils;
import com.jm.gzb.watermark.WaterMarkConfig;
import com.jm.gzb.watermark.WaterMarkUtil;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.exception.AesException;
import com.jm.toolkit.manager.JSONRPC.entity.GetDomainResponse;
import com.jm.toolkit.manager.message.entity.BaseMessage;
import com.jm.toolkit.manager.message.entity.FileMessage;
import com.jm.toolkit.manager.message.event.UpdateMessageFileProgressEvent;
import com.velreren.gzb.bean.ShowMode;
import com.velreren.gzb.browser.IJsApiHandler;
import com.jm.toolkit.manager.webapp.entity.WebAppInfo;
import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.yjhs.call.activity.YJHSCallActivity;
import com.permissionx.guolindev.PermissionMediator;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JsAPI {
	/**
	 * Custom menu entries keyed by menu id. addMenuItem replaces any entry with the same id,
	 * removeMenuItem deletes entries, and handleLoadStart empties the map for each new page. The
	 * host reads the live map through getExtraMenuItems. It is a concurrent map, so bridge-thread
	 * writes and UI-thread reads can overlap without a ConcurrentModificationException.
	 */
	private Map<String, ExtMenuItem> mExtMenuItems = new ConcurrentHashMap<String, ExtMenuItem>();
	public static final int PICK_FORM_WEB_SINGLE = 1000;
	public static final int PICK_FORM_WEB_MUTIL = 1001;
	/**
	 * scanQRCode passes this code to startActivityForResult only when the page asks for the
	 * result. proxyActivityResult then answers mCallBackFunction with the scanned text.
	 */
	public static final int OBTAIN_SCAN_QR_CODE = 1002;
	/**
	 * chooseImg uses this code for every picker variant. proxyActivityResult routes the image Uri
	 * to onUserChooseImage, which replies to mCallBackFunction with base64 data.
	 */
	private static final int REQUEST_CODE_CHOOSE_IMAGE = 1003;
	/**
	 * Shared by the JS openCamera and openAlbum methods and by selectFile. The result is answered
	 * only through the WebView upload callbacks mUploadMessages or mUploadMessage, never through a
	 * JS handler.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1004;
	private static final int REQUEST_PICKMEMBER_FORWARD = 1005;
	/**
	 * Request code for RecordVideoActivity launched by recordVideo. A successful result is
	 * uploaded, and the upload outcome comes back later as a VideoParcel event.
	 */
	private static final int VIDEO_WITH_DATA = 777;
	/**
	 * Null before attachHandler and after detachHandler. Nearly every entry point checks it, and
	 * returns without replying when it is null or when it yields neither an activity nor a
	 * fragment.
	 */
	private IJsApiHandler apiHandler;
	private String TAG = this.getClass().getSimpleName();

	/**
	 * 获取位置
	 */
	public LocationClient mLocationClient;
	/**
	 * Created together with mLocationClient in setupLocation and registered once. It is set back
	 * to null when a one-shot location request finishes.
	 */
	public MyLocationListener mMyLocationListener;
	/**
	 * Passed to ActivityCompat.requestPermissions in getLocation. proxyOnRequestPermissionsResult
	 * matches it before starting the location client.
	 */
	private int requestCodeForLocation = 10001;

	// 国测局坐标
	public static String GCJ02 = "gcjo2";
	// 百度经纬度坐标
	public static String BD09LL = "bd09ll";
	// 百度墨卡托坐标
	public static String BD09 = "bd09";


	//小应用 page页面的两个Button代理
	private Map<String, CompletionHandler<String>> mCustomButtons = new HashMap<String, CompletionHandler<String>>();

	/**
	 * Set just before a message file download starts, and cleared by closeProgressDialog. The
	 * progress onEvent updates the dialog only for events carrying this id, so progress from other
	 * downloads is ignored.
	 */
	private String downloadingFileMessageId;//正在下载的文件消息的id
	/**
	 * Single progress dialog for the message-file download paths. showProgressDialog creates it
	 * only when it is null, and both dismissal paths set it back to null.
	 */
	private ProgressDialog mDialog;
	/**
	 * Handler of the latest openContact, scanQRCode or chooseImg call. A newer call overwrites it,
	 * so only the most recent page request receives the activity result.
	 */
	private CompletionHandler<String> mCallBackFunction;
	/**
	 * Arguments of the latest chooseImg call. onUserChooseImage and the compression helpers read
	 * maxSizeKb, quality, target and targetType from it after the picker returns.
	 */
	private Map<String, String> mMap;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Also bound to the main looper. It is used by the download helpers and some rpc branches.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by openCamera(Context) to the file Uri given to the camera as EXTRA_OUTPUT. Pickers
	 * reset it to null first, so a camera result without data can fall back to the Uri of the
	 * current capture rather than an older one.
	 */
	private Uri mPhotoUri = null;//通过相机拍摄照片临时传递给activity的Uri

	/**
	 * 获取位置需要的参数
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempCoor = BD09LL;
	/**
	 * Passed to setScanSpan as the interval between location updates. Repeated callbacks are what
	 * let watch mode keep reporting.
	 */
	private int span = 1000;
	private boolean isNeedAddress = true;

	/**
	 * Set by each getLocation call. MyLocationListener completes it once and then clears it, so
	 * each request gets one reply.
	 */
	private CompletionHandler<String> mGeoCallBackFunction;
	/**
	 * When true, the location client keeps running after the reply. When false, the listener tears
	 * the client down after replying. A getLocation argument that fails to parse leaves the
	 * previous value.
	 */
	private boolean mWatchPosition = false;
	/**
	 * Empty after each handleLoadStart. setBar overwrites it only when the page sends a non-empty
	 * gobackUrl.
	 */
	private String mGoBackUrl;

	private static final int AUDIO_CODE = 201;
	private static final int CAMERA_CODE = 200;
	private static final int LOCATION_CODE_ACCESS_FINE = 203;
	/**
	 * Single-Uri upload callback used on releases before Lollipop. It is cleared after every
	 * delivery, so each chooser session answers once.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessages;//5.0以上版本APPWEB选择文件

	/**
	 * Handles JmReplaceUrl and JmGetLang. It is shut down in detachHandler.
	 */
	private JSToolkit mJSToolkit = new JSToolkit();

	// uploadVideo
	private String recordActionId = null;
	/**
	 * Handler of the pending video.upload request. It is answered from the VIDEO_WITH_DATA result
	 * when recording fails, or from the VideoParcel event after upload.
	 */
	private CompletionHandler<String> uploadVideoCallBack;
	/**
	 * Handler of a private looper thread started in attachHandler. It is assigned on that thread,
	 * so it may still be null right after attachHandler returns.
	 */
	private Handler jobHandler;

	/**
	 * The host stores the WebView file-chooser callback here before handleFileChooser. The
	 * FILECHOOSER_RESULTCODE branch later delivers the picked Uri to it.
	 */
	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		mUploadMessage = uploadMessage;
	}

	public void setUploadMessages(ValueCallback<Uri[]> uploadMessages) {
		mUploadMessages = uploadMessages;
	}

	/**
	 * Must be paired with detachHandler. EventBus throws when the same subscriber registers twice,
	 * so attaching again without detaching fails.
	 */
	public void attachHandler(IJsApiHandler apiHandler) {
		this.apiHandler = apiHandler;
		EventBus.getDefault().register(this);
		JMToolkit.instance().registerListener(this);
		new Thread() {
			@Override
			public void run() {
				// A freshly started thread has no Looper yet, so prepare runs. It must come before
				// new Handler() on this thread.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				// The no-argument Handler binds to this thread's looper, giving a Handler whose
				// messages run off the main thread.
				jobHandler = new Handler();
				// Blocks the thread until detachHandler quits the looper.
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Releases everything attachHandler and the location setup acquired. mLocationClient is
	 * stopped but not set to null, so a later setupLocation reuses the stopped client and starts
	 * it again.
	 */
	public void detachHandler() {
		// Cleared first, so runnables already posted to mHandler see null and do nothing instead
		// of touching a dead page.
		this.apiHandler = null;
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (jobHandler != null) {
			// Quitting the looper ends Looper.loop on the worker thread, which lets that thread
			// finish.
			jobHandler.getLooper().quit();
			jobHandler = null;
		}
		if (mJSToolkit != null) {
			mJSToolkit.shutdown();
		}
		EventBus.getDefault().unregister(this);
		JMToolkit.instance().unregisterListener(this);
	}


	/**
	 * The host calls this when a new page starts loading. Menu items, the goback URL and the
	 * intercepted buttons belong to one page, and would otherwise carry over to the next page.
	 */
	public void handleLoadStart() {
		mExtMenuItems.clear();
		mGoBackUrl = "";
		mCustomButtons.clear();
	}

	/**
	 * Null until the first handleLoadStart or setBar, empty after a load start, otherwise the last
	 * gobackUrl the page sent.
	 */
	public String getGoBackUrl() {
		return mGoBackUrl;
	}

	/** 拨打某个号码 */
	@JavascriptInterface
	public void makeCallToNumber(final Object arg, final CompletionHandler<String> handler) {
		// Every step runs on the main thread because it starts activities and shows toasts. The
		// handler is never completed, whichever branch is taken.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Activity activity = null;
				Fragment fragment = null;
				if (apiHandler != null) {
					activity = apiHandler.activity();
					fragment = apiHandler.fragment();
				}
				if (activity == null && fragment == null) {
					return;
				}

				Map<String, String> map = parseArgs(arg);
				String number = map.get("callNumber");
				String name = map.get("callName");
				String useId = map.get("id");
				CallNumber callNumber = new CallNumber();
				// Dashes are stripped before dialling, e.g. "010-1234-5678" becomes "01012345678".
				// A null or empty number is passed on unchanged.
				if (!TextUtils.isEmpty(number)) {
					number = number.replaceAll("-", "");
				}
				callNumber.setCallNumber(number);
				callNumber.setUserId(useId);
				callNumber.setUserName(name);
				callNumber.setShowMode(ShowMode.SHOW.getName());

				Log.d(TAG, "*93呼叫进入会议室:!!!!");
				// While a SIP call is already in progress, only a toast is shown and no new call
				// starts.
				if (JMVoIPToolkit.instance().getSipCallManager().getCurrentCall() != null) {
					GzbToastUtils.show((activity != null ? activity : fragment.getActivity()), R.string.conf_running_tips, Toast.LENGTH_LONG);
				} else {
					// Numbers containing "*93", e.g. "*93123", open CallActivity in call-control
					// mode. All other numbers go through CallUtils.sipCall.
					if (number != null && number.contains("*93")) {
						if (activity != null) {
							CallActivity.startActivityForCallControl(activity, callNumber);
						} else {
							CallActivity.startActivityForCallControl(fragment.getActivity(), callNumber);
						}
					} else {
						Activity currentActiviy = activity != null ? activity : fragment.getActivity();
						if (currentActiviy != null)
							CallUtils.sipCall(currentActiviy, callNumber);
					}
				}
			}
		});
	}

	/** 使用系统默认的短信应用向某个号码发送短信 */
	@JavascriptInterface
	public void sendSmsToNumber(final Object arg, final CompletionHandler<String> handler) {
		// Runs on the main thread and takes callNumber and body from the argument. Activity is
		// preferred over fragment, and the handler is never completed.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = parseArgs(arg);
				if (apiHandler != null) {
					Activity activity = apiHandler.activity();
					Fragment fragment = apiHandler.fragment();
					if (activity != null) {
						activity.startActivity(IntentUtils.sendSms(activity, map.get("callNumber"), map.get("body")));
					} else if (fragment != null) {
						fragment.startActivity(IntentUtils.sendSms(fragment.getContext(), map.get("callNumber"), map.get("body")));
					}

				}
			}
		});
	}

	/** 调用相机拍照 */
	@JavascriptInterface
	public void openCamera(final Object arg, final CompletionHandler<String> handler) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		// Reset before openCamera(Context) assigns the new capture Uri. The result comes back
		// under FILECHOOSER_RESULTCODE and is delivered only to the WebView upload callbacks, so
		// the JS handler gets no reply.
		mPhotoUri = null;
		if (activity != null)
			activity.startActivityForResult(openCamera(activity), FILECHOOSER_RESULTCODE);
		else
			fragment.startActivityForResult(openCamera(fragment.getContext()), FILECHOOSER_RESULTCODE);
	}


	/**
	 * 调用本地相册选择照片
	 */
	@JavascriptInterface
	public void openAlbum(final Object arg, final CompletionHandler<String> handler) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		// Cleared so a later result without data cannot fall back to an old capture Uri. Like
		// openCamera, the result goes only to the upload callbacks.
		mPhotoUri = null;
		if (activity != null)
			activity.startActivityForResult(openImagePick(), FILECHOOSER_RESULTCODE);
		else
			fragment.startActivityForResult(openImagePick(), FILECHOOSER_RESULTCODE);
	}

	/**
	 * 播放指定url的视频
	 */
	@JavascriptInterface
	public void openVideo(final Object arg, final CompletionHandler<String> handler) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		// No video opens while the SIP stack reports busy. A toast is shown instead and the
		// handler is not completed.
		if (JMVoIPToolkit.instance().getSipCallManager().isBusy()) {
			GzbToastUtils.show((activity == null ? fragment.getContext() : activity), R.string.qx_callisbusy_tryitlater, Toast.LENGTH_LONG);
			return;
		}
		// The url key is passed to VideoViewerActivity with empty strings for the other text
		// parameters. The handler is never completed.
		Map<String, String> map = parseArgs(arg);
		if (activity != null)
			VideoViewerActivity.startActivity(activity, "", map.get("url"), "", "", "", false);
		else if (fragment.getActivity() != null)
			VideoViewerActivity.startActivity(fragment.getActivity(), "", map.get("url"), "", "", "", false);

	}

	/**
	 * 下载文件并用系统应用打开
	 */
	@JavascriptInterface
	public void openFile(final Object arg, final CompletionHandler<String> handler) {
		// Downloads the url to a temp file, shows a spinner while it runs, then opens the file
		// with ACTION_VIEW. The handler receives {"result":"true"} after the open attempt, or
		// result false with errCode 702 on failure.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		// Weak references keep the async download callbacks from holding the page's activity or
		// fragment in memory after it closes.
		WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
		WeakReference<Fragment> fragmentWeakReference = new WeakReference<>(fragment);
		Map<String, String> map = parseArgs(arg);
		// The application context is what starts the viewer, which is why FLAG_ACTIVITY_NEW_TASK
		// is added later. It can outlive the page while the download runs.
		Application application = null;
		if (activity != null) {
			application = activity.getApplication();
		} else if (fragment.getActivity() != null) {
			application = fragment.getActivity().getApplication();
		}
		final Application context = application;
		final String downloadUrl = map.get("url");
		final File fileDirectory = AppDirectory.getTempDirectory();
		// The file name is the MD5 hex of the URL, so downloading the same URL again always writes
		// to the same temp path and overwrites the earlier copy.
		final File storeFile = new File(fileDirectory, MD5.hex(downloadUrl));
		// One-element array so the anonymous listener methods can share the dialog created in
		// onStart, since captured locals must be effectively final.
		final ProgressDialog[] progressDialog = new ProgressDialog[1];
		// subscribeOn(io) makes subscribe, and with it the OkHttp download start, run on an IO
		// thread. The single value emitted on failure is ignored by the empty observer.
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
				OkHttpUtils.downloadFile(downloadUrl, storeFile.getAbsolutePath(), new ITransferListener() {
					@Override
					public void onStart() {
						// Resolves the host lazily, falling back to the fragment's activity. The
						// dialog is skipped when the page or context is already gone.
						Activity activity = activityWeakReference.get();
						if (activity == null && fragmentWeakReference.get() != null) {
							activity = fragmentWeakReference.get().getActivity();
						}
						if (activity == null || context == null) {
							return;
						}
						int progress = 0;
						String message = String.format(context.getResources().getString(R.string.downloading_file), progress);
						progressDialog[0] = new ProgressDialog(activity);
						ProgressDialog progressDialog1 = progressDialog[0];
						progressDialog1.setTitle(context.getResources().getString(R.string.tip));
						progressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog1.setMessage(message);
						progressDialog1.setIndeterminate(false);
						progressDialog1.setCancelable(false);
						progressDialog1.setCanceledOnTouchOutside(false);
						progressDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
						// Showing a dialog on a finishing activity can throw, so the dialog is
						// created but left hidden in that case.
						if (!activity.isFinishing()) progressDialog1.show();

					}

					@Override
					public void onProgress(int progress) {
						if (context == null) {
							return;
						}

						String message = String.format(context.getResources().getString(R.string.downloading_file), progress);
						ProgressDialog progressDialog1 = progressDialog[0];
						if (progressDialog1 != null) {
							progressDialog1.setMessage(message);
						}
					}

					@Override
					public void onSuccess(Response response, final File targetFile) {
						// The content type is read from the response before posting, so the
						// main-thread runnable only needs the resulting string.
						final String contentTypes = parseContentTypes(response);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ProgressDialog progressDialog1 = progressDialog[0];
								if (progressDialog1 != null) {
									progressDialog1.dismiss();
								}
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The Uri comes straight from the downloaded file path. If context
								// is null nothing opens, but the page still receives result true.
								Uri uri = Uri.fromFile(targetFile);
								intent.setDataAndType(uri, contentTypes);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								if (context != null) context.startActivity(intent);

								// new JSONObject(true) makes fastjson keep insertion order, so
								// keys serialize in the order they are put.
								JSONObject data = new JSONObject(true);
								data.put("result", "true");
								handler.complete(data.toJSONString());
							}
						});

					}

					@Override
					public void onFailed(Exception e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ProgressDialog progressDialog1 = progressDialog[0];
								if (progressDialog1 != null) {
									progressDialog1.dismiss();
								}
							}
						});
						JSONObject data = new JSONObject(true);
						data.put("result", "false");
						data.put("errCode", "702");
						data.put("errMsg", "文件下载失败");
						handler.complete(data.toJSONString());

						emitter.onNext("failed");
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(String s) {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Joins every non-blank Content-Type header with ';', drops the trailing ';', trims and
	 * lowercases the result. For headers "Text/HTML" and "charset=UTF-8" the result is
	 * "text/html;charset=utf-8".
	 */
	@NonNull
	private String parseContentTypes(Response response) {
		List<String> contentTypes = response.headers("Content-Type");
		String type;
		if (contentTypes.isEmpty()) {
			type = "*/*";
		} else {
			StringBuilder strB = new StringBuilder();
			for (String t : contentTypes) {
				if (!TextUtils.isEmpty(t)) {
					strB.append(t);
					strB.append(';');
				}
			}
			if (TextUtils.isEmpty(strB)) {
				type = "*/*";
			} else {
				type = strB.substring(0, strB.length() - 1).trim().toLowerCase();
			}
		}
		return type;
	}

	/**
	 * 退出小应用
	 */
	@JavascriptInterface
	public void exitWebApp(final Object arg, final CompletionHandler<String> handler) {
		// The check is repeated inside the runnable because detachHandler may run between posting
		// and execution. The handler is never completed.
		if (apiHandler == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apiHandler != null) {
					apiHandler.exitWebApp();
				}
			}
		});
	}

	/**
	 * 是否显示底部导航栏
	 */
	@JavascriptInterface
	public void showBar(Object arg, final CompletionHandler<String> handler) {
		// Boolean.valueOf is true only for "true" in any case. A missing or other flag hides the
		// bar with GONE.
		Map<String, String> map = parseArgs(arg);
		final boolean isShow = Boolean.valueOf(map.get("flag"));
		if (apiHandler == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apiHandler != null) {
					apiHandler.showBar(isShow ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * 设置顶部导航栏颜色
	 */
	@JavascriptInterface
	public void setBarColor(Object arg, final CompletionHandler<String> handler) {
		Map<String, String> map = parseArgs(arg);
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". A missing or malformed
		// value throws here, before anything is posted.
		final int color = Color.parseColor(map.get("color"));
		if (apiHandler == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apiHandler != null) {
					apiHandler.setBarColor(color);
				}
			}
		});
	}

	/**
	 * 动态修改小应用页面标题
	 */
	@JavascriptInterface
	public void setWebTitle(Object arg, final CompletionHandler<String> handler) {
		Map<String, String> map = parseArgs(arg);
		// A missing title is passed on as null. The handler is never completed.
		final String title = map.get("title");
		if (apiHandler == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apiHandler != null) {
					apiHandler.setWebTitle(title);
				}
			}
		});
	}

	/**
	 * 打开联系人选择视图
	 */
	@JavascriptInterface
	@Deprecated
	public void openContact(Object arg, final CompletionHandler<String> handler) {
		// Opens the contact selector with request code 12. proxyActivityResult answers
		// mCallBackFunction with an array of {id, name, avatar}.
		Map<String, String> map = parseArgs(arg);
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		mCallBackFunction = handler;
		// 选人类型
		String type = map.get("type");
		String tenementId = map.get("tenementId");
		String limitStr = map.get("limit");
		// With no limit the selection is unbounded (Integer.MAX_VALUE). A non-numeric limit throws
		// NumberFormatException.
		final int max = TextUtils.isEmpty(limitStr) ? Integer.MAX_VALUE : Integer.valueOf(limitStr);
		String tempUnSelectStr = map.get("unselect");
		// Missing unselect defaults to true and is passed together with the preselected JIDs built
		// below.
		boolean isUnSelect = TextUtils.isEmpty(tempUnSelectStr) ? true : Boolean.parseBoolean(tempUnSelectStr);
		String customSelecTableItemListJsonArray = null;
		String tmp = map.get("items");
		if(!TextUtils.isEmpty(tmp)){
			customSelecTableItemListJsonArray = tmp;
		}
		// 选人类型
		int selectType = (type != null && type.equals("single")) ? 0 : 1;
		// The fragment's activity is preferred whenever a fragment exists, even if an activity is
		// also present.
		Activity activityTemp = activity;
		if (fragment != null) {
			activityTemp = fragment.getActivity();
		}
		// The user field is a JSON array of users whose ids become preselected full JIDs of type
		// 0. A missing field parses to null and is skipped.
		List<JSONWebUser> users = JSON.parseObject(map.get("user"), new TypeReference<ArrayList<JSONWebUser>>() {
		});
		ArrayList<String> checkedUserIds = new ArrayList<String>();
		if (users != null && !users.isEmpty()) {
			for (JSONWebUser user : users) {
				checkedUserIds.add(JMToolkit.instance().getSystemManager().makeFullJid(user.getId(), 0));
			}
		}
		int recentContactsMax = 0;
		String tempRecentContactsStr = map.get("recentContacts");
		if (!TextUtils.isEmpty(tempRecentContactsStr)) {
			recentContactsMax = Integer.valueOf(tempRecentContactsStr);
		}
		SelectViewParameter.Builder tempBuilder = SelectViewParameter.Builder.with(activityTemp);
		tempBuilder.withSelectedJidList(checkedUserIds, isUnSelect);
		tempBuilder.withTenementId(tenementId);
		tempBuilder.withMax(max);
		tempBuilder.withSelectType(selectType);
		if(!TextUtils.isEmpty(customSelecTableItemListJsonArray)){
			tempBuilder.withCustomSelecTableItemList(customSelecTableItemListJsonArray);
			tempBuilder.isSupportCustomGroup(true);
		}
		// onlyShowItems "true" turns off every built-in source, so only the custom items are
		// listed. Any other value behaves like an absent flag: departments on, numbers off,
		// recents on when requested.
		String onlyShowStr = map.get("onlyShowItems");
		if (!TextUtils.isEmpty(onlyShowStr)) {
			boolean isOnlyShow = Boolean.parseBoolean(onlyShowStr);
			if (isOnlyShow) {
				tempBuilder.isSupportSearch(false);
				tempBuilder.isSupportChatroom(false);
				tempBuilder.isSupportDepartment(false);
				tempBuilder.isSupportLocalContact(false);
				tempBuilder.isSupportNumber(false);
				tempBuilder.isSupportPublicAccount(false);
				tempBuilder.isSupportUserGroup(false);
				tempBuilder.isSupportMultipleNodeOrg(false);
			} else {
				if (recentContactsMax != 0) {
					tempBuilder.withSupportRecentContacts(recentContactsMax);
					tempBuilder.isSupportRecentContacts(true);
				}
				tempBuilder.isSupportDepartment(true);
				tempBuilder.isSupportNumber(false);
			}
		} else {
			if (recentContactsMax != 0) {
				tempBuilder.withSupportRecentContacts(recentContactsMax);
				tempBuilder.isSupportRecentContacts(true);
			}
			tempBuilder.isSupportDepartment(true);
			tempBuilder.isSupportNumber(false);
		}
		if (fragment != null) {
			SelectUtils.showSelectorWithFragment(fragment, tempBuilder.build(), 12);
		} else {
			SelectUtils.showSelectorWithActiviy(activity, tempBuilder.build(), 12);
		}
	}

	/**
	 * 打开人员详情联系人
	 */
	@JavascriptInterface
	public void openContactItem(final Object arg, final CompletionHandler<String> handler) {
		// Needs a non-empty id, which is turned into a full JID of type 0 before NameCardActivity
		// opens. The handler is never completed.
		Log.d(TAG, "openContactItem arg:" + arg);
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		String id = map.get("id");
		if (TextUtils.isEmpty(id)) {
			return;
		}
		String jid = JMToolkit.instance().getSystemManager().makeFullJid(id, 0);
		if (activity != null) {
			NameCardActivity.startActivity(activity, jid);
		} else if (fragment.getContext() != null) {
			NameCardActivity.startActivity(fragment.getContext(), jid);
		}
	}


	/**
	 * 打开日期选择视图
	 */
	@JavascriptInterface
	@Deprecated
	public void openDate(Object arg, final CompletionHandler<String> handler) {
		// type "time" maps to picker mode 1, "date" to 2, and anything else to 4. Only the confirm
		// button replies, with DateTimePickerDialog.getPickDate(), so cancelling sends nothing
		// back.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		final Map<String, String> map = parseArgs(arg);
		String format = map.get("format");

		DateTimePickerDialog dateTimePicKDialog;
		String type = map.get("type");
		String defaultDate = map.get("default");
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}

		// 初始化日期选择控件并设置监听器
		if ("time".equals(type)) {
			dateTimePicKDialog = new DateTimePickerDialog(context, 1, format, defaultDate);
		} else if ("date".equals(type)) {
			dateTimePicKDialog = new DateTimePickerDialog(context, 2, format, defaultDate);
		} else {
			dateTimePicKDialog = new DateTimePickerDialog(context, 4, format, defaultDate);
		}
		// Window features must be requested before the dialog content appears, so this call comes
		// before show().
		dateTimePicKDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateTimePicKDialog.setBackButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dateTimePicKDialog.setConfirmButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String data = DateTimePickerDialog.getPickDate();
				handler.complete(data);
			}

		});
		dateTimePicKDialog.show();
	}

	/**
	 * 网页中打开外部URL连接
	 */
	@JavascriptInterface
	public void openUrl(Object arg, final CompletionHandler<String> handler) {
		// A missing showMode becomes "outer". Any value containing "outer" opens the system
		// browser. Other values open AppWebViewActivity with web_url and show_mode in its bundle.
		// The handler is never completed.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		String url = map.get("url");
		String showMode = map.get("showMode");
		showMode = TextUtils.isEmpty(showMode) ? "outer" : showMode;
		if (showMode.contains("outer")) {
			if (activity != null) {
				activity.startActivity(IntentUtils.openLink(url));
			} else {
				fragment.startActivity(IntentUtils.openLink(url));
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("web_url", url);
			bundle.putString("show_mode", showMode);
			if (activity != null)
				activity.startActivity(IntentUtils.openWebView(activity, AppWebViewActivity.class, bundle));
			else if (fragment.getContext() != null) {
				fragment.startActivity(IntentUtils.openWebView(fragment.getContext(), AppWebViewActivity.class, bundle));
			}
		}
	}

	/**
	 * mailto:邮箱地址拼接到的HTML页面，点击后跳转到邮箱
	 */
	@JavascriptInterface
	public void openMail(Object arg, final CompletionHandler<String> handler) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		// ActivityNotFoundException means no app handles mailto. A toast reports it instead of
		// crashing.
		try {
			Map<String, String> map = parseArgs(arg);
			Intent data = new Intent(Intent.ACTION_SENDTO);
			// The address is appended as-is, so a missing email key yields "mailto:null".
			data.setData(Uri.parse("mailto:" + map.get("email")));
			if (activity != null) {
				activity.startActivity(data);
			} else {
				fragment.startActivity(data);
			}
		} catch (ActivityNotFoundException e1) {
			e1.printStackTrace();
			if (activity != null) {
				Toast.makeText(activity, activity.getResources().getString(R.string.cannot_sendmail), Toast.LENGTH_SHORT).show();
			} else if (fragment.getContext() != null) {
				Toast.makeText(fragment.getContext(), fragment.getContext().getResources().getString(R.string.cannot_sendmail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 打开聊天视图
	 */
	@JavascriptInterface
	public void openDialog(Object arg, final CompletionHandler<String> handler) {
		// Maps page type to JID type: 1 to 1, 2 to 0, 3 to 2, 4 to 5. Other types pass the id
		// unchanged. A missing type makes Integer.valueOf throw, and the handler is never
		// completed.
		Activity activity = null;
		Fragment fragment = null;
		Context context = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
			context = activity;
			if (context == null && fragment != null) {
				context = fragment.getActivity();
			}
		}
		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
		WeakReference<Fragment> fragmentWeakReference = new WeakReference<>(fragment);
		int type = Integer.valueOf(map.get("type"));
		String tempId = map.get("id");
		switch (type) {
			case 1:
				tempId = JMToolkit.instance().getSystemManager().makeFullJid(tempId, 1);
				break;
			case 2:
				tempId = JMToolkit.instance().getSystemManager().makeFullJid(tempId, 0);
				break;
			case 3:
				tempId = JMToolkit.instance().getSystemManager().makeFullJid(tempId, 2);
				break;
			case 4:
				tempId = JMToolkit.instance().getSystemManager().makeFullJid(tempId, 5);
				break;
			default:
				break;
		}

		// The context is re-read through the weak references, preferring the activity, and the
		// chat opens only when a context is still available.
		if (activityWeakReference.get() != null) {
			context = activityWeakReference.get();
		} else if (fragmentWeakReference.get() != null && fragmentWeakReference.get().getContext() != null) {
			context = fragmentWeakReference.get().getContext();
		}
		if (context == null) {
			return;
		}
		ChattingActivity.startActivity(context, tempId);
	}

	/**
	 * 打开GPS 设置
	 */
	@JavascriptInterface
	public void setGps(Object arg, final CompletionHandler<String> handler) {
		// Opens the location settings screen only when the GPS provider is off. Otherwise it does
		// nothing, and it never completes the handler.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		Context context = null;
		if (activity != null) {
			// The application context is enough to look up the LocationManager service.
			context = activity.getApplicationContext();
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (activity != null) {
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			} else {
				fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}

	}

	/**
	 * 开启服务，获取经纬度
	 */
	@JavascriptInterface
	public void getLocation(Object arg, final CompletionHandler<String> handler) {
		// Replies come from MyLocationListener through mGeoCallBackFunction, not from this method.
		// When location is unavailable, only a dialog offering the settings screen is shown and
		// the page gets no reply.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		// Stored before any check, so each call replaces the pending location reply of an earlier
		// call.
		mGeoCallBackFunction = handler;
		try {
			Map<String, String> map = parseArgs(arg);
			// Malformed arguments are swallowed, leaving mWatchPosition at its previous value.
			mWatchPosition = Boolean.valueOf(map.get("watch"));
		} catch (Exception e) {
		}
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}
		final boolean isGpsOpened = LocationUtils.isLocationAvailable(context);
		if (!isGpsOpened) {
			Dialog dialog = GzbDialogUtils.createCommonDialog(
					context,
					context.getString(R.string.tip),
					context.getString(R.string.location_lack_source_providers),
					context.getString(R.string.goto_system_setting_to_open),
					null,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Activity activity = null;
							Fragment fragment = null;
							if (apiHandler != null) {
								activity = apiHandler.activity();
								fragment = apiHandler.fragment();
							}
							if (activity != null) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								activity.startActivity(intent);
								// On the activity path the page's activity is also finished after
								// opening settings.
								activity.finish();
							} else if (fragment != null) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								fragment.startActivity(intent);
							}
						}
					},
					null
			);
			if (dialog != null) {
				dialog.show();
			}
		} else {//需要权限检测
			// Without fine-location permission the system dialog is requested with
			// requestCodeForLocation. setupLocation then runs from proxyOnRequestPermissionsResult
			// once the host forwards the grant.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodeForLocation);
			} else {
				setupLocation(context);
			}
		}
	}

	/**
	 * 获取小应用支持的所有API列表
	 */
	@JavascriptInterface
	@Deprecated
	public void apiList(Object arg, final CompletionHandler<String> handler) {
		// Replies with a one-element array [{"plat":"Android","version":...,"apilist":[...]}].
		// version is left out when no context is available.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		JSONArray apilistArray = new JSONArray();
		JSONObject apiListObject = new JSONObject(true);
		apiListObject.put("plat", "Android");
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context != null) {
			apiListObject.put("version", VersionUtils.getAppVersionName(context));
		}
		JSONArray funArray = new JSONArray();
		for (String item : JsFunction.jsFunctionNames) {
			funArray.add(item);
		}
		apiListObject.put("apilist", funArray);
		apilistArray.add(apiListObject);
		String response = apilistArray.toString();
		handler.complete(response);
	}

	/**
	 * 用于JS日志中间层调试输出
	 */
	@JavascriptInterface
	@Deprecated
	public void webLog(Object arg, final CompletionHandler<String> handler) {
		// Ignores its argument and replies [{"result":"true","time":...}], using the current time
		// formatted with DateUtils.dateFormat2.
		JSONArray webLogArray = new JSONArray();
		JSONObject logObject = new JSONObject(true);
		logObject.put("result", "true");
		logObject.put("time", DateUtils.dateFormat2.get().format(new Date()));
		webLogArray.add(logObject);
		String response = webLogArray.toString();
		handler.complete(response);
	}

	/**
	 * 控制Web页面中两个按钮的样式
	 */
	@JavascriptInterface
	public void setBar(Object arg, final CompletionHandler<String> handler) {
		// Configures the page's navigation buttons. onlyCallBack registers buttons whose taps are
		// reported to this handler, hideMoreBtn hides the more button, gobackUrl stores a back
		// target, and left picks which buttons are visible.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		final String onlyCallBack = map.get("onlyCallBack");

		// onlyCallBack is a JSON array such as ["goback"]. The same handler is stored under each
		// listed id, and proxyWebBack or proxyWebClose completes it with the matching buttonId.
		List<String> onlyCallBackbtns = JSON.parseObject(onlyCallBack, new TypeReference<List<String>>() {
		});

		// Cleared first, so a button missing from this call stops being intercepted.
		mCustomButtons.clear();
		if (onlyCallBackbtns != null) {
			if (onlyCallBackbtns.contains("close")) {
				mCustomButtons.put("close", handler);
			}
			if (onlyCallBackbtns.contains("goback")) {
				mCustomButtons.put("goback", handler);
			}
		}

		// Only the exact string "true" hides the more button. Anything else, including a missing
		// value, shows it.
		final String hideMoreBtn = map.get("hideMoreBtn");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apiHandler != null) {
					if ("true".equals(hideMoreBtn)) {
						apiHandler.setMoreButtonVisible(View.GONE);
					} else {
						apiHandler.setMoreButtonVisible(View.VISIBLE);
					}
				}
			}
		});


		String right = map.get("right");
		TextUtils.isEmpty(right);
		// An empty gobackUrl keeps the previous value rather than clearing it.
		String gobackUrl = map.get("gobackUrl");
		if (!TextUtils.isEmpty(gobackUrl)) {
			mGoBackUrl = gobackUrl;
		}
		final String left = map.get("left");
		// left is a JSON array such as ["close","goback"]. A missing or empty array hides both
		// buttons.
		final List<String> btns = JSON.parseObject(left, new TypeReference<List<String>>() {
		});
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apiHandler == null) {
					return;
				}
				if (btns == null || btns.isEmpty()) {
					apiHandler.setCloseButtonVisible(View.GONE);
					apiHandler.setBackButtonVisible(View.GONE);
				} else {
					if (btns.contains("close")) {
						apiHandler.setCloseButtonVisible(View.VISIBLE);
					} else {
						apiHandler.setCloseButtonVisible(View.GONE);
					}
					if (btns.contains("goback")) {
						apiHandler.setBackButtonVisible(View.VISIBLE);
					} else {
						apiHandler.setBackButtonVisible(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 调用二维码扫描功能
	 */
	@JavascriptInterface
	public void scanQRCode(Object arg, final CompletionHandler<String> handler) {
		// With needResult true the scanner result is returned through OBTAIN_SCAN_QR_CODE.
		// Otherwise the scanner opens and the page gets no reply.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		mCallBackFunction = handler;
		Map<String, String> map = parseArgs(arg);
		boolean needResult = Boolean.parseBoolean(map.get("needResult"));
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}
		Intent is = new Intent(context, ScannerActivity.class);
		if (needResult) {
			is.putExtra("needResult", true);
			if (activity != null) {
				activity.startActivityForResult(is, OBTAIN_SCAN_QR_CODE);
			} else {
				fragment.startActivityForResult(is, OBTAIN_SCAN_QR_CODE);
			}
		} else {
			if (activity != null)
				activity.startActivity(is);
			else
				fragment.startActivity(is);
		}
	}

	/**
	 * 在线小应用打开另一个在线小应用
	 */
	@JavascriptInterface
	@Deprecated
	public void openWebApp(Object arg, final CompletionHandler<String> handler) {
		// Looks up the app by id. When its URL contains "#chat_redirect", an identity is fetched
		// and merged into the URL by UrlUtils.getIdentifyUrl, and a failed lookup falls back to
		// the plain URL. INNER apps open in AppWebViewActivity, others in an external viewer. The
		// handler is never completed.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
		final WeakReference<Fragment> fragmentWeakReference = new WeakReference<>(fragment);
		JMToolkit.instance().getWebAppManager().getWebAppInfo(map.get("id"), new IJMCallback<WebAppInfo, JMResult>() {

			@Override
			public void onSuccess(final WebAppInfo webAppInfo) {
				final String url = webAppInfo.getUrl();
				// The identity query runs asynchronously, so its callbacks re-resolve the host
				// through the weak references before starting anything.
				if (url.contains("#chat_redirect")) {
					JMToolkit.instance().getPrivacyManager().queryOauthUserIdentify(new IJMCallback<String, JMResult>() {
						@Override
						public void onSuccess(String result) {
							Activity activity = activityWeakReference.get();
							if (activity == null) {
								Fragment fragment = fragmentWeakReference.get();
								if (fragment != null && fragment.getActivity() != null) {
									activity = fragment.getActivity();
								}
							}
							if (activity == null) {
								return;
							}
							if (webAppInfo.getShowMode() == WebAppInfo.ShowMode.INNER) {
								Bundle bundle = new Bundle();
								String identifyUrl = UrlUtils.getIdentifyUrl(url, result);
								bundle.putString("web_url", identifyUrl);
								activity.startActivity(IntentUtils.openWebView(activity, AppWebViewActivity.class, bundle));
							} else {
								try {
									String identifyUrl = UrlUtils.getIdentifyUrl(url, result);
									activity.startActivity(IntentUtils.openLink(identifyUrl));
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onError(JMResult error) {
							Activity activity = activityWeakReference.get();
							if (activity == null) {
								Fragment fragment = fragmentWeakReference.get();
								if (fragment != null && fragment.getActivity() != null) {
									activity = fragment.getActivity();
								}
							}
							if (activity == null) {
								return;
							}
							if (webAppInfo.getShowMode() == WebAppInfo.ShowMode.INNER) {
								Bundle bundle = new Bundle();
								bundle.putString("web_url", url);
								activity.startActivity(IntentUtils.openWebView(activity, AppWebViewActivity.class, bundle));
							} else {
								try {
									activity.startActivity(IntentUtils.openLink(url));
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					if (webAppInfo.getShowMode() == WebAppInfo.ShowMode.INNER) {
						Bundle bundle = new Bundle();
						bundle.putString("web_url", url);
						if (activityWeakReference.get() != null) {
							activityWeakReference.get().startActivity(
									IntentUtils.openWebView(activityWeakReference.get(), AppWebViewActivity.class, bundle)
							);
						} else if (fragmentWeakReference.get() != null && fragmentWeakReference.get().getContext() != null) {
							fragmentWeakReference.get().startActivity(
									IntentUtils.openWebView(fragmentWeakReference.get().getContext(), AppWebViewActivity.class, bundle)
							);
						}
					} else {
						try {
							if (activityWeakReference.get() != null) {
								activityWeakReference.get().startActivity(IntentUtils.openLink(url));
							} else if (fragmentWeakReference.get() != null) {
								fragmentWeakReference.get().startActivity(IntentUtils.openLink(url));
							}
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}

			}

			@Override
			public void onError(JMResult error) {

			}
		});
	}

	@JavascriptInterface
	public void shareTo(Object arg, final CompletionHandler<String> handler) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
	}

	/**
	 * 调用原生图库选择图片
	 */
	@JavascriptInterface
	public void chooseImg(Object arg, final CompletionHandler<String> handler) {
		// Keeps arguments and handler in mMap and mCallBackFunction for proxyActivityResult.
		// actionType "gallery" opens the picker without a permission check. "camera" opens only
		// the camera, and any other value, including the default, offers gallery and camera
		// together; both of these need CAMERA permission first.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		mMap = map;
		mCallBackFunction = handler;
		final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
		final WeakReference<Fragment> fragmentWeakReference = new WeakReference<>(fragment);
		final String type = (map.get("actionType") == null) ? "default" : map.get("actionType");
		if (type.equals("gallery")) {
			Intent pickIntent = openImagePick();
			Intent chooser = Intent.createChooser(pickIntent, "Image Chooser");
			if (activity != null)
				activity.startActivityForResult(chooser, REQUEST_CODE_CHOOSE_IMAGE);
			else {
				fragment.startActivityForResult(chooser, REQUEST_CODE_CHOOSE_IMAGE);
			}
			return;
		}
		// 需要调用相机拍照
		PermissionMediator permissionCollection = null;
		Context contextTemp = null;
		if (activity != null) {
			permissionCollection = PermissionX.init((FragmentActivity) activity);
			contextTemp = activity;
		} else if (fragment.getActivity() != null) {
			permissionCollection = PermissionX.init(fragment);
			contextTemp = fragment.getActivity();
		}
		if (permissionCollection == null || contextTemp == null) {
			Log.e(TAG, "chooseImg() -> permissionCollection is null");
		}
		final Context context = contextTemp;
		// The explain and forward-to-settings callbacks are empty, so no extra rationale screen
		// appears before or after the system permission prompt.
		permissionCollection.permissions(Manifest.permission.CAMERA)
				.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
					@Override
					public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
					}
				})
				.onForwardToSettings(new ForwardToSettingsCallback() {
					@Override
					public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
					}
				})
				.request(new RequestCallback() {
					@Override
					public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
						if (allGranted) {
							if (type.equals("camera")) {
								Intent chooser = Intent.createChooser(openCamera(context), "Image Chooser");
								if (activityWeakReference.get() != null)
									activityWeakReference.get().startActivityForResult(chooser, REQUEST_CODE_CHOOSE_IMAGE);
								else if (fragmentWeakReference.get() != null) {
									fragmentWeakReference.get().startActivityForResult(chooser, REQUEST_CODE_CHOOSE_IMAGE);
								}
							} else {//camera && gallery both
								Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
								pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
								pickIntent.setType("image/*");

								// EXTRA_INITIAL_INTENTS adds the camera capture next to the
								// gallery picker in the same chooser. openCamera also refreshes
								// mPhotoUri for a camera result.
								Intent chooser = Intent.createChooser(openImagePick(), "Image Chooser");
								chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{
										openCamera(context),
								});
								if (activityWeakReference.get() != null) {
									activityWeakReference.get().startActivityForResult(chooser, REQUEST_CODE_CHOOSE_IMAGE);
								} else if (fragmentWeakReference.get() != null) {
									fragmentWeakReference.get().startActivityForResult(chooser, REQUEST_CODE_CHOOSE_IMAGE);
								}
							}
						} else {
							// On denial, the permission dialog appears only when the page is
							// hosted by a fragment. The page gets no reply either way.
							Fragment fragment1 = fragmentWeakReference.get();
							if (fragment1 != null && fragment1.getActivity() != null) {
								GzbDialogUtils.showPermissionsDeniedDialog(
										fragment1.getActivity(),
										fragment1.getActivity().getString(R.string.permission_camera_dialog_content),
										null,
										null
								);
							}
						}
					}
				});

	}

	/**
	 * Chooses the selector version. A missing version or any number other than 2 uses V1, "2" uses
	 * V2, and a non-numeric version throws NumberFormatException.
	 */
	@JavascriptInterface
	public void selectSession(Object arg, final CompletionHandler<String> handler) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		Map<String, String> map = parseArgs(arg);
		if (TextUtils.isEmpty(map.get("version"))) {
			selectSessionV1(arg, handler);
		} else if (Integer.valueOf(map.get("version")) == 2) {
			selectSessionV2(arg, handler);
		} else {
			selectSessionV1(arg, handler);
		}
	}

	/**
	 * Builds the older selector from flat arguments and opens it with request code 11.
	 * proxyActivityResult answers mPickMemberCallback with {"result":"true","session":[...]}.
	 */
	public void selectSessionV1(Object arg, final CompletionHandler<String> handler) {
		Log.d(TAG, "selectSessionV1()");
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}

		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}
		// Boolean.valueOf does not throw, so only "true" (any case) enables multi-select.
		boolean multiple = false;
		try {
			multiple = Boolean.valueOf(map.get("multiple"));
		} catch (Exception e) {
		}
		Activity activityTemp = activity;
		if (fragment != null) {
			activityTemp = fragment.getActivity();
		}
		SelectViewParameter.Builder tempBuilder = SelectViewParameter.Builder.with(activityTemp);
		tempBuilder.withSelectType(multiple ? 1 : 0);

		String title = map.get("title");
		title = TextUtils.isEmpty(title) ? context.getString(R.string.qx_selectcontact) : title;
		tempBuilder.withBaseTitle(title);

		String tenementId = map.get("tenementId");
		//多租戶ID List
		String tenementIdsStr = map.get("tenementIds");
		List<String> tenementIdList = new ArrayList<>();
		if (!TextUtils.isEmpty(tenementIdsStr)) {
			tenementIdList = JSON.parseArray(tenementIdsStr, String.class);
		} else if (!TextUtils.isEmpty(tenementId)) {
			tenementIdList.add(tenementId);
		}

		String limitStr = map.get("limit");
		int max = TextUtils.isEmpty(limitStr) ? Integer.MAX_VALUE : Integer.valueOf(limitStr);
		tempBuilder.withMax(max);

		String tempUnSelectStr = map.get("unselect");
		boolean isUnSelect = TextUtils.isEmpty(tempUnSelectStr) ? true : Boolean.parseBoolean(tempUnSelectStr);

		tempBuilder.withTenementId(tenementId);

		String sessionTypeStr = map.get("sessionType");
		if (!TextUtils.isEmpty(sessionTypeStr)) {
			List<String> sessionTypeList = JSON.parseArray(sessionTypeStr, String.class);
			// The listed session types are enabled only when the list lacks "user" or no tenant
			// ids were given. For example ["chatroom","user"] with a tenementId enables nothing
			// from the list.
			if (!CheckUtils.isEmpty(sessionTypeList)
					&& (!sessionTypeList.contains("user") || CheckUtils.isEmpty(tenementIdList))) {
				tenementIdList.clear();
				for (String sessionType : sessionTypeList) {
					if (sessionType.equals("user")) {
						tempBuilder.isSupportRecentContacts(true);
					} else if (sessionType.equals("chatroom")) {
						tempBuilder.isSupportChatroom(true);
					} else if (sessionType.equals("publicAccount")) {
						tempBuilder.isSupportPublicAccount(true);
					} else if (sessionType.equals("localContact")) {
						tempBuilder.isSupportLocalContact(true);
					} else if (sessionType.equals("visitor")) {
					}
				}
			}
		}

		// A non-empty recentContacts enables recents and sets their maximum. When it is absent, 0
		// is still passed at withSupportRecentContacts below.
		int recentContactsMax = 0;
		String tempRecentContactsStr = map.get("recentContacts");
		if (!TextUtils.isEmpty(tempRecentContactsStr)) {
			recentContactsMax = Integer.valueOf(tempRecentContactsStr);
			tempBuilder.isSupportRecentContacts(true);
		}
		// -1 is passed when searchUserScope is absent, and the same holds for searchContactFilter.
		int searchUserScope = -1;
		String searchUserScopeStr = map.get("searchUserScope");
		if (!TextUtils.isEmpty(searchUserScopeStr)) {
			searchUserScope = Integer.valueOf(searchUserScopeStr);
		}
		tempBuilder.withSearchUserScope(searchUserScope);
		int searchContactFilter = -1;
		String searchContactFilterStr = map.get("searchContactFilter");
		if (!TextUtils.isEmpty(searchContactFilterStr)) {
			searchContactFilter = Integer.valueOf(searchContactFilterStr);
		}
		tempBuilder.withSearchContactFilter(searchContactFilter);

		// Departments are always on in V1, regardless of sessionType.
		tempBuilder.isSupportDepartment(true);
		tempBuilder.withSupportRecentContacts(recentContactsMax);

		// Request code 11 routes the selection to this handler in proxyActivityResult.
		mPickMemberCallback = handler;
		if (fragment != null) {
			SelectUtils.showSelectorWithFragment(fragment, tempBuilder.build(), 11);
		} else {
			SelectUtils.showSelectorWithActiviy(activity, tempBuilder.build(), 11);
		}
	}

	/**
	 * 调用联系人选择器获取联系人
	 */
	public void selectSessionV2(Object arg, final CompletionHandler<String> handler) {
		// Builds the selector from the bit mask contactsSupport, preselected sessions and search
		// options, then opens it with request code 11, the same as V1.
		Log.d(TAG, "selectSessionV2()");
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}

		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}
		Activity activityTemp = activity;
		if (fragment != null) {
			activityTemp = fragment.getActivity();
		}
		SelectViewParameter.Builder tempBuilder = SelectViewParameter.Builder.with(activityTemp);
		boolean multiple = false;
		try {
			multiple = Boolean.valueOf(map.get("multiple"));
		} catch (Exception e) {
		}
		tempBuilder.withSelectType(multiple ? 1 : 0);

		String title = map.get("title");
		title = TextUtils.isEmpty(title) ? context.getString(R.string.qx_selectcontact) : title;
		tempBuilder.withBaseTitle(title);

		int max = Integer.MAX_VALUE;
		String limitStr = map.get("limit");
		if (!TextUtils.isEmpty(limitStr)) {
			max = Integer.valueOf(limitStr);
		}
		tempBuilder.withMax(max);

		// Custom items are passed only when they parse to a non-empty JSON array. Malformed JSON
		// makes parseArray throw.
		String tempCustomSelecTableItemListJsonArray = map.get("items");
		if(!TextUtils.isEmpty(tempCustomSelecTableItemListJsonArray)){
			JSONArray jsonArray = JSONArray.parseArray(tempCustomSelecTableItemListJsonArray);
			if(jsonArray != null && jsonArray.size() > 0){
				tempBuilder.withCustomSelecTableItemList(tempCustomSelecTableItemListJsonArray);
			}
		}

		// contactsSupport 按位标记可选视图：1部门 2最近联系人 4用户组 8群组 0x10自定义分组 0x20多组织 0x40公众号，255为全部
		int contactsSupport = 0;
		String contactsSupportStr = map.get("contactsSupport");
		if (!TextUtils.isEmpty(contactsSupportStr)) {
			contactsSupport = Integer.valueOf(contactsSupportStr);
		}
		Log.d(TAG, "selectSessionV2() -> contactsSupport:" + contactsSupport);
		// 255 enables all seven sources. Other values are tested bit by bit, e.g. 9 (1|8) enables
		// departments and chatrooms only, and 0 enables none.
		if (contactsSupport == 255) {
			tempBuilder.isSupportDepartment(true);
			tempBuilder.isSupportRecentContacts(true);
			tempBuilder.isSupportMultipleNodeOrg(true);
			tempBuilder.isSupportChatroom(true);
			tempBuilder.isSupportPublicAccount(true);
			tempBuilder.isSupportCustomGroup(true);
			tempBuilder.isSupportUserGroup(true);
		} else {
			if ((contactsSupport & 1) != 0) {
				tempBuilder.isSupportDepartment(true);
			}
			if ((contactsSupport & 2) != 0) {
				tempBuilder.isSupportRecentContacts(true);
			}
			if ((contactsSupport & 4) != 0) {
				tempBuilder.isSupportUserGroup(true);
			}
			if ((contactsSupport & 8) != 0) {
				tempBuilder.isSupportChatroom(true);
			}
			if ((contactsSupport & 0x10) != 0) {
				tempBuilder.isSupportCustomGroup(true);
			}
			if ((contactsSupport & 0x20) != 0) {
				tempBuilder.isSupportMultipleNodeOrg(true);
			}
			if ((contactsSupport & 0x40) != 0) {
				tempBuilder.isSupportPublicAccount(true);
			}
		}

		// tenementId applies only when the department bit is set. 255 includes it, since 255 & 1
		// is 1.
		if ((contactsSupport & 1) != 0) {
			String tenementId = map.get("tenementId");
			tempBuilder.withTenementId(tenementId);
		}

		if ((contactsSupport & 2) != 0) {
			int recentContactsMax = 0;
			String tempRecentContactsStr = map.get("recentContacts");
			if (!TextUtils.isEmpty(tempRecentContactsStr)) {
				recentContactsMax = Integer.valueOf(tempRecentContactsStr);
			}
			Log.d(TAG, "selectSessionV2() -> recentcontacts:" + recentContactsMax);
			tempBuilder.withSupportRecentContacts(recentContactsMax);
		}

		// A missing selectUserGroupOnly, or "true", gives group check type 1. Any other value
		// gives 2.
		if ((contactsSupport & 4) != 0) {
			String tempUserGroupOnlyStr = map.get("selectUserGroupOnly");
			if (TextUtils.isEmpty(tempUserGroupOnlyStr)) {
				tempBuilder.withGroupCheckType(1);
			} else {
				boolean isUserGroupOnly = Boolean.valueOf(tempUserGroupOnlyStr);
				if (isUserGroupOnly) {
					tempBuilder.withGroupCheckType(1);
				} else {
					tempBuilder.withGroupCheckType(2);
				}
			}
		}

		// sessions is a JSON array. Only entries marked selected are preselected. Each uses
		// sessionJId when present; otherwise a JID is built from sessionId and sessionType.
		String sessionStr = map.get("sessions");
		if (!TextUtils.isEmpty(sessionStr)) {
			List<GZBSession> sessions = JSONArray.parseArray(sessionStr, GZBSession.class);
			ArrayList<String> canDismissList = new ArrayList<String>();
			ArrayList<String> cannotDissmisPickList = new ArrayList<String>();
			for (GZBSession session : sessions) {
				if (session.isSelected()) {
					String sessionJid = session.getSessionJId();
					if (TextUtils.isEmpty(sessionJid)) {
						String sessionId = session.getSessionId();
						String sessionType = session.getSessionType();
						if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionType)) {
							continue;
						}


						// sessionType to JID type: user 0, chatroom 1, localContact 7,
						// publicAccount 2, visitor 5.
						if (sessionType.equals("user")) {
							sessionJid = JMToolkit.instance().getSystemManager().makeFullJid(sessionId, 0);
						} else if (sessionType.equals("chatroom")) {
							sessionJid = JMToolkit.instance().getSystemManager().makeFullJid(sessionId, 1);
						} else if (sessionType.equals("localContact")) {
							sessionJid = JMToolkit.instance().getSystemManager().makeFullJid(sessionId, 7);
						} else if (sessionType.equals("publicAccount")) {
							sessionJid = JMToolkit.instance().getSystemManager().makeFullJid(sessionId, 2);
						} else if (sessionType.equals("visitor")) {
							sessionJid = JMToolkit.instance().getSystemManager().makeFullJid(sessionId, 5);
						}
					}
					if (session.isDisabled()) {
						cannotDissmisPickList.add(sessionJid);
					} else {
						canDismissList.add(sessionJid);
					}

				}
			}
			// Disabled sessions go in with false and the rest with true, so the two preselected
			// lists differ in that flag.
			tempBuilder.withSelectedJidList(canDismissList, true);
			tempBuilder.withSelectedJidList(cannotDissmisPickList, false);
		}

		boolean searchSupport = true;
		String searchSupportStr = map.get("searchSupport");
		if (!TextUtils.isEmpty(searchSupportStr)) {
			// Only "0" disables search. Any other non-empty value keeps it on.
			searchSupport = searchSupportStr.equals("0") ? false : true;
		}
		tempBuilder.isSupportSearch(searchSupport);
		// Scope and filter are applied only when search is on. When they are absent, the builder
		// keeps its own values.
		if (searchSupport) {
			String searchScopeStr = map.get("searchScope");
			if (!TextUtils.isEmpty(searchScopeStr)) {
				int searchScope = Integer.valueOf(searchScopeStr);
				tempBuilder.withSearchUserScope(searchScope);
			}
			String searchFilterStr = map.get("searchFilter");
			if (!TextUtils.isEmpty(searchFilterStr)) {
				int searchFilter = Integer.valueOf(searchFilterStr);
				tempBuilder.withSearchContactFilter(searchFilter);
			}
		}

		mPickMemberCallback = handler;
		if (fragment != null) {
			SelectUtils.showSelectorWithFragment(fragment, tempBuilder.build(), 11);
		} else {
			SelectUtils.showSelectorWithActiviy(activity, tempBuilder.build(), 11);
		}
	}

	/**
	 * Replies {"result":"true","language":...} on the main thread. The suitable locale is
	 * reformatted with '-', e.g. "zh_CN" becomes "zh-CN", and an empty locale string becomes
	 * "zh-CN".
	 */
	@JavascriptInterface
	public void getLanguage(Object arg, CompletionHandler<String> handler) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}
		final JSONObject response = new JSONObject(true);
		response.put("result", "true");
		String systemLanguage = LanguageUtils.getSuitableLocale(context).toString();
		systemLanguage = TextUtils.isEmpty(systemLanguage) ? "zh-CN" : systemLanguage.replace('_', '-');
		response.put("language", systemLanguage);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.complete(response.toJSONString());
			}
		});
	}

	/**
	 * Needs both id and visible, otherwise error 402. Recognised ids are refresh, share, copyLink
	 * and openWithBrowser; any other id still gets result true. Visibility is true only for the
	 * exact string "true".
	 */
	@JavascriptInterface
	public void setNativeMenuItem(Object arg, CompletionHandler<String> handler) {
		if (apiHandler == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		String id = map.get("id");
		String visible = map.get("visible");
		final JSONObject response = new JSONObject(true);
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(visible)) {
			response.put("result", "false");
			response.put("errCode", "402");
			response.put("errMsg", "参数错误");
			handler.complete(response.toJSONString());
			return;
		}

		if (id.equals("refresh")) {
			apiHandler.showRefreshMenuItem(visible.equals("true"));
		} else if (id.equals("share")) {
			apiHandler.showShareMenuItem(visible.equals("true"));
		} else if (id.equals("copyLink")) {
			apiHandler.showCopyUrlMenuItem(visible.equals("true"));
		} else if (id.equals("openWithBrowser")) {
			apiHandler.showOpenWidthBrowserMenuItem(visible.equals("true"));
		}

		// The menu-count refresh is posted to the main thread, while the visibility setters above
		// run on the calling thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apiHandler != null) {
					apiHandler.onCountOfMenuItemChange();
				}
			}
		});
		response.put("result", "true");
		handler.complete(response.toJSONString());
	}

	/**
	 * 从小应用菜单中删除自定义菜单项
	 */
	@JavascriptInterface
	public void removeMenuItem(Object arg, CompletionHandler<String> handler) {
		// ids is a JSON array of menu ids. Unknown ids are ignored, and a missing or unparsable
		// list replies 402. The menu-count refresh is posted in both cases.
		Map<String, String> map = parseArgs(arg);
		String ids = map.get("ids");
		List<String> idsArray = null;
		if (!TextUtils.isEmpty(ids)) {
			idsArray = JSON.parseObject(ids, new TypeReference<List<String>>() {
			});
		}
		final JSONObject response = new JSONObject(true);
		if (idsArray == null) {
			response.put("result", "false");
			response.put("errCode", "402");
			response.put("errMsg", "参数错误");
			handler.complete(response.toJSONString());
		} else {
			for (String id : idsArray)
				mExtMenuItems.remove(id);
			response.put("result", "true");
			handler.complete(response.toJSONString());
		}

		if (apiHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (apiHandler != null) {
						apiHandler.onCountOfMenuItemChange();
					}
				}
			});
		}
	}

	/**
	 * 向小应用菜单添加自定义菜单项，点击时回调给JS
	 */
	@JavascriptInterface
	public void addMenuItem(Object arg, final CompletionHandler<String> handler) {
		// The handler is not completed now. It is kept inside the ExtMenuItem and completed from
		// onClick each time the user taps the item. Adding an existing id replaces the old entry
		// and its handler.
		Map<String, String> map = parseArgs(arg);
		String id = map.get("id");
		String title = map.get("title");
		final JSONObject response = new JSONObject(true);
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
			response.put("result", "false");
			response.put("errCode", "402");
			response.put("errMsg", "参数错误");
			handler.complete(response.toJSONString());
			return;
		}

		mExtMenuItems.put(id, new ExtMenuItem(id, title, handler));
		if (apiHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (apiHandler != null) {
						apiHandler.onCountOfMenuItemChange();
					}
				}
			});
		}

	}

	/**
	 * Returns the live map rather than a copy, so the host sees later additions and removals.
	 */
	public Map<String, ExtMenuItem> getExtraMenuItems() {
		return mExtMenuItems;
	}

	/**
	 * 全屏显示图片，图片滚动展示
	 */
	@JavascriptInterface
	public void previewImg(Object arg, CompletionHandler<String> handler) {
		// url is a JSON array of image URLs and index is the starting position. An unparsable
		// index falls back to 0, and a missing url list replies 402.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}

		Map<String, String> map = parseArgs(arg);
		int currPos = 0;
		try {
			currPos = Integer.valueOf(map.get("index"));
		} catch (Exception e) {
			Log.w(TAG, "can not conver index:" + e);
		}
		String urls = map.get("url");
		ArrayList<String> serverImagePaths = null;
		if (!TextUtils.isEmpty(urls)) {
			serverImagePaths = JSON.parseObject(urls, new TypeReference<ArrayList<String>>() {
			});
		}
		final JSONObject response = new JSONObject(true);
		if (serverImagePaths == null) {
			response.put("result", "false");
			response.put("errCode", "402");
			response.put("errMsg", "参数错误");
			handler.complete(response.toJSONString());
		} else {
			Context context = null;
			if (activity != null) {
				context = activity;
			} else if (fragment.getContext() != null) {
				context = fragment.getContext();
			}
			if (context == null) {
				return;
			}
			ImageViewerActivity.showUrlImages(context, serverImagePaths, currPos);
			response.put("result", "true");
			handler.complete(response.toJSONString());
		}
	}

	/**
	 * 根据条件开始导航
	 */
	@JavascriptInterface
	public void geoNavigate(Object arg, CompletionHandler<String> handler) {
		// from and to are JSON objects with longitude, latitude and address. A missing object
		// leaves coordinates at 0.0 and the address empty. Any parse error is swallowed, and the
		// handler is never completed.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		Map<String, String> map = parseArgs(arg);

		try {

			double srcLongitude = 0.0f;
			double srcLatitude = 0.0f;
			double destLongitude = 0.0f;
			double destLatitude = 0.0f;

			String srcAddress = "";
			String destAddress = "";

			Map<String, String> src = JSON.parseObject(map.get("from"), new TypeReference<Map<String, String>>() {
			});
			if (src != null) {
				srcLongitude = Double.valueOf(src.get("longitude"));
				srcLatitude = Double.valueOf(src.get("latitude"));
				srcAddress = src.get("address");
			}
			Map<String, String> dest = JSON.parseObject(map.get("to"), new TypeReference<Map<String, String>>() {
			});
			if (dest != null) {
				destLongitude = Double.valueOf(dest.get("longitude"));
				destLatitude = Double.valueOf(dest.get("latitude"));
				destAddress = dest.get("address");
			}
			Activity targetActivity = null;
			if (activity != null) {
				targetActivity = activity;
			} else if (fragment.getActivity() != null) {
				targetActivity = fragment.getActivity();
			}
			if (targetActivity == null) {
				return;
			}
			NavigationUtils.showNavigationSelectorMenu(targetActivity, srcLongitude, srcLatitude, srcAddress, destLongitude, destLatitude, destAddress);
		} catch (Exception ex) {

		}
	}

	/**
	 * Menu entry added by the page. Each instance keeps the JS handler to report taps back.
	 */
	public class ExtMenuItem {

		private String mMenuId;
		private String mMenuTitle;
		private CompletionHandler<String> mCallback;

		public ExtMenuItem(String id, String title, CompletionHandler<String> callback) {
			mMenuId = id;
			mMenuTitle = title;
			mCallback = callback;
		}

		public String getTitle() {
			return mMenuTitle;
		}

		public String getId() {
			return mMenuId;
		}

		/**
		 * Sends {"result":"true"} to the page on every tap, as long as a callback was stored.
		 */
		public void onClick() {
			if (mCallback != null) {
				JSONObject data = new JSONObject(true);
				data.put("result", "true");
				mCallback.complete(data.toJSONString());
			}
		}
	}


	/**
	 * Prefers the activity, falling back to the fragment's activity. apiHandler is dereferenced
	 * directly, so callers must run while attached.
	 */
	private Activity getActivity() {
		Activity activity = apiHandler.activity();
		if (activity == null) {
			Fragment fragment = apiHandler.fragment();
			if (fragment != null) {
				activity = fragment.getActivity();
			}
		}
		return activity;
	}

	/**
	 * Closes the shared progress dialog on the main thread, then shows the cannot-open toast when
	 * a host activity exists.
	 */
	private void onDownloadFailed() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
			}
		});
		Activity activity = getActivity();
		if (activity != null) {
			GzbToastUtils.show(activity, activity.getResources().getString(R.string.cannot_open_link), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Closes the dialog, then picks a viewer by MIME type: "video/mp4" opens VideoViewerActivity,
	 * audio types open PlayerActivity, and anything else goes to FileManageUtils.openFileByType.
	 * Any exception shows a cannot-find-app toast.
	 */
	private void onDownloadSuccessful(File targetFile) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
			}
		});
		Activity activity = getActivity();
		if (activity != null) {
			try {
				String type = FileManageUtils.getMIMEType(targetFile);
				if (TextUtils.equals(type, "video/mp4")) {
					VideoViewerActivity.startActivity(getActivity(), targetFile.getAbsolutePath(), "", "", "", "", false, true);
				} else if (FileManageUtils.isAudioFileType(type)) {
					PlayerActivity.startActivity(getActivity(), targetFile.getName(), targetFile.getAbsolutePath(), "");
				} else {
					FileManageUtils.openFileByType(getActivity(), targetFile);
				}
			} catch (Exception e) {
				GzbToastUtils.show(activity, activity.getResources().getString(R.string.cannot_find_open), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Posted to the main thread because progress comes from download and event callbacks. It only
	 * updates an existing dialog.
	 */
	private void onUpdateProgress(final int progress) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && getActivity() != null) {
					String message = String.format(getActivity().getResources().getString(R.string.downloading_file), String.valueOf(progress));
					mDialog.setMessage(message);
				}
			}
		});
	}

	/**
	 * Creates a non-cancelable spinner showing 0 progress. Nothing happens when a dialog already
	 * exists or no activity is available. The dismiss listener resets mDialog, so later calls can
	 * create a new one.
	 */
	private void showProgressDialog() {
		if (mDialog == null && getActivity() != null) {
			String message = String.format(getActivity().getResources().getString(R.string.downloading_file), String.valueOf(0));
			mDialog = new ProgressDialog(getActivity());
			mDialog.setTitle(getActivity().getResources().getString(R.string.tip));
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(message);
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Clearing downloadingFileMessageId stops later progress events from updating anything.
	 * dismiss can throw IllegalArgumentException when the window is already detached, which is
	 * caught.
	 */
	private void closeProgressDialog() {
		downloadingFileMessageId = null;
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开消息中的文件，本地不存在时先下载
	 */
	@JavascriptInterface
	public void openMessageFile(Object arg, CompletionHandler<String> handler) {
		// Requires messageId, fileName and fileUrl, otherwise it replies with a JSON-RPC error.
		// Valid calls open the file directly, download it through the message manager, or fall
		// back to a URL download. They never complete the handler.
		Map<String, String> map = parseArgs(arg);
		final String messageId = map.get("messageId");
		final String fileName = map.get("fileName");
		final String fileUrl = map.get("fileUrl");
		if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileUrl)) {
			JSONObject response = new JSONObject(true);
			response.put("jsonrpc", "2.0");
			Map<String, String> error = new HashMap<String, String>();
			error.put("code", "402");
			error.put("message", "参数错误");
			response.put("error", error);
			handler.complete(response.toJSONString());
			return;
		}
		JMToolkit.instance().getMessageManager().getMessageById(messageId, new IJMCallback<BaseMessage, JMResult>() {
			@Override
			public void onSuccess(BaseMessage message) {
				// A message that is not a FileMessage, or a failed lookup, falls back to
				// downloading fileUrl into a folder keyed by messageId.
				if (!(message instanceof FileMessage)) {
					downloadFileAndOpen(messageId, fileName, fileUrl);
					return;
				}
				FileMessage fileMessage = (FileMessage) message;
				File file = new File(fileMessage.getPath());
				if (file.exists()) {
					if (getActivity() != null) {
						String type = FileManageUtils.getMIMEType(file);
						if (TextUtils.equals(type, "video/mp4")) {
							VideoViewerActivity.startActivity(getActivity(), file.getAbsolutePath(), "", "", "", "", false, true);
						} else if (FileManageUtils.isAudioFileType(type)) {
							PlayerActivity.startActivity(getActivity(), file.getName(), file.getAbsolutePath(), "");
						} else {
							FileManageUtils.openFileByType(getActivity(), file);
						}
					}
				} else {
					// 目标文件已存在时按序号重命名
					File newFile = new File(AppDirectory.getFileDirectory(), new File(fileMessage.getName()).getName());
					// Keeps asking FileUtils.renameIncrementFilename for a new name until none
					// exists, so an earlier download with the same name is never overwritten.
					while (newFile.exists()) {
						newFile = new File(newFile.getParent(), FileUtils.renameIncrementFilename(newFile.getName()));
					}
					final File finalFile = newFile;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showProgressDialog();
						}
					});
					// Set before the download starts so progress events for this message id update
					// the dialog.
					downloadingFileMessageId = message.getId();
					JMToolkit.instance().getMessageManager().downloadMessageFile(message.getId(), fileMessage.getFileId(), newFile.getAbsolutePath(), new IJMCallback<Void, JMResult>() {
						@Override
						public void onSuccess(Void result) {
							onDownloadSuccessful(finalFile);
						}

						@Override
						public void onError(JMResult error) {
							onDownloadFailed();
						}
					});
				}
			}

			@Override
			public void onError(JMResult error) {
				downloadFileAndOpen(messageId, fileName, fileUrl);
			}
		});
	}

	/**
	 * Uses AppDirectory/MD5(messageId)/name. An existing non-empty file opens immediately without
	 * downloading. A failed mkdirs returns silently.
	 */
	private void downloadFileAndOpen(String messageId, String fileName, String url) {
		File directory = new File(AppDirectory.getFileDirectory(), MD5.hex(messageId));
		if (!directory.exists()) {
			boolean mkdirs = directory.mkdirs();
			if (!mkdirs) {
				return;
			}
		}
		// Only the last path component of fileName is kept, e.g. "a/b/report.pdf" becomes
		// "report.pdf", so the file stays inside the message folder.
		File targetFile = new File(directory, new File(fileName).getName());
		if (targetFile.exists() && targetFile.length() > 0L) {
			if (getActivity() != null) {
				String type = FileManageUtils.getMIMEType(targetFile);
				if (TextUtils.equals(type, "video/mp4")) {
					VideoViewerActivity.startActivity(getActivity(), targetFile.getAbsolutePath(), "", "", "", "", false, true);
				} else if (FileManageUtils.isAudioFileType(type)) {
					PlayerActivity.startActivity(getActivity(), targetFile.getName(), targetFile.getAbsolutePath(), "");
				} else {
					FileManageUtils.openFileByType(getActivity(), targetFile);
				}
			}
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressDialog();
			}
		});
		OkHttpUtils.downloadFile(url, targetFile.getAbsolutePath(), new ITransferListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress) {
				onUpdateProgress(progress);
			}

			@Override
			public void onSuccess(Response response, File target) {
				onDownloadSuccessful(target);
			}

			@Override
			public void onFailed(Exception e) {
				onDownloadFailed();
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpdateMessageFileProgressEvent event) {
		if (event != null && !TextUtils.isEmpty(event.getId()) && TextUtils.equals(downloadingFileMessageId, event.getId())) {
			// Progress in percent, e.g. now 512 of total 2048 gives 25. With total 0 the float
			// division gives Infinity or NaN, and the cast then yields Integer.MAX_VALUE or 0.
			float percent = (float) event.getNow() / event.getTotal() * 100.0f;
			onUpdateProgress((int) percent);
		}
	}

	/**
	 * JSON-RPC 形式的扩展接口，按 method 分发
	 */
	@JavascriptInterface
	public void rpc(Object arg, final CompletionHandler<String> handler) {
		// JSON-RPC style entry point: method selects a branch, params carries its arguments, and
		// replies carry jsonrpc "2.0" plus the caller's id. A method matching no branch gets no
		// reply. Some branches, such as ui.hideTitle, gsm.makeCall and ui.minimize on success,
		// also reply nothing.
		Activity activity = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			if (activity == null && apiHandler.fragment() != null) {
				activity = apiHandler.fragment().getActivity();
			}
		}
		if (activity == null) {
			return;
		}
		final Activity finalActivity = activity;
		Map<String, String> map = parseArgs(arg);
		String id = map.get("id");
		final String method = map.get("method");
		// params arrives as JSON text and parses into a string map. When it is absent, the map is
		// replaced by an empty one below, after success has been read.
		Map<String, String> params = JSON.parseObject(map.get("params"), new TypeReference<Map<String, String>>() {
		});
		boolean isSuccess = false;
		if (params != null && params.containsKey("success")) {
			isSuccess = Boolean.parseBoolean(params.get("success"));
		}
		final JSONObject response = new JSONObject(true);
		response.put("jsonrpc", "2.0");
		if (id != null) {
			response.put("id", id);
		}
		if (params == null) {
			params = new HashMap<>();
		}
		Log.i(TAG, "rpc method:" + method);
		// A missing or empty method replies 402.
		if (TextUtils.isEmpty(method)) {
			Map<String, String> error = new HashMap<String, String>();
			error.put("code", "402");
			error.put("message", "参数错误");
			response.put("error", error);
			handler.complete(response.toJSONString());
		} else if ("video.upload".equals(method)) {
			// Both bounds are required. When either is missing the branch ends without calling the
			// handler.
			if (params.containsKey("maxLength") && params.containsKey("minLength")) {
				try {
					float maxLength = Float.valueOf(params.get("maxLength"));
					float minLength = Float.valueOf(params.get("minLength"));
					// Accepted only when 3 <= minLength <= maxLength <= 900. For example min 5.4
					// and max 60.6 pass and are rounded to 5 and 61. min 2 or max 1000 reply 400.
					if (minLength > maxLength || minLength < 3.0f || maxLength > 900.0f) {
						Map<String, String> error = new HashMap<String, String>();
						error.put("code", "400");
						error.put("message", "parameter error");
						response.put("error", error);
						handler.complete(response.toJSONString());
						return;
					}
					recordVideo(handler, id, Math.round(maxLength), Math.round(minLength));
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "jsApi take record video convert maxLength or minLength to int value failed");
					Map<String, String> error = new HashMap<String, String>();
					error.put("code", "400");
					error.put("message", "parameter error");
					response.put("error", error);
					handler.complete(response.toJSONString());
				}
			}
		} else if ("notification.deviceBind".equals(method)) {
			// On success the host activity returns RESULT_OK with the client_bind value taken from
			// its own web_bundle extra, then finishes. On failure it just finishes.
			if (isSuccess) {
				response.put("result", "true");
				handler.complete(response.toJSONString());
				Intent intent = new Intent(activity, LoginPasswordActivity.class);
				String userId = activity.getIntent().getBundleExtra("web_bundle").getString("client_bind", "");
				intent.putExtra("client_bind", userId);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				activity.finish();
			}
		} else if ("notification.mobileBind".equals(method)) {
			// Success closes the page, while failure logs out through goBackToLogin.
			if (isSuccess) {
				activity.finish();
			} else {
				goBackToLogin(activity);
			}
		} else if ("gsm.makeCall".equals(method)) {
			final String number = params.get("number");
			// Dials on the main thread only for a non-empty number, and sends no reply either way.
			if (!TextUtils.isEmpty(number)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						CallUtils.gsmCall(finalActivity, number);
					}
				});
			}
		} else if ("notification.openYjhs".equals(method)) {
			String url = params.get("url");
			String trunkNumber = params.get("trunkNumber");
			// Without a trunk number the call screen opens in control mode with a null number.
			// Otherwise it dials the trunk number. The url is passed in both cases.
			if (TextUtils.isEmpty(trunkNumber)) {
				YJHSCallActivity.startActivityForCallControl(activity, null, url);
			} else {
				YJHSCallActivity.startActivityForCall(activity, trunkNumber, url);
			}
		} else if ("sso.getIdentifyGrant".equals(method)) {
			// Replies on the UI thread with corp info, account and user identity encrypted by
			// AesBase64Cipher. The key comes from createUqiKey and is Base64-encoded into
			// encodingAesKey. Missing corp info or an AesException ends without a reply.
			JMToolkit.instance().getPrivacyManager().queryOauthUserIdentify(new IJMCallback<String, JMResult>() {
				@Override
				public void onSuccess(final String result) {
					finalActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String json = LocalConfigs.getCorpInfo(finalActivity);
							GetDomainResponse domainInfo = null;
							if (!TextUtils.isEmpty(json)) {
								try {
									domainInfo = JSON.parseObject(json, GetDomainResponse.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (domainInfo == null) {
								return;
							}
							JSONObject jsonResult = new JSONObject();
							jsonResult.put("corpCode", domainInfo.getCorpCode());
							jsonResult.put("corpName", domainInfo.getCorpName());
							// Addresses are built as "ip:port" from the stored domain info.
							jsonResult.put("serverAddrInner", domainInfo.getInnerIp() + ":" + domainInfo.getInnerPort());
							jsonResult.put("serverAddrOuter", domainInfo.getOuterIp() + ":" + domainInfo.getOuterPort());
							jsonResult.put("account", LocalConfigs.getUserAccount(finalActivity));
							jsonResult.put("userIdentify", result);
							String aesKey = createUqiKey();
							String aesKeyBase64 = Base64.encodeBytes(aesKey.getBytes());
							try {
								String encryptText = AesBase64Cipher.encrypt(jsonResult.toJSONString(), aesKeyBase64);
								JSONObject encodeObject = new JSONObject();
								JSONObject dataObject = new JSONObject();
								dataObject.put("encrypt", encryptText);
								encodeObject.put("encodingAesKey", aesKeyBase64);
								encodeObject.put("data", dataObject);
								response.put("result", encodeObject);
								handler.complete(response.toJSONString());
							} catch (AesException e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void onError(JMResult error) {
					finalActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject jsonError = new JSONObject();
							jsonError.put("code", "615");
							// A failed identity lookup replies error code 615 with the localized
							// message.
							jsonError.put("message", finalActivity.getResources().getString(R.string.qx_passwordoraccounterror));
							response.put("error", jsonError);
							handler.complete(response.toJSONString());
						}
					});
				}
			});
		} else if ("ui.hideTitle".equals(method)) {
			if (apiHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (apiHandler != null) {
							apiHandler.hideTitle();
						}
					}
				});
			}
		} else if ("ui.setMinimizeButtonVisible".equals(method)) {
			if (apiHandler != null) {
				final String visible = params.get("visible");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (apiHandler != null) {
							// equalsIgnoreCase means "TRUE" also shows the button. A missing value
							// hides it.
							if ("true".equalsIgnoreCase(visible)) {
								apiHandler.setMinimizeButtonVisible(View.VISIBLE);
							} else {
								apiHandler.setMinimizeButtonVisible(View.GONE);
							}
						}
					}
				});
			}
		} else if ("ui.setCloseButtonVisible".equals(method)) {
			if (apiHandler != null) {
				final String visible = params.get("visible");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (apiHandler != null) {
							if ("true".equalsIgnoreCase(visible)) {
								apiHandler.setCloseButtonVisible(View.VISIBLE);
							} else {
								apiHandler.setCloseButtonVisible(View.GONE);
							}
						}
					}
				});
			}
		} else if ("ui.minimize".equals(method)) {
			final String url = params.get("url");
			// Only a missing url is rejected with 402. On success minimize is posted with no
			// reply.
			if (url == null) {
				Map<String, String> error = new HashMap<String, String>();
				error.put("code", "402");
				error.put("message", "参数错误");
				response.put("error", error);
				handler.complete(response.toJSONString());
				return;
			}
			if (apiHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (apiHandler != null) {
							apiHandler.minimize(url);
						}
					}
				});
			}
		} else if ("video.play".equals(method)) {
			String url = params.get("url");
			if (url == null) {
				Map<String, String> error = new HashMap<String, String>();
				error.put("code", "405");
				error.put("message", "参数错误");
				response.put("error", error);
				handler.complete(response.toJSONString());
				return;
			}
			// Takes the watermark text and switch from WaterMarkConfig. The player opens only on
			// Lollipop or later, but result true is sent on every release.
			CharSequence waterMarkString = WaterMarkConfig.getContent();
			boolean switcher = WaterMarkConfig.getSwitcher();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				KDVideoPlayerActivity.startActivity(activity, url, false, switcher, waterMarkString.toString());
			}
			response.put("result", "true");
			handler.complete(response.toJSONString());
		} else if ("vam.video.play".equals(method)) {
			String url = params.get("url");
			String minButtonVisible = params.get("showMinButton");
			String closeButtonVisible = params.get("showCloseButton");
			String recordButtonVisible = params.get("showRecordButton");
			// Each button defaults to visible. A non-empty value other than "true" (any case)
			// hides it.
			boolean showMinButton = true;
			boolean showCloseButton = true;
			boolean showRecordButton = true;
			if (!TextUtils.isEmpty(minButtonVisible)) {
				showMinButton = "true".equalsIgnoreCase(minButtonVisible);
			}
			if (!TextUtils.isEmpty(closeButtonVisible)) {
				showCloseButton = "true".equalsIgnoreCase(closeButtonVisible);
			}
			if (!TextUtils.isEmpty(recordButtonVisible)) {
				showRecordButton = "true".equalsIgnoreCase(recordButtonVisible);
			}
			if (url == null) {
				Map<String, String> error = new HashMap<String, String>();
				error.put("code", "405");
				error.put("message", "参数错误");
				response.put("error", error);
				handler.complete(response.toJSONString());
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				VamVideoPlayerActivity.showVideo(activity, url, showCloseButton, showMinButton, showRecordButton);
			}
			response.put("result", "true");
			handler.complete(response.toJSONString());
		} else if ("conference.create".equals(method)) {
			// The reply goes out before the meeting screen opens.
			response.put("result", "true");
			handler.complete(response.toJSONString());
			SelectUtils.showCreateMeeting(activity, null);
		} else if ("wx.share".equals(method)) {
			String type = params.get("type");
			String content = params.get("content");
			// type and content are required (405 otherwise). Only type "text" is shared, and no
			// success reply is sent.
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
				Map<String, String> error = new HashMap<String, String>();
				error.put("code", "405");
				error.put("message", "参数错误");
				response.put("error", error);
				handler.complete(response.toJSONString());
				return;
			}
			ShareMsgUtils.PlatformAppsSharer sharer = new ShareMsgUtils.PlatformAppsSharer(activity);
			if (TextUtils.equals(type, "text")) {
				sharer.shareTextToOtherApps(content);
			}
		} else if ("image.share".equals(method) || "image.save".equals(method)) {
			String url = params.get("imageUrl");
			String name = params.get("imageName");
			// A name without a dot gets ".jpg", e.g. "photo" becomes "photo.jpg", while "a.png" is
			// kept.
			if (!TextUtils.isEmpty(name) && !name.contains(".")) {
				name = name + ".jpg";
			}
			Log.i(TAG, "calling image.share, url:" + url + ", name:" + name);
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
				Map<String, String> error = new HashMap<String, String>();
				error.put("code", "406");
				error.put("message", "参数错误");
				response.put("error", error);
				handler.complete(response.toJSONString());
				return;
			}
			// Only the last path component of the name is used, so the image always lands in the
			// image directory.
			File image = new File(AppDirectory.getImageDirectory(), new File(name).getName());
			OkHttpUtils.downloadFile(url, image.getAbsolutePath(), new ITransferListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onSuccess(Response httpResponse, final File target) {
					finalActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Replies result true first, then either shares the downloaded image
							// or adds it to the gallery with a toast, depending on method.
							Log.i(TAG, "image.share download image success");
							response.put("result", "true");
							handler.complete(response.toJSONString());
							if ("image.share".equals(method)) {
								ShareMsgUtils.PlatformAppsSharer sharer = new ShareMsgUtils.PlatformAppsSharer(finalActivity);
								sharer.shareImageToOtherApps(target.getAbsolutePath());
							} else if ("image.save".equals(method)) {
								FileUtils.addFileToGallery(finalActivity, target);
								GzbToastUtils.show(finalActivity, finalActivity.getResources().getString(R.string.replenish_save_success), Toast.LENGTH_LONG);
							}
						}
					});
				}

				@Override
				public void onFailed(final Exception e) {
					finalActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e(TAG, "image.share download image failed:" + String.valueOf(e));
							Map<String, String> error = new HashMap<String, String>();
							error.put("code", "406");
							error.put("message", "分享失败");
							response.put("error", error);
							handler.complete(response.toJSONString());
						}
					});
				}
			});
		} else if ("sapp.getUserIdentify".equals(method)) {
			Log.d(TAG, "sapp.getUserIdentify())");
			JMToolkit.instance().getPrivacyManager().getUserIdentify(new IJMCallback<String, JMResult>() {
				@Override
				public void onSuccess(String result) {
					Log.d(TAG, "sapp.getUserIdentify() success");
					// An empty identity is reported as error 405. A failed lookup passes the
					// JMResult code and message through.
					if (TextUtils.isEmpty(result)) {
						Map<String, String> error = new HashMap<String, String>();
						error.put("code", "405");
						error.put("message", "参数错误");
						response.put("error", error);
					} else {
						Map<String, String> resultMap = new HashMap<String, String>();
						resultMap.put("identify", result);
						response.put("result", resultMap);
					}
					handler.complete(response.toJSONString());
				}

				@Override
				public void onError(JMResult error) {
					Log.d(TAG, "sapp.getUserIdentify() error:  error:" + error.toJSONString());
					Map<String, String> errorMap = new HashMap<String, String>();
					errorMap.put("code", "" + error.getCode().getValue());
					errorMap.put("message", error.getMessage());
					response.put("error", errorMap);
					handler.complete(response.toJSONString());
					Log.d(TAG, "sapp.getUserIdentify() response:" + response.toJSONString());
				}
			});
		} else if ("sapp.getLang".equals(method)) {
			Context context = null;
			// apiHandler was non-null on entry, otherwise the method would have returned. The
			// result is the locale string alone, e.g. "en-US".
			if (apiHandler.activity() != null) {
				context = apiHandler.activity();
			} else if (apiHandler.fragment() != null) {
				context = apiHandler.fragment().getActivity();
			}
			if (context == null) {
				Log.d(TAG, "sapp.getLang : context is null");
				return;
			}
			String localeStr = LanguageUtils.getSuitableLocale(context).toString();
			localeStr = TextUtils.isEmpty(localeStr) ? "zh-CN" : localeStr.replace('_', '-');
			response.put("result", localeStr);
			Log.d(TAG, "sapp.getLang() response:" + response.toJSONString());
			handler.complete(response.toJSONString());
		} else if ("sapp.getTheme".equals(method)) {
			Context context = null;
			if (apiHandler.activity() != null) {
				context = apiHandler.activity();
			} else if (apiHandler.fragment() != null) {
				context = apiHandler.fragment().getActivity();
			}
			if (context == null) {
				Log.d(TAG, "sapp.getTheme : context is null");
				return;
			}
			// Replies with the skin name stored in LocalConfigs.
			String skinName = LocalConfigs.getSkin(context);
			response.put("result", skinName);
			Log.d(TAG, "sapp.getTheme() response:" + response.toJSONString());
			handler.complete(response.toJSONString());
		} else if ("notification.logout".equals(method)) {
			// The reply is sent before logout starts.
			response.put("result", "true");
			handler.complete(response.toJSONString());
			BackgroundPresenter.instance().doLogout();
		} else if ("waterMark.setConfig".equals(method)) {
			// The watermark shows only when the platform has it enabled and enable is true,
			// otherwise it is hidden. Asking to enable it while the platform is off hides it and
			// replies 400. A missing enable key also replies 400.
			if (params.containsKey("enable")) {
				try {
					final boolean enable = Boolean.valueOf(params.get("enable"));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (finalActivity instanceof GzbBaseActivity) {
								if (WaterMarkUtil.isWaterMark() && enable) {
									((GzbBaseActivity) finalActivity).showWaterMark();
								} else {
									((GzbBaseActivity) finalActivity).hideWaterMark();
								}
							}
						}
					});
					if (enable && !WaterMarkUtil.isWaterMark()) {
						Log.d(TAG, "waterMark.setConfig failed, the platform waterMark not enabled");
						Map<String, String> error = new HashMap<String, String>();
						error.put("code", "400");
						error.put("message", "the platform waterMark not enabled");
						response.put("error", error);
						handler.complete(response.toJSONString());
					} else {
						response.put("result", "true");
						handler.complete(response.toJSONString());
					}
					return;
				} catch (Exception e) {
					Log.e(TAG, "waterMark.setConfig failed", e);
				}
			}
			Map<String, String> error = new HashMap<String, String>();
			error.put("code", "400");
			error.put("message", "parameter error");
			response.put("error", error);
			handler.complete(response.toJSONString());
		} else if (TextUtils.equals("ui.setOrientation", method)) {
			// orientation 0 and 1 are accepted. Other numbers or non-numeric text reply 400. A
			// missing or empty value falls through to the final bare reply, like a success.
			if (params.containsKey("orientation")) {
				String orientationStr = params.get("orientation");
				if (!TextUtils.isEmpty(orientationStr)) {
					try {
						int orientation = Integer.valueOf(orientationStr);
						if (orientation == 0) {
							// 横屏
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else if (orientation == 1) {
							// 竖屏
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							Log.d(TAG, "ui.setOrientation failed cause by params orientation is not legal (but 0 or 1)");
							Map<String, String> error = new HashMap<String, String>();
							error.put("code", "400");
							error.put("message", "ui.setOrientation failed cause by params orientation is not legal (but 0 or 1)");
							response.put("error", error);
							handler.complete(response.toJSONString());
							return;
						}
					} catch (Exception e) {
						Log.d(TAG, "ui.setOrientation failed cause by " + e.getMessage());
						Map<String, String> error = new HashMap<String, String>();
						error.put("code", "400");
						error.put("message", "ui.setOrientation failed cause by " + e.getMessage());
						response.put("error", error);
						handler.complete(response.toJSONString());
						return;
					}
				}
			}
			// Success reply for setOrientation, carrying only jsonrpc and id.
			handler.complete(response.toJSONString());
		}
	}

	/**
	 * Set by selectSessionV1 and selectSessionV2. It is completed for request code 11, and for
	 * request code 12 when mCallBackFunction is null.
	 */
	private CompletionHandler<String> mPickMemberCallback;

	// goback事件调用
	public boolean proxyWebBack() {
		// Sends {"result":"true","buttonId":"goback"} to the handler registered by setBar and
		// returns true. It returns false when no goback handler exists.
		if (mCustomButtons != null && mCustomButtons.containsKey("goback")) {
			JSONObject data = new JSONObject(true);
			data.put("result", "true");
			data.put("buttonId", "goback");
			mCustomButtons.get("goback").complete(data.toJSONString());
			return true;
		}
		return false;
	}

	// goclose执行调用
	public boolean proxyWebClose() {
		// Same as proxyWebBack for the close button, with buttonId "close".
		if (mCustomButtons != null && mCustomButtons.containsKey("close")) {
			JSONObject data = new JSONObject(true);
			data.put("result", "true");
			data.put("buttonId", "close");
			mCustomButtons.get("close").complete(data.toJSONString());
			return true;
		}
		return false;
	}

	/**
	 * Routes each activity result by request code to the handler its launching method stored. The
	 * host must call it from its own onActivityResult for any of those replies to happen.
	 */
	public void proxyActivityResult(int requestCode, int resultCode, Intent intent) {
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		Context context = null;
		if (activity != null) {
			context = activity;
		} else if (fragment.getContext() != null) {
			context = fragment.getContext();
		}
		if (context == null) {
			return;
		}
		// A gallery pick returns its Uri in the data. A camera capture started with EXTRA_OUTPUT
		// usually returns no data, so mPhotoUri is used. A non-OK result replies 704.
		if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null && intent.getData() != null) {
					Uri selectedImage = intent.getData();
					onUserChooseImage(selectedImage);
				} else if (mPhotoUri != null) {
					onUserChooseImage(mPhotoUri);
				}
			} else {
				onTranslatePicToJsError("704", context.getString(R.string.replenish_user_deselect), "png", mMap, mCallBackFunction);
			}
		} else if (requestCode == 7) {
			if (SelectUtils.getSelectResult() != null && !SelectUtils.getSelectResult().isEmpty()
					&& SelectUtils.getSelectResult().get(0) != null) {
				selectUsersObservable(SelectUtils.getSelectResult().get(0))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<JSONArray>() {
							@Override
							public void onSubscribe(Disposable d) {
							}

							@Override
							public void onNext(JSONArray objects) {
								String data = objects.toString();
								mCallBackFunction.complete(data);
							}

							@Override
							public void onError(Throwable e) {
							}

							@Override
							public void onComplete() {
								SelectUtils.clearSelectResult();
							}
						});
			}
		} else if (requestCode == 12) {
			// Every select result becomes an {id, name, avatar} entry. The reply goes to
			// mCallBackFunction when set, otherwise to mPickMemberCallback. Non-OK results send
			// nothing.
			if (resultCode == Activity.RESULT_OK) {
				List<SelectResult> selectResultList = SelectUtils.getSelectResult();
				SelectResult[] selectResults = new SelectResult[selectResultList.size()];
				selectResultList.toArray(selectResults);
				selectUsersObservable(selectResults)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<JSONArray>() {
							@Override
							public void onSubscribe(Disposable d) {
							}

							@Override
							public void onNext(JSONArray objects) {
								String data = objects.toString();
								if (mCallBackFunction != null) {
									mCallBackFunction.complete(data);
								} else if (mPickMemberCallback != null) {
									mPickMemberCallback.complete(data);
								}
								SelectUtils.clearSelectResult();
							}

							@Override
							public void onError(Throwable e) {
								SelectUtils.clearSelectResult();
							}

							@Override
							public void onComplete() {
								SelectUtils.clearSelectResult();
							}
						});
			}
		} else if (requestCode == OBTAIN_SCAN_QR_CODE && intent != null) {
			final JSONObject response = new JSONObject(true);
			response.put("content", intent.getStringExtra("SCANNED_TEXT"));
			mCallBackFunction.complete(response.toJSONString());
		} else if (requestCode == VIDEO_WITH_DATA) {
			// A recorded video is described by a VideoParcel and uploaded. The outcome arrives
			// later as a VideoParcel event handled by onEvent. A non-OK result with a reason
			// replies error 403 with that reason.
			if (intent != null) {
				if (resultCode == Activity.RESULT_OK) {
					String videoPath = intent.getStringExtra("video_path");
					if (!TextUtils.isEmpty(videoPath)) {
						String thumbnailPath = intent.getStringExtra("thumbnail_path");
						int videoDuration = intent.getIntExtra("video_duration", 0);
						int thumbnailWidth = intent.getIntExtra("thumbnail_width", 0);
						int thumbnailHeight = intent.getIntExtra("thumbnail_heigth", 0);
						VideoParcel videoParcel = new VideoParcel();
						File videoFile = new File(videoPath);
						File thumbnailFile = new File(thumbnailPath);
						videoParcel.setjId(JMToolkit.instance().getSystemManager().getMyJid());
						videoParcel.setVideoPath(videoPath);
						videoParcel.setVideoName(videoFile.getName());
						videoParcel.setVideoSize(videoFile.length());
						videoParcel.setVideoLength(videoDuration);
						videoParcel.setThumbnailPath(thumbnailPath);
						videoParcel.setThumbnailName(thumbnailFile.getName());
						videoParcel.setThumbnailSize(thumbnailFile.length());
						videoParcel.setThumbnailWidth(thumbnailWidth);
						videoParcel.setThumbnailHeight(thumbnailHeight);
						UploadVideoUtils.upload(videoParcel);
					}
				} else {
					if (uploadVideoCallBack != null && !TextUtils.isEmpty(recordActionId)) {
						String reason = intent.getStringExtra("reason");
						if (!TextUtils.isEmpty(reason)) {
							JSONObject response = new JSONObject(true);
							response.put("jsonrpc", "2.0");
							if (!TextUtils.isEmpty(recordActionId)) {
								response.put("id", recordActionId);
							}
							Map<String, String> error = new HashMap<String, String>();
							error.put("code", String.valueOf(403));
							error.put("message", reason);
							response.put("error", error);
							uploadVideoCallBack.complete(response.toJSONString());
						}
					}
				}
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			// Lollipop and later deliver an array to mUploadMessages. A cancel delivers null. A
			// picked Uri is converted to a file Uri when UriUtils finds a real path, otherwise it
			// is passed as-is. With no data the camera Uri is used.
			if (AndroidVersion.isLollipopOrHigher()) {
				if (mUploadMessages == null) {
					return;
				}
				if (resultCode == Activity.RESULT_CANCELED) {
					mUploadMessages.onReceiveValue(null);
					mUploadMessages = null;
					return;
				}
				Uri[] results = null;
				try {
					if (intent != null && intent.getDataString() != null) {
						String uriRealPath = UriUtils.getUriRealPath(context, Uri.parse(intent.getDataString()));
						if (TextUtils.isEmpty(uriRealPath)) {
							results = new Uri[]{Uri.parse(intent.getDataString())};
						} else {
							results = new Uri[]{Uri.fromFile(new File(uriRealPath))};
						}
					} else if (mPhotoUri != null) {
						results = new Uri[]{mPhotoUri};
					}
				} catch (Exception e) {
				}
				if (results != null && results.length > 0) {
					try {
						// A picked image whose size from getBitmapSize exceeds 8 MiB (8,388,608)
						// is re-saved as JPEG at quality 80 in the temp folder, and that file is
						// delivered instead. Errors keep the original Uri.
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), results[0]);
						long size = BitmapUtils.getBitmapSize(bitmap);
						//超过8M 压缩处理
						if (size > 1024 * 1024 * 8) {
							String photoFileName = BitmapUtils.getPhotoFileName();
							File targetFile = BitmapUtils.saveBitmapToFile(bitmap, 80, Bitmap.CompressFormat.JPEG, AppDirectory.getTempDirectory().getAbsolutePath(), photoFileName);
							results = new Uri[]{Uri.fromFile(targetFile)};
						}
					} catch (Exception e) {

					}
				}
				mUploadMessages.onReceiveValue(results);
				// Cleared after delivery so each WebView chooser callback receives exactly one
				// value.
				mUploadMessages = null;
			} else {
				if (mUploadMessage == null) {
					return;
				}
				if (resultCode == Activity.RESULT_CANCELED) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					return;
				}
				// Before Lollipop the picked Uri is converted to a real file path. Without data
				// the camera Uri is sent, if there is one.
				Uri result = intent == null ? null : intent.getData();
				if (result != null) {
					String filepath = BitmapUtils.getRealPath(context, intent.getData());
					mUploadMessage.onReceiveValue(Uri.fromFile(new File(filepath)));
				} else {
					if (mPhotoUri != null) {
						mUploadMessage.onReceiveValue(mPhotoUri);
					}
				}
				mUploadMessage = null;
			}
		} else if (requestCode == 11) {
			// JID types map to session types: 0 user, 1 chatroom, 2 publicAccount, 5 visitor.
			// Other types are dropped. nodeId is added only when non-empty, and the reply posts to
			// the main thread.
			if (resultCode == Activity.RESULT_OK) {
				List<Map<String, String>> arrayList = new LinkedList<Map<String, String>>();
				for (SelectResult entity : SelectUtils.getSelectResult()) {
					String id = JMToolkit.instance().getSystemManager().getBareId(entity.getJid());
					int jidType = JMToolkit.instance().getSystemManager().getJidType(entity.getJid());
					if (jidType == 0) {
						Map<String, String> userMap = new HashMap<String, String>();
						userMap.put("sessionType", "user");
						userMap.put("sessionId", id);
						userMap.put("sessionJId", entity.getJid());
						userMap.put("name", entity.getName());
						userMap.put("icon", entity.getAvatar());
						if (!TextUtils.isEmpty(entity.getNodeId())) {
							userMap.put("nodeId", entity.getNodeId());
						}
						arrayList.add(userMap);
					} else if (jidType == 1) {
						Map<String, String> groupMap = new HashMap<String, String>();
						groupMap.put("sessionType", "chatroom");
						groupMap.put("sessionId", id);
						groupMap.put("sessionJId", entity.getJid());
						groupMap.put("name", entity.getName());
						groupMap.put("icon", entity.getAvatar());
						if (!TextUtils.isEmpty(entity.getNodeId())) {
							groupMap.put("nodeId", entity.getNodeId());
						}
						arrayList.add(groupMap);
					} else if (jidType == 2) {
						Map<String, String> groupMap = new HashMap<String, String>();
						groupMap.put("sessionType", "publicAccount");
						groupMap.put("sessionId", id);
						groupMap.put("sessionJId", entity.getJid());
						groupMap.put("name", entity.getName());
						groupMap.put("icon", entity.getAvatar());
						if (!TextUtils.isEmpty(entity.getNodeId())) {
							groupMap.put("nodeId", entity.getNodeId());
						}
						arrayList.add(groupMap);
					} else if (jidType == 5) {
						Map<String, String> groupMap = new HashMap<String, String>();
						groupMap.put("sessionType", "visitor");
						groupMap.put("sessionId", id);
						groupMap.put("sessionJId", entity.getJid());
						groupMap.put("name", entity.getName());
						groupMap.put("icon", entity.getAvatar());
						if (!TextUtils.isEmpty(entity.getNodeId())) {
							groupMap.put("nodeId", entity.getNodeId());
						}
						arrayList.add(groupMap);
					}
				}
				final JSONObject response = new JSONObject(true);
				response.put("result", "true");
				response.put("session", arrayList);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPickMemberCallback.complete(response.toJSONString());
					}
				});
			}
			// The selection is cleared whatever the result code, so the next selector starts
			// empty.
			SelectUtils.clearSelectResult();
		}
	}

	/**
	 * Only requestCodeForLocation is handled. Location starts only when every result is granted,
	 * and an empty grantResults array also leaves granted true. Otherwise the denial dialog is
	 * shown.
	 */
	public void proxyOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == requestCodeForLocation) {
			boolean granted = true;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				if (getActivity() != null) {
					setupLocation(getActivity());
				}
			} else {
				if (getActivity() != null) {
					GzbDialogUtils.showPermissionsDeniedDialog(
							getActivity(),
							getActivity().getString(R.string.permission_location_dialog_content),
							null,
							null
					);
				}
			}
		}
	}


	/**
	 * Converts select results into a JSON array of {id, name, avatar}, with id as the bare id of
	 * the JID. A null varargs array emits an error.
	 */
	private Observable<JSONArray> selectUsersObservable(final SelectResult... selectResults) {
		return Observable.create(new ObservableOnSubscribe<JSONArray>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<JSONArray> emitter) throws Exception {
				JSONArray jsonVcardArray = new JSONArray();
				if (selectResults == null) {
					emitter.onError(new Exception(""));
					return;
				}
				for (SelectResult result : selectResults) {
					JSONObject jsonVcard = new JSONObject(true);
					jsonVcard.put("id", JMToolkit.instance().getSystemManager().getBareId(result.getJid()));
					jsonVcard.put("name", result.getName());
					jsonVcard.put("avatar", result.getAvatar());
					jsonVcardArray.add(jsonVcard);
				}
				emitter.onNext(jsonVcardArray);
			}
		});
	}

	/**
	 * Sticky, so a parcel posted before registration is delivered on register. It acts only while
	 * a video.upload is pending and both upload flags are set. isFailed then picks an error reply
	 * or a result with file ids, sizes and dimensions.
	 */
	@Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(VideoParcel videoParcel) {
		if (uploadVideoCallBack != null && !TextUtils.isEmpty(recordActionId) && videoParcel.isUploadVideoSuccess() && videoParcel.isUploadThumbNailSuccess()) {
			//上传失败
			if (videoParcel.isFailed()) {
				JSONObject response = new JSONObject(true);
				response.put("jsonrpc", "2.0");
				if (!TextUtils.isEmpty(recordActionId)) {
					response.put("id", recordActionId);
				}
				Map<String, String> error = new HashMap<String, String>();
				error.put("code", String.valueOf(videoParcel.getErrorCode()));
				error.put("message", videoParcel.getMessage());
				response.put("error", error);
				uploadVideoCallBack.complete(response.toJSONString());
			} else {//上传成功
				JSONObject response = new JSONObject(true);
				response.put("jsonrpc", "2.0");
				if (!TextUtils.isEmpty(recordActionId)) {
					response.put("id", recordActionId);
				}
				Map<String, String> result = new HashMap<String, String>();
				result.put("videoId", videoParcel.getVideoFileId());
				result.put("size", String.valueOf(videoParcel.getVideoSize()));
				result.put("length", String.valueOf(videoParcel.getVideoLength()));
				result.put("thumbnailId", videoParcel.getThumbnailFileId());
				result.put("thumbnailSize", String.valueOf(videoParcel.getThumbnailSize()));
				result.put("thumbnailWidth", String.valueOf(videoParcel.getThumbnailWidth()));
				result.put("thumbnailHeight", String.valueOf(videoParcel.getThumbnailHeight()));
				response.put("result", result);
				uploadVideoCallBack.complete(response.toJSONString());
			}
		}
	}

	/**
	 * 处理用户选中的图片，压缩后以base64回传给JS
	 */
	private void onUserChooseImage(Uri selectedImage) {
		// Finds the file path from the content provider's DATA column, falling back to the Uri
		// path. It rejects files over maxSizeKb, then encodes on an IO thread. The MIME type is
		// fixed to "image/jpg", so replies report jpg and scaled images are saved as JPEG.
		Activity activity = null;
		Fragment fragment = null;
		if (apiHandler != null) {
			activity = apiHandler.activity();
			fragment = apiHandler.fragment();
		}
		if (activity == null && fragment == null) {
			return;
		}
		try {
			String mimeType = "image/jpg";
			String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
			Context context = null;
			if (activity != null) {
				context = activity;
			} else if (fragment.getContext() != null) {
				context = fragment.getContext();
			}
			if (context == null) {
				return;
			}
			Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String picturePath;
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
			} else {
				picturePath = selectedImage.getPath();
			}
			final String finalMimeType = mimeType;
			final File file = new File(picturePath);
			if (file.isFile() && file.exists()) {
				String maxSizeKb = mMap.get("maxSizeKb");
				// maxSizeKb is in kilobytes, e.g. "500" gives 512000 bytes. The 1024L factor keeps
				// the product in long. A missing value disables the check, and a file over the
				// limit replies 703.
				long maxSize = TextUtils.isEmpty(maxSizeKb) ? 0L : Integer.valueOf(maxSizeKb) * 1024L;
				if (maxSize != 0L && file.length() > maxSize) {
					onTranslatePicToJsError("703", "图片原始大小超过", finalMimeType, mMap, mCallBackFunction);
				} else {
					// Decoding, scaling and base64 encoding run on an IO thread. The reply itself
					// is posted to the main thread inside onTranslatePicToJS.
					Observable.create(new ObservableOnSubscribe<String>() {
						@Override
						public void subscribe(ObservableEmitter<String> emitter) throws Exception {
							onTranslatePicToJS(file, finalMimeType, mMap, mCallBackFunction);
							emitter.onNext("success");
						}
					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
						@Override
						public void onSubscribe(Disposable d) {
						}

						@Override
						public void onNext(String s) {
						}

						@Override
						public void onError(Throwable e) {
						}

						@Override
						public void onComplete() {
						}
					});
				}
			} else {
				onTranslatePicToJsError("701", "图片选择失败", finalMimeType, mMap, mCallBackFunction);
			}
		} catch (Exception e) {
			onTranslatePicToJsError("701", "图片选择失败", "png", mMap, mCallBackFunction);
		}
	}

	/**
	 * Failure reply: imgType is "jpg" when the MIME contains jpeg or jpg, otherwise "png". imgData
	 * is the fixed text "123" and both dimensions are -1. The reply is posted to the main thread.
	 */
	private void onTranslatePicToJsError(String errCode, String errMsg, String mimeType, Map<String, String> map, final CompletionHandler<String> handler) {
		String imgType = (!mimeType.contains("jpeg") && !mimeType.contains("jpg")) ? "png" : "jpg";
		JSONObject response = new JSONObject(true);
		response.put("result", "false");
		response.put("quality", map.get("quality"));
		response.put("imgType", imgType);
		response.put("imgData", "123");
		response.put("imgWidth", -1);
		response.put("imgHeight", -1);
		response.put("errCode", String.valueOf(errCode));
		response.put("errMsg", String.valueOf(errMsg));
		final String jsonStr = response.toJSONString();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.complete(jsonStr);
			}
		});
	}

	/**
	 * Scales the picture, base64-encodes the resulting file, and reads its dimensions with
	 * inJustDecodeBounds, which decodes only the size. The reply is a data URL such as
	 * "data:image/jpg;base64,...". An empty encoding replies 777.
	 */
	private void onTranslatePicToJS(File picFile, String mimeType, Map<String, String> map, final CompletionHandler<String> handler) {
		File pressedFile = onPressPic(picFile, mimeType, map);
		String base64Part = null;
		try {
			base64Part = Base64.encodeFromFile(pressedFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pressedFile.getPath(), options);
		String imageData = "data:" + mimeType + ";base64," + base64Part;
		String imgType = (!mimeType.contains("jpeg") && !mimeType.contains("jpg")) ? "png" : "jpg";
		if (!TextUtils.isEmpty(base64Part)) {
			JSONObject response = new JSONObject(true);
			response.put("result", "true");
			response.put("quality", map.get("quality"));
			response.put("imgType", imgType);
			response.put("imgData", imageData);
			response.put("imgWidth", String.valueOf(options.outWidth));
			response.put("imgHeight", String.valueOf(options.outHeight));
			final String jsonStr = response.toJSONString();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.complete(jsonStr);
				}
			});
		} else {
			onTranslatePicToJsError("777", "图片压缩失败", imgType, map, handler);
		}
	}

	/**
	 * 按 targetType / target 缩放图片，失败时返回原文件
	 */
	private File onPressPic(File picFile, String mimeType, Map<String, String> map) {
		// targetType "default" scales the longer side to target, "width" scales the width and
		// "height" the height, keeping the aspect ratio. Target defaults to 400 and quality to
		// 100. For 1200x800 with default and no target: scale 400/1200, so 400x266. Other
		// targetType values return the original file.
		File result = picFile;
		String targetType = map.get("targetType");
		int quality = 100;
		try {
			quality = Integer.valueOf(map.get("quality"));
		} catch (Exception e) {
		}
		StringBuilder nameBuilder = new StringBuilder().append("js_chooseImg_").append(targetType).append('_')
				.append(new Date().getTime()).append('_');
		Bitmap largeBmp = BitmapFactory.decodeFile(picFile.getPath());
		if (largeBmp == null) {
			return result;
		}
		if ("default".equalsIgnoreCase(targetType)) {
			int dstWidth;
			int dstHeight;
			if (largeBmp.getWidth() > largeBmp.getHeight()) {
				dstWidth = 400;
				try {
					dstWidth = Integer.valueOf(map.get("target"));
				} catch (Exception e) {
				}
				float scale = (float) dstWidth / largeBmp.getWidth();
				dstHeight = (int) (largeBmp.getHeight() * scale);
			} else {
				dstHeight = 400;
				try {
					dstHeight = Integer.valueOf(map.get("target"));
				} catch (Exception e) {
				}
				float scale = (float) dstHeight / largeBmp.getHeight();
				dstWidth = (int) (largeBmp.getWidth() * scale);
			}
			// filter false gives nearest-neighbour scaling.
			Bitmap smallBmp = Bitmap.createScaledBitmap(largeBmp, dstWidth, dstHeight, false);
			nameBuilder.append(picFile.getName());
			result = saveBmpToDisk(smallBmp, mimeType, quality, PATHConstant.TEMP_FILES_PATH, nameBuilder.toString());
		} else if ("width".equalsIgnoreCase(targetType)) {
			int dstWidth = 400;
			try {
				dstWidth = Integer.valueOf(map.get("target"));
			} catch (Exception e) {
			}
			float scale = (float) dstWidth / largeBmp.getWidth();
			int dstHeight = (int) (largeBmp.getHeight() * scale);
			Bitmap smallBmp = Bitmap.createScaledBitmap(largeBmp, dstWidth, dstHeight, false);
			nameBuilder.append(picFile.getName());
			result = saveBmpToDisk(smallBmp, mimeType, quality, PATHConstant.TEMP_FILES_PATH, nameBuilder.toString());
		} else if ("height".equalsIgnoreCase(targetType)) {
			int dstHeight = 400;
			try {
				dstHeight = Integer.valueOf(map.get("target"));
			} catch (Exception e) {
			}
			float scale = (float) dstHeight / largeBmp.getHeight();
			int dstWidth = (int) (largeBmp.getWidth() * scale);
			Bitmap smallBmp = Bitmap.createScaledBitmap(largeBmp, dstWidth, dstHeight, false);
			nameBuilder.append(picFile.getName());
			result = saveBmpToDisk(smallBmp, mimeType, quality, PATHConstant.TEMP_FILES_PATH, nameBuilder.toString());
		}
		// Falls back to the original file when saving returned null.
		return result == null ? picFile : result;
	}

	/**
	 * Writes the bitmap as JPEG when the MIME contains jpg or jpeg, else PNG, where the quality
	 * value is ignored. Returns null only for empty inputs. Once the file exists it is returned
	 * even if compression failed and was logged.
	 */
	@WorkerThread
	public File saveBmpToDisk(Bitmap bmp, String mimeType, int quality, String dirPath, String saveName) {
		if (bmp == null || TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(saveName)) {
			return null;
		}
		FileOutputStream out = null;
		File to = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			to = new File(dir, saveName);
			if (!to.exists()) {
				to.createNewFile();
			}
			to.setReadable(true);
			to.setWritable(true);
			out = new FileOutputStream(to);
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			if (mimeType.contains("jpg") || mimeType.contains("jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			}
			bmp.compress(format, quality, out);
		} catch (Throwable e) {
			Log.e(TAG, "# saveSmallBmp : ", e);
		} finally {
			if (out != null) {
				try {
					out.flush();
				} catch (Throwable e) {
				}
				try {
					out.close();
				} catch (Throwable e) {
				}
			}
		}
		return to;
	}

	/**
	 * Derives a 16-character key from the device id. Longer than 22 takes characters 6 to 21, e.g.
	 * 30 characters gives substring(6,22). 17 to 22 characters take the first 16. Shorter ids get
	 * the fixed padding appended, which makes the string long enough for substring(6,22).
	 */
	private static String createUqiKey() {
		String identifier = StringUtils.getDeviceUniqueID();
		if (identifier.length() > 22) {
			return identifier.substring(6, 22);//范围从零开始,6~22
		} else if (identifier.length() > 16) {
			return identifier.substring(0, 16);
		} else {
			String temp = "oqewfjhakjsfhfoqhkjvqwer";
			identifier = identifier + temp;
			return identifier.substring(6, 22);
		}
	}


	/**
	 * Needs apiHandler attached. The fragment's activity is preferred. On Lollipop or later it
	 * opens RecordVideoActivity and stores handler and id for the later reply. Older releases
	 * reply 406 "not allowed" at once.
	 */
	private void recordVideo(final CompletionHandler<String> handler, String actionId, int maxRecordVideoDuration, int minRecordVideoDuration) {
		Activity activity = apiHandler.activity();
		Fragment fragment = apiHandler.fragment();
		if (activity == null && fragment == null) {
			return;
		}
		if (fragment != null) {
			activity = fragment.getActivity();
		}
		if (activity == null) {
			return;
		}
		if (AndroidVersion.isLollipopOrHigher()) {
			Intent intent = new Intent(activity, RecordVideoActivity.class);
			intent.putExtra("param_max_duration", maxRecordVideoDuration);
			intent.putExtra("param_min_duration", minRecordVideoDuration);
			intent.putExtra("param_is_only_support_video", true);
			if (fragment != null) {
				fragment.startActivityForResult(intent, VIDEO_WITH_DATA);
			} else {
				activity.startActivityForResult(intent, VIDEO_WITH_DATA);
			}
			this.uploadVideoCallBack = handler;
			this.recordActionId = actionId;
		} else {
			JSONObject response = new JSONObject(true);
			response.put("jsonrpc", "2.0");
			if (!TextUtils.isEmpty(actionId)) {
				response.put("id", actionId);
			}
			Map<String, String> error = new HashMap<String, String>();
			error.put("code", "406");
			error.put("message", "not allowed");
			response.put("error", error);
			handler.complete(response.toJSONString());
		}
	}

	/**
	 * Accepts an org.json.JSONObject or a String, anything else parses as null. A null result
	 * becomes an empty map, so callers can always call get. Nested objects and arrays come out as
	 * JSON text, which is why fields such as params, from and sessions are parsed again.
	 */
	@NonNull
	public static Map<String, String> parseArgs(Object argObj) {
		String param = null;
		if (argObj instanceof org.json.JSONObject) {
			param = argObj.toString();
		} else if (argObj instanceof String) {
			param = (String) argObj;
		}
		Map<String, String> map = JSON.parseObject(param, new TypeReference<Map<String, String>>() {
		});
		if (map == null) {
			map = new HashMap<>();
		}
		return map;
	}

	/**
	 * 创建调用系统相机拍照的Intent，拍照结果保存到 mPhotoUri
	 */
	private Intent openCamera(Context context) {
		// The capture is written to a file from CameraTools and its Uri is stored in mPhotoUri.
		// When file creation fails the intent has no EXTRA_OUTPUT and mPhotoUri keeps its value.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// create a file to save the image
		Uri imageUri;
		File photoFile = null;
		try {
			photoFile = CameraTools.createImageFile(null);
		} catch (IOException ex) {
			Log.e(TAG, "IOException ex:" + ex.getMessage());
		}
		if (photoFile != null) {
			imageUri = CameraTools.getUriByPhotoFile(context, photoFile);
			mPhotoUri = imageUri;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		return intent;
	}

	/**
	 * Gallery picker limited to images in external media.
	 */
	private Intent openImagePick() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		return pickIntent;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'PHOTO'_yyyyMMdd_HHmmss", Locale.US);
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 初始化位置监听
	 *
	 * @param context
	 */
	private void setupLocation(Context context) {
		// Builds the client with the application context and the stored options only once. The
		// listener is also registered only once. start is called only when not already started, so
		// repeated getLocation calls reuse the running client.
		if (context == null) {
			return;
		}
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context.getApplicationContext());
			LocationClientOption localOption = new LocationClientOption();
			localOption.setLocationMode(tempMode);
			localOption.setCoorType(tempCoor);
			localOption.setScanSpan(span);
			localOption.setIsNeedAddress(isNeedAddress);
			localOption.setOpenGps(true);
			localOption.setLocationNotify(true);
			localOption.setIgnoreKillProcess(false);
			localOption.setEnableSimulateGps(false);
			localOption.setIsNeedLocationDescribe(true);
			localOption.setIsNeedLocationPoiList(true);
			mLocationClient.setLocOption(localOption);
		}
		if (mMyLocationListener == null) {
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener);
		}

		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	/**
	 * 回到登录界面
	 *
	 * @param activity
	 */
	public void goBackToLogin(Activity activity) {
		// Logs out through BackgroundPresenter. The activity argument is not used.
		BackgroundPresenter.instance().doLogout();
	}


	/**
	 * Asks for camera, then microphone permission, and opens the chooser only after both are
	 * granted. A denial stops the chain after the denial dialog.
	 */
	public void handleFileChooser(final WebChromeClient.FileChooserParams fileChooserParams) {
		requestCameraPermission(new IResult<Void, Void>() {
			@Override
			public void onSuccess(Void result) {
				requestAudioPermission(new IResult<Void, Void>() {
					@Override
					public void onSuccess(Void result) {
						selectFile(fileChooserParams);
					}

					@Override
					public void onError(Void error) {

					}
				});
			}

			@Override
			public void onError(Void error) {

			}
		});
	}

	/**
	 * 选择文件上传文件
	 *
	 * @param fileChooserParams fileChooserParams
	 */
	private void selectFile(WebChromeClient.FileChooserParams fileChooserParams) {
		// Activity is preferred over fragment. mPhotoUri is cleared before
		// createFileChooserIntent, where openCamera can set a new one.
		if (apiHandler == null) {
			return;
		}
		if (apiHandler.activity() != null) {
			Activity activity = apiHandler.activity();
			if (activity != null) {
				mPhotoUri = null;
				Intent chooser = createFileChooserIntent(activity, fileChooserParams);
				activity.startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
			}
		} else if (apiHandler.fragment() != null) {
			Fragment fragment = apiHandler.fragment();
			if (fragment != null) {
				mPhotoUri = null;
				Intent chooser = createFileChooserIntent(fragment.getContext(), fileChooserParams);
				fragment.startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
			}
		}
	}

	private Intent createFileChooserIntent(Context context, WebChromeClient.FileChooserParams fileChooserParams) {
		if (fileChooserParams == null) {
			// create an intent that will open a file manager
			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
			// add the intent that contains the camera operation
			// the system will take care of showing the user which apps he could use to take the picture
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{openCamera(context), openImagePick()});
			// add file explorer intent so that we can grab a file
			chooserIntent.putExtra(Intent.EXTRA_INTENT, openExplorer());
			return chooserIntent;
		}
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		List<Intent> intents = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String[] acceptTypes = fileChooserParams.getAcceptTypes();
			boolean isCapture = fileChooserParams.isCaptureEnabled();

			if (acceptTypes != null && acceptTypes.length > 0) {
				for (String acceptType : acceptTypes) {
					if (!TextUtils.isEmpty(acceptType)) {
						if (acceptType.contains("image")) {// 启动选择图片Activity
							if (isCapture) {// 启动相机Activity
								intents.add(openCamera(context));
							} else {
								intents.add(openImagePick());
							}

						}
					}
				}
			}
		}
		if (intents.size() > 0) {
			chooserIntent.putExtra(Intent.EXTRA_INTENT, intents.get(0));
		} else {
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{openCamera(context), openImagePick()});
			// add file explorer intent so that we can grab a file
			chooserIntent.putExtra(Intent.EXTRA_INTENT, openExplorer());
		}
		return chooserIntent;
	}

	/**
	 * Generic picker for any openable content, whatever its MIME type.
	 */
	private Intent openExplorer() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// filter to only show openable items.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		return intent;
	}

	/**
	 * 请求相机权限
	 */
	private void requestCameraPermission(final IResult<Void, Void> callback) {
		// The callback runs only when every permission is granted. On denial, the camera
		// explanation dialog shows for an activity or for a fragment with an activity. Nothing
		// happens when the page is detached.
		if (apiHandler == null) {
			return;
		}
		if (apiHandler.activity() == null && apiHandler.fragment() == null) {
			return;
		}
		PermissionMediator permissionCollection = null;
		if (apiHandler.activity() != null) {
			permissionCollection = PermissionX.init((FragmentActivity) apiHandler.activity());
		} else if (apiHandler.fragment() != null) {
			permissionCollection = PermissionX.init(apiHandler.fragment());
		}
		if (permissionCollection == null) {
			Log.e(TAG, "chooseImg() -> permissionCollection is null");
		}
		permissionCollection.permissions(Manifest.permission.CAMERA)
				.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
					@Override
					public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
					}
				})
				.onForwardToSettings(new ForwardToSettingsCallback() {
					@Override
					public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
					}
				})
				.request(new RequestCallback() {
					@Override
					public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
						if (allGranted) {
							if (callback != null)
								callback.onSuccess(null);
						} else {
							if (apiHandler == null) {
								return;
							}
							if (apiHandler.activity() != null) {
								GzbDialogUtils.showPermissionsDeniedDialog(apiHandler.activity(), apiHandler.activity().getString(R.string.permission_camera_dialog_content), null, null);
							} else {
								if (apiHandler.fragment() != null && apiHandler.fragment().getActivity() != null) {
									GzbDialogUtils.showPermissionsDeniedDialog(apiHandler.fragment().getActivity(), apiHandler.fragment().getString(R.string.permission_camera_dialog_content), null, null);
								}
							}
						}
					}
				});
	}

	/**
	 * 请求麦克风权限
	 */
	private void requestAudioPermission(final IResult<Void, Void> callback) {
		// Same flow as requestCameraPermission, for RECORD_AUDIO with the microphone explanation
		// text.
		if (apiHandler == null) {
			return;
		}
		if (apiHandler.activity() == null && apiHandler.fragment() == null) {
			return;
		}
		PermissionMediator permissionCollection = null;
		if (apiHandler.activity() != null) {
			permissionCollection = PermissionX.init((FragmentActivity) apiHandler.activity());
		} else if (apiHandler.fragment() != null) {
			permissionCollection = PermissionX.init(apiHandler.fragment());
		}
		if (permissionCollection == null) {
			Log.e(TAG, "chooseImg() -> permissionCollection is null");
		}
		permissionCollection.permissions(Manifest.permission.RECORD_AUDIO)
				.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
					@Override
					public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
					}
				})
				.onForwardToSettings(new ForwardToSettingsCallback() {
					@Override
					public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
					}
				})
				.request(new RequestCallback() {
					@Override
					public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
						if (allGranted) {
							if (callback != null)
								callback.onSuccess(null);
						} else {
							if (apiHandler == null) {
								return;
							}
							if (apiHandler.activity() != null) {
								GzbDialogUtils.showPermissionsDeniedDialog(apiHandler.activity(), apiHandler.activity().getString(R.string.permission_microphone_dialog_content), null, null);
							} else {
								if (apiHandler.fragment() != null && apiHandler.fragment().getActivity() != null) {
									GzbDialogUtils.showPermissionsDeniedDialog(apiHandler.fragment().getActivity(), apiHandler.fragment().getString(R.string.permission_microphone_dialog_content), null, null);
								}
							}
						}
					}
				});
	}

	/**
	 * 百度定位结果回调，把有效位置回传给JS
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Counts valid fixes starting from 1. The first valid fix only increments it, and replies
		 * start from the second.
		 */
		private int count = 1;

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mGeoCallBackFunction == null)
				return;
			String longitude = String.valueOf(location.getLongitude());
			String latitude = String.valueOf(location.getLatitude());

			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				Log.d(TAG, "location.getLocType() == BDLocation.TypeGpsLocation");
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				Log.d(TAG, "location.getLocType() == BDLocation.TypeNetWorkLocation");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				Log.d(TAG, "location.getLocType() == BDLocation.TypeOffLineLocation");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				Log.d(TAG, "location.getLocType() == BDLocation.TypeServerError");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				Log.d(TAG, "location.getLocType() == BDLocation.TypeNetWorkException");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Log.d(TAG, "location.getLocType() == BDLocation.TypeCriteriaException");
			}
			int locType = location.getLocType();
			// The listed location types are treated as invalid, only logged, and never reach the
			// page.
			switch (locType) {
				// 定位失败的错误码
				case 0:
				case 62:
				case 63:
				case 67:
				case 68:
				case 162:
				case 167:
				case 505:
					Log.e(TAG, "无效定位，错误码：" + locType);
					break;
				default: {
					// The reply is a one-element array with longitude, latitude, address,
					// coordType, speed and accuracy from getRadius, all as strings except the
					// address and type.
					JSONArray array = new JSONArray();
					String address = location.getAddrStr();
					JSONObject object = new JSONObject(true);
					object.put("longitude", longitude);
					object.put("latitude", latitude);
					object.put("address", address);
					object.put("coordType", location.getCoorType());
					object.put("speed", String.valueOf(location.getSpeed()));
					object.put("accuracy", String.valueOf(location.getRadius()));
					array.add(object);

					Log.d(TAG, "count " + count);
					Log.d(TAG, "getLongitude "
							+ location.getLongitude() + " getLatitude "
							+ location.getLatitude() + " address " + address + " LocType " + location.getLocType());

					Log.d(TAG, "JSONObject " + array.toString());
					String response = array.toString();

					// After replying, the handler is cleared so a later fix cannot answer the same
					// request twice.
					if (count > 1 && mGeoCallBackFunction != null) {
						mGeoCallBackFunction.complete(response);
						mGeoCallBackFunction = null;
						// In one-shot mode the client is unregistered, stopped and set to null, so
						// the next getLocation builds a fresh client with current options.
						if (!mWatchPosition && mLocationClient != null) {
							// 反注册，回收相关资源，停止定位
							mLocationClient.unRegisterLocationListener(mMyLocationListener);
							mLocationClient.stop();
							mLocationClient = null;
							mMyLocationListener = null;
						}
					}
					count++;
					break;
				}
			}
		}
	}

	/**
	 * Forwarded unchanged to JSToolkit. JmGetLang below works the same way.
	 */
	@JavascriptInterface
	public void JmReplaceUrl(Object arg, CompletionHandler<String> handler) {
		mJSToolkit.JmReplaceUrl(arg, handler);
	}

	@JavascriptInterface
	public void JmGetLang(Object arg, CompletionHandler<String> handler) {
		mJSToolkit.JmGetLang(arg, handler);
	}


	/**
	 * 压缩图片bitmap转换为base64
	 */
	private String bitmapToBase64(Bitmap bitmap) {
		// Encodes the bitmap as PNG, where the 80 quality is ignored, and then Base64. Any failure
		// returns an empty string.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
			byte[] bitmapBytes = baos.toByteArray();
			return Base64.encodeBytes(bitmapBytes);
		} catch (Exception e) {
			Log.e(TAG, "bitmapToBase64", e);
			return "";
		}
	}

	/**
	 * Replies with version, clientType "qxAndroid", the app name and, on Lollipop or later, the
	 * app icon as a data URL. Without an activity it sends no reply.
	 */
	@JavascriptInterface
	public void getEnvironment(Object arg, CompletionHandler<String> handler) {
		JSONObject object = new JSONObject(true);
		if (getActivity() != null) {
			String version = AppUtils.getVersionName(getActivity());
			String clientType = "qxAndroid";
			String appName = getActivity().getString(R.string.workbal);
			object.put("version", version);
			object.put("clientType", clientType);
			object.put("appName", appName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) getActivity().getDrawable(R.mipmap.app_icon);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				String appLogo = "data:" + "png" + ";base64," + bitmapToBase64(bitmap);
				object.put("appLogo", appLogo);
			}
			String response = object.toJSONString();
			handler.complete(response);
		}
	}
}
