/*
 * Shows phone setting entries picked by device maker, opens the matching system settings screens,
 * and follows an automated run of those settings through local broadcasts. The receiver registered
 * in onCreate handles jump requests, marks list entries as succeeded or failed by matching step
 * tags against each entry's action path, and reacts to the final all-done signal. If any entry
 * failed, it either passes the failed positions to PhoneSettingActivity or keeps a failure message
 * until the screen is in front. If none failed, it counts down and closes. onResume offers a
 * dialog that broadcasts "auto_action_start" when autoRunOneKeySetting is set and accessibility is
 * on.
 */
package com.jm.gzb.tools.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.gzb.R;
import com.jm.gzb.base.GzbBaseActivity;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.service.push.GzbNotificationService;
import com.jm.gzb.skin.base.SkinBaseRecyclerViewHolder;
import com.jm.gzb.tools.permissions_settings.ISettingBeanProvider;
import com.jm.gzb.tools.permissions_settings.PhoneSettingBean;
import com.jm.gzb.tools.permissions_settings.PhoneSettingsUtils;
import com.jm.gzb.tools.permissions_settings.SettingBeansProviderFactory;
import com.jm.gzb.utils.GzbDialogUtils;
import com.jm.gzb.utils.GzbToastUtils;
import com.jm.gzb.utils.IntentUtils;
import com.jm.gzb.utils.VersionUtils;
import com.jm.toolkit.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneAutoSettingActivity extends GzbBaseActivity implements View.OnClickListener {
	/**
	 * Log tag used by showError and onResume.
	 */
	private static final String TAG = "PhoneSettingActivity";
	/**
	 * Extra key written by startActivity and read in onCreate into isAutoSetting.
	 */
	private static final String AUTO_SETTING = "auto_setting";
	SettingAdapter mSettingAdapter;
	private Button mOneKeyOpenBtn;
	/**
	 * Checked on each onResume and then cleared, so the start dialog is offered at most once each
	 * time this is set.
	 */
	private boolean autoRunOneKeySetting;
	/**
	 * Taken from the launching intent; together with isAdapt it decides whether the one-key button
	 * is shown.
	 */
	private boolean isAutoSetting = false;
	/**
	 * True between onResume and onPause; decides whether the failure dialog shows at once or waits
	 * for the next onResume.
	 */
	private boolean isRunningOnTheTop = false;
	/**
	 * A non-empty value means a failure dialog is still owed; showAutoSettingFailedDialog clears
	 * it after showing.
	 */
	private String autoSettingFailedTips = null;
	/**
	 * Main-looper handler used to delay the start dialog in onResume.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Registered with LocalBroadcastManager in onCreate for six actions and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards the equals calls below against a null action.
			if (TextUtils.isEmpty(intent.getAction()))
				return;
			// pkg is either a keyword that selects a helper method, or a package name that is
			// paired with cls to form an explicit component.
			if (intent.getAction().equals("action_jump")) {
				String pkg = intent.getStringExtra("pkg");
				String cls = intent.getStringExtra("cls");
				// Both extras are required even for the keyword cases, where cls is not otherwise
				// used.
				if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls))
					return;
				if (pkg.equals("应用数据流量")) {
					openNoDataLimit();
				} else if (pkg.equals("忽略电池优化")) {
					ignorePowerLimit();
				} else if (pkg.equals("应用信息")) {
					applicationDetailInfo();
				} else if (pkg.equals("开发者模式")) {
					startDevelopmentActivity();
				} else if (pkg.equals("系统设置")) {
					gotoSetting();
				} else if (pkg.equals("ACTION_MANAGE_OVERLAY_PERMISSION")) {
					gotoDisplayOverlay();
				} else {
					// Fallback jump to pkg/cls with the package name and label as extras; a failed
					// launch is ignored, so an absent component does nothing.
					Intent in = new Intent();
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.putExtra("package_name", context.getPackageName());
					in.putExtra("package_label", context.getString(R.string.workbal));
					ComponentName componentName = new ComponentName(pkg, cls); // 包名 类名
					in.setComponent(componentName);
					try {
						startActivity(in);
					} catch (Exception e) {
					}
				}
			} else if (intent.getAction().equals("action_no_adaptive")) {
				// toast
				GzbToastUtils.show(PhoneAutoSettingActivity.this, "该设备未做适配", Toast.LENGTH_SHORT);
			} else if (intent.getAction().equals("action_all_job_finish")) {
				// Gathers the titles of failed entries into tips, one per line.
				boolean isFailed = false;
				StringBuilder tips = new StringBuilder();
				List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
				for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
					if (settingBean.isFailed()) {
						isFailed = true;
						tips.append(settingBean.getTitle());
						tips.append("\n");
					}
				}
				if (isFailed) {
					// Failed entries are mapped to indices in the JSON item list by equal title;
					// e.g. failed "A" and "C" against items [A, B, C] give positions [0, 2].
					PhoneSettingBean phoneSettingBean = PhoneSettingsUtils.getPhoneSettingBeanFromJSON(PhoneAutoSettingActivity.this);
					ArrayList<Integer> positions = new ArrayList<>();
					if (phoneSettingBean != null) {
						List<PhoneSettingBean.Item> items = phoneSettingBean.getItems();
						for (ISettingBeanProvider.SettingBean bean : settingBeans) {
							if (bean.isFailed()) {
								for (PhoneSettingBean.Item item : items) {
									if (TextUtils.equals(item.getTitle(), bean.getTitle())) {
										positions.add(items.indexOf(item));
									}
								}
							}
						}
						// 进入手动的界面
						PhoneSettingActivity.startActivity(PhoneAutoSettingActivity.this, true, positions);
						// Closes this screen so the manual screen opened with those positions
						// replaces it.
						finish();
					} else {
						// Without a parsed setting bean the user stays here; the button turns into
						// a skip button that closes the screen.
						tips.append(getString(R.string.permissions_open_fail));
						mOneKeyOpenBtn.setText(R.string.auto_setting_skip);
						mOneKeyOpenBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						// Stored first so the dialog can read it; the dialog is shown now only if
						// in front, otherwise at the next onResume.
						autoSettingFailedTips = tips.toString();
						if (isRunningOnTheTop) {
							showAutoSettingFailedDialog();
						}
					}
				} else {
					// All steps succeeded: the button is disabled and shows "3", then
					// TimeCount(4000, 1000) updates it each second and closes the screen.
					mOneKeyOpenBtn.setEnabled(false);
					mOneKeyOpenBtn.setText(String.format(getString(R.string.auto_setting_time_hint), "3"));
					(new TimeCount(4000, 1000)).start();
				}
				// Saved whether or not any step failed.
				LocalConfigs.saveAutoSettingFlagToPreference(PhoneAutoSettingActivity.this, true);
			} else if (intent.getAction().equals("action_job_running")) {
				GzbToastUtils.show(PhoneAutoSettingActivity.this, R.string.running_accessibility_job, Toast.LENGTH_SHORT);
			} else if (intent.getAction().equals("action_job_finish")) {
				// Each bean whose action path has an entry equal to the tag is marked successful;
				// more than one bean can match the same tag.
				String tag = intent.getStringExtra("TAG");
				if (!TextUtils.isEmpty(tag)) {
					List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
					for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
						if (settingBean.getActionPath() != null) {
							String[] actionPath = settingBean.getActionPath();
							for (String s : actionPath) {
								if (TextUtils.equals(s, tag)) {
									settingBean.setSuccess(true);
								}
							}
						}
					}
				}
				// Redraws even when the tag is empty or matched nothing.
				mSettingAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("action_job_failed")) {
				// Same matching as above, but marks failure; both flags are reset only when a new
				// run is started from the dialog in onResume.
				String tag = intent.getStringExtra("TAG");
				if (!TextUtils.isEmpty(tag)) {
					List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
					for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
						if (settingBean.getActionPath() != null) {
							String[] actionPath = settingBean.getActionPath();
							for (String s : actionPath) {
								if (TextUtils.equals(s, tag)) {
									settingBean.setFailed(true);
								}
							}
						}
					}
				}
				mSettingAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Logs the message and also shows it as a short toast.
	 */
	private void showError(String message) {
		Log.e(TAG, message);
		Toast.makeText(PhoneAutoSettingActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Puts autoSetting under AUTO_SETTING; any exception from the launch is ignored.
	 */
	public static void startActivity(Context context, boolean autoSetting) {
		try {
			Intent intent = new Intent(context, PhoneAutoSettingActivity.class);
			intent.putExtra(AUTO_SETTING, autoSetting);
			context.startActivity(intent);
		} catch (Exception e) {
		}

	}

	/**
	 * Empty override, marked for API 26.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initViews, which uses it to decide whether the one-key button is shown.
		isAutoSetting = getIntent().getBooleanExtra(AUTO_SETTING, false);
		setContentView(R.layout.activity_phone_auto_setting);
		initToolBar();
		initViews();

		// Registered after initViews, so mSettingAdapter already exists when a broadcast arrives.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_jump");
		intentFilter.addAction("action_all_job_finish");
		intentFilter.addAction("action_job_finish");
		intentFilter.addAction("action_job_failed");
		intentFilter.addAction("action_no_adaptive");
		intentFilter.addAction("action_job_running");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
		setStatusBarColor(getResources().getColor(R.color.gray_dddddd));
	}

	@Override
	public void onPause() {
		super.onPause();
		// From now on, a failure message waits for the next onResume.
		isRunningOnTheTop = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunningOnTheTop = true;
		// The result is only logged and combined with autoRunOneKeySetting.
		boolean accessibilitySettingsOn = IntentUtils.isAccessibilitySettingsOn(this);
		Log.d(TAG, "accessibilitySettingsOn-->" + accessibilitySettingsOn);
		if (autoRunOneKeySetting && accessibilitySettingsOn) {
			// Shown after 300 ms. Its button clears every bean's flags and broadcasts all action
			// paths flattened in list order; e.g. paths ["a","b"] and ["c"] give ["a","b","c"],
			// and beans with null paths add nothing.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Dialog dialog = GzbDialogUtils.createCommonDialog(PhoneAutoSettingActivity.this,
							getString(R.string.system_settings_tips),
							getString(R.string.auto_setting_desc),
							false, null,
							getString(R.string.system_settings_ok_i_know),
							null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent("auto_action_start");
									List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
									List<String> beans = new ArrayList<>();
									for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
										settingBean.setFailed(false);
										settingBean.setSuccess(false);
										String[] actionPath = settingBean.getActionPath();
										if (actionPath != null) {
											beans.addAll(Arrays.asList(actionPath));
										}
									}
									intent.putExtra("paths", beans.toArray(new String[beans.size()]));
									LocalBroadcastManager.getInstance(PhoneAutoSettingActivity.this).sendBroadcast(intent);
								}
							});
					dialog.show();
				}
			}, 300);
		}
		// Cleared whether or not the dialog was posted, so returning from a settings screen does
		// not offer it again.
		autoRunOneKeySetting = false;
		// Shows a failure message that arrived while the screen was paused.
		if (!TextUtils.isEmpty(autoSettingFailedTips)) {
			showAutoSettingFailedDialog();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the push notification before the base class teardown.
		GzbNotificationService.cancelActionPushNotification(this);
		super.onDestroy();
		// Exceptions from unregistering are ignored.
		try {
			LocalBroadcastManager.getInstance(this)
					.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		// Records the current app version name on every destroy.
		LocalConfigs.saveCurrentVersion(this, VersionUtils.getAppVersionName(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleGoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty; called from onCreate before initViews.
	 */
	protected void initToolBar() {

	}

	protected void initViews() {
		// The provider is chosen from Build.MANUFACTURER; if it returns a null list,
		// setSettingBeans keeps the adapter's empty list.
		ISettingBeanProvider provider = SettingBeansProviderFactory.get(Build.MANUFACTURER);
		mSettingAdapter = new SettingAdapter();
		List<ISettingBeanProvider.SettingBean> settingBeans = provider.getSettingBeans(this);
		mSettingAdapter.setSettingBeans(settingBeans);

		RecyclerView recyclerView = findViewById(R.id.setting_items);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(mSettingAdapter);

		mOneKeyOpenBtn = findViewById(R.id.btn_one_key_open);
		// Made visible only on an adapted device launched with auto setting; otherwise the
		// layout's own visibility stays.
		if (isAdapt() && isAutoSetting) {
			mOneKeyOpenBtn.setVisibility(View.VISIBLE);
		}
		Button btnTitleClose = findViewById(R.id.btn_title_close);
		btnTitleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Routed through onClick to handleOneKeyOpen, which closes the screen; the all-done
		// handler may replace this listener with a skip listener.
		mOneKeyOpenBtn.setOnClickListener(this);
		dynamicAddView(findViewById(R.id.manufacturer), "textColor", R.color.color_maintext);
		dynamicAddView(findViewById(R.id.tv_permission_description), "textColor", R.color.color_subtext);
	}

	private void handleGoBack() {
		finish();
	}

	private void handleOneKeyOpen() {
		finish();
	}

	/**
	 * Brand is compared case-insensitively. Xiaomi and Redmi need API 24+, Samsung needs exactly
	 * 23 or 26, Meizu has no API limit, and Huawei, Honor, Vivo and Oppo need 23+. For example,
	 * Samsung on API 24 gives false.
	 */
	public static boolean isAdapt() {
		if ("XIAOMI".compareToIgnoreCase(Build.BRAND) == 0 && Build.VERSION.SDK_INT >= 24)
			return true;
		if ("REDMI".compareToIgnoreCase(Build.BRAND) == 0 && Build.VERSION.SDK_INT >= 24)
			return true;
		if ("SAMSUNG".compareToIgnoreCase(Build.BRAND) == 0 && Build.VERSION.SDK_INT == 23)
			return true;
		if ("SAMSUNG".compareToIgnoreCase(Build.BRAND) == 0 && Build.VERSION.SDK_INT == 26)
			return true;
		if ("MEIZU".compareToIgnoreCase(Build.BRAND) == 0)
			return true;
		if (("HUAWEI".compareToIgnoreCase(Build.BRAND) == 0 || "HONOR".compareToIgnoreCase(Build.BRAND) == 0)
				&& Build.VERSION.SDK_INT >= 23)
			return true;
		if ("VIVO".compareToIgnoreCase(Build.BRAND) == 0 && Build.VERSION.SDK_INT >= 23)
			return true;
		if ("OPPO".compareToIgnoreCase(Build.BRAND) == 0 && Build.VERSION.SDK_INT >= 23)
			return true;
		return false;
	}

	/**
	 * Countdown that updates the one-key button each second and closes the activity when it ends.
	 */
	private class TimeCount extends CountDownTimer {
		WeakReference<Button> buttonWeakReference;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Holds the button weakly, so the timer does not keep it alive.
			buttonWeakReference = new WeakReference<>(mOneKeyOpenBtn);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			synchronized (this) {
				if (millisUntilFinished < 1000 && !isFinishing() && !isDestroyed()) {
					finish();
				} else if (buttonWeakReference != null && buttonWeakReference.get() != null) {
					buttonWeakReference.get().setText(String.format(getString(R.string.auto_setting_time_hint),
							String.valueOf(millisUntilFinished / 1000)));
				}
			}
		}

		@Override
		public void onFinish() {
			synchronized (this) {
				// The guard prevents a second finish when onTick has already closed the screen.
				if (!isFinishing() && !isDestroyed()) {
					finish();
				}
			}
		}
	}

	private class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

		/**
		 * Starts empty, so getItemCount and the receiver's loops work before setSettingBeans runs.
		 */
		private List<ISettingBeanProvider.SettingBean> mSettingBeans = new ArrayList<>();

		/**
		 * A null list is ignored and the previous list stays; a non-null list is kept by
		 * reference, so the receiver's flag changes act on the provider's beans.
		 */
		private void setSettingBeans(List<ISettingBeanProvider.SettingBean> beans) {
			if (beans != null) {
				this.mSettingBeans = beans;
			}
		}


		@Override
		public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_phone_auto_setting_item, parent, false);
			return new SettingViewHolder(v);
		}

		@Override
		public void onBindViewHolder(SettingViewHolder holder, int position) {
			ISettingBeanProvider.SettingBean settingBean = mSettingBeans.get(position);
			holder.setTitleText(settingBean.getTitle());
			holder.setSubTitleText(settingBean.getDescription());
			// The state icon is hidden on every bind.
			holder.mStateImageView.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Uses the position captured when the view was bound.
						notifyItemChanged(position);
						Intent intent = settingBean.getIntent();
						// On API 23+, a battery-optimization request is replaced by a toast if the
						// app is already exempt; a null intent or a failed launch ends in the
						// catch.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
								!TextUtils.isEmpty(intent.getAction()) &&
								intent.getAction().equals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
							PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
							boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
							if (hasIgnored) {
								Toast.makeText(v.getContext(), R.string.and_baohuo_had_ignore_tips, Toast.LENGTH_LONG).show();
								return;
							}
						}
						startActivity(intent);
					} catch (Exception e) {
						showError(getString(R.string.setting_error));
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mSettingBeans.size();
		}

		/**
		 * Returns the live list; the receiver changes its beans in place.
		 */
		public List<ISettingBeanProvider.SettingBean> getSettingBeans() {
			return mSettingBeans;
		}
	}

	/**
	 * Holds the title, subtitle, state icon and divider views of one setting row, with skin colors
	 * applied.
	 */
	private static class SettingViewHolder extends SkinBaseRecyclerViewHolder {
		private TextView mTitleTextView;
		private TextView mSubTitleTextView;
		private ImageView mStateImageView;
		private View divider;

		@Override
		public void setUpSkin() {
			// Registers the skin colors for the row's text and divider.
			dynamicAddView(mTitleTextView, "textColor", R.color.color_maintext);
			dynamicAddView(mSubTitleTextView, "textColor", R.color.color_subtext);
			dynamicAddView(divider, "background", R.color.color_sub);
		}

		private SettingViewHolder(View itemView) {
			super(itemView);
			mTitleTextView = itemView.findViewById(R.id.setting_title_text);
			mSubTitleTextView = itemView.findViewById(R.id.setting_sub_title_text);
			mStateImageView = itemView.findViewById(R.id.setting_state);
			divider = itemView.findViewById(R.id.divider);
			// Called after the views are looked up, so dynamicAddView receives them.
			setUpSkin();
		}

		private void setTitleText(String text) {
			// Skips the update if the layout has no title view.
			if (mTitleTextView != null) {
				mTitleTextView.setText(text);
			}
		}

		private void setSubTitleText(String text) {
			if (mSubTitleTextView != null) {
				mSubTitleTextView.setText(text);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the one-key button is handled here.
		if (v.getId() == R.id.btn_one_key_open) {
			handleOneKeyOpen();
		}
	}

	private void openNoDataLimit() {
		// Opens the background data restriction page on API 24+; older versions do nothing.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, packageURI);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
		}

	}

	private void ignorePowerLimit() {
		// On API 23+ it asks for exemption from battery optimization, or shows a toast if the app
		// is already exempt.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("package:" + getPackageName()));
			boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
			if (hasIgnored == false) {
				try {
					startActivity(intent);
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(this, R.string.and_baohuo_had_ignore_tips, Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Opens this app's details page using a package URI built from its parts; there is no try
	 * block here.
	 */
	private void applicationDetailInfo() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Tries three ways to open developer options, in order, and ignores the case where all of them
	 * fail.
	 */
	private void startDevelopmentActivity() {
		try {
			Intent _Intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			startActivity(_Intent);
		} catch (Exception e) {
			try {
				ComponentName cn = new ComponentName("com.android.settings",
						"com.android.settings.DevelopmentSettings");
				Intent intent = new Intent();
				intent.setComponent(cn);
				intent.setAction("android.intent.action.View");
				startActivity(intent);
			} catch (Exception e1) {
				try {
					Intent _Intent = new Intent(
							"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					startActivity(_Intent);
				} catch (Exception e2) {

				}
			}
		}
	}

	/**
	 * Opens the main system settings screen.
	 */
	private void gotoSetting() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);
	}

	/**
	 * On API 23+ it opens this app's overlay permission page; a failed launch shows setting_error.
	 */
	private void gotoDisplayOverlay() {
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			GzbToastUtils.show(PhoneAutoSettingActivity.this, R.string.setting_error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Synchronized, so calls from the receiver and from onResume cannot both show the same
	 * message. The dialog's button has no extra action.
	 */
	private synchronized void showAutoSettingFailedDialog() {
		if (!TextUtils.isEmpty(autoSettingFailedTips)) {
			Dialog dialog = GzbDialogUtils.createCommonDialog(PhoneAutoSettingActivity.this,
					getString(R.string.system_settings_tips),
					autoSettingFailedTips,
					false, null,
					getString(R.string.system_settings_ok_i_know),
					null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			dialog.show();
			// Cleared so the next onResume does not show the same message again.
			autoSettingFailedTips = null;
		}
	}
}
