/*
 * Shows a per-manufacturer list of phone setting entries and drives an automatic setup run whose
 * progress arrives as in-process local broadcasts. onCreate builds the list from the provider
 * chosen by Build.MANUFACTURER and registers one receiver for six actions. onResume may prompt the
 * user and then broadcast every entry's action paths. The receiver marks entries succeeded or
 * failed by path, opens settings screens on request, and at the end either counts down and closes,
 * passes the failures to PhoneSettingActivity, or keeps a failure text to show in a dialog. The
 * adapter's bean list, the on-top flag and the pending failure text are the state these paths
 * share.
 */
package com.velreren.gzb.phonesetting;

import android.annotation.SuppressLint;
import android.app.Application;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.velreren.gzb.base.GzbToolbar;
import com.velreren.gzb.data.LocalConfigs;
import com.velreren.gzb.phonesetting.permissions_settings.ISettingBeanProvider;
import com.velreren.gzb.phonesetting.permissions_settings.PhoneSettingBean;
import com.velreren.gzb.phonesetting.permissions_settings.PhoneSettingsUtils;
import com.velreren.gzb.phonesetting.permissions_settings.SettingBeansProviderFactory;
import com.velreren.gzb.skin.SkinManager;
import com.velreren.gzb.utils.GzbDialogUtils;
import com.velreren.gzb.utils.GzbToastUtils;
import com.velreren.gzb.utils.IntentUtils;
import com.velreren.gzb.utils.VersionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneAutoSettingActivity extends GzbBaseActivity implements View.OnClickListener {
    private static final String TAG = "PhoneSettingActivity";
    /**
     * Extra key written by startActivity and read in onCreate, so both sides must use this same
     * constant.
     */
    private static final String AUTO_SETTING = "auto_setting";
    @Nullable
    private GzbToolbar mGzbToolBar;

    /**
     * Copy of the launch extra, false when the extra is absent.
     */
    private boolean isAutoSetting = false;
    /**
     * True only between onResume and onPause; the all-finished branch uses it to decide whether
     * the failure dialog can show now or must wait for the next onResume.
     */
    private boolean isRunningOnTheTop = false;

    /**
     * Its bean list is the shared state: the start prompt resets it, the receiver marks entries in
     * it by action path, and the final check reads it.
     */
    SettingAdapter mSettingAdapter;
    /**
     * Hidden in initViews and shown only when a run ends, either as a disabled countdown or as a
     * skip button.
     */
    private Button mOneKeyOpenBtn;
    /**
     * Pending failure message; a non-empty value means a dialog is still owed, and
     * showAutoSettingFailedDialog clears it so the dialog appears once.
     */
    private String autoSettingFailedTips = null;

    /**
     * One-shot flag read in onResume; onResume resets it to false every time, so the start prompt
     * is offered at most once each time it is set.
     */
    private boolean autoRunOneKeySetting;
    /**
     * Logs the message and shows the same text as a short toast.
     */
    private void showError(String error) {
        Log.e(TAG, error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }


    /**
     * Callers may pass any context; failures to launch are logged, not thrown.
     */
    public static void startActivity(Context context, boolean isAutoSetting) {
        try {
            Intent intent = new Intent(context, PhoneAutoSettingActivity.class);
            intent.putExtra(AUTO_SETTING, isAutoSetting);
            // An Application context has no task of its own, so starting an activity from it
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context instanceof Application) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "can not startActivity", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the launching intent carries no extra.
        isAutoSetting = getIntent().getBooleanExtra(AUTO_SETTING, false);

        setContentView(R.layout.activity_phone_auto_setting);
        // initViews must run before initToolBar because it is what assigns mGzbToolBar; swapping
        // the two calls would dereference a null toolbar.
        initViews();
        initToolBar();

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach the receiver; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_jump");
        intentFilter.addAction("action_all_job_finish");
        intentFilter.addAction("action_job_finish");
        intentFilter.addAction("action_job_failed");
        intentFilter.addAction("action_no_adaptive");
        intentFilter.addAction("action_job_running");
        LocalBroadcastManager.getInstance(PhoneAutoSettingActivity.this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes a failure reported while the screen is hidden wait until the
        // next onResume.
        isRunningOnTheTop = false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isRunningOnTheTop = true;

        // Checked on every resume because the user may have just come back from the accessibility
        // settings.
        boolean isOpen = IntentUtils.isAccessibilitySettingsOn(PhoneAutoSettingActivity.this);

        Log.d(TAG,"accessibilitySettingsOn-->"+isOpen);
        // The prompt appears only when the one-shot flag is set and accessibility is on; it is
        // posted 300 ms later on the main-looper handler.
        if(autoRunOneKeySetting&&isOpen){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GzbDialogUtils.createCommonDialog(PhoneAutoSettingActivity.this, getString(R.string.system_settings_tips),
                            getString(R.string.auto_setting_desc), false, null, getString(R.string.system_settings_ok_i_know), null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming the dialog sends the start broadcast carrying
                                    // every action path to be automated.
                                    Intent autoIntent = new Intent("auto_action_start");
                                    List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
                                    List<String> actions = new ArrayList<>();
                                    for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
                                        //重置状态
                                        settingBean.setFailed(false);
                                        settingBean.setSuccess(false);
                                        String[] actionPath = settingBean.getActionPath();
                                        // Entries without paths add nothing; paths keep list
                                        // order, so entries with paths a, b and c give the array
                                        // a, b, c.
                                        if(actionPath!=null){
                                            actions.addAll(Arrays.asList(actionPath));
                                        }
                                    }
                                    String[] actionPaths = new String[actions.size()];
                                    autoIntent.putExtra("paths", actions.toArray(actionPaths));
                                    LocalBroadcastManager.getInstance(PhoneAutoSettingActivity.this).sendBroadcast(autoIntent);
                                }
                            }).show();
                }
            },300);
        }
        // Reset whether or not the prompt was shown, making the flag single use.
        autoRunOneKeySetting = false;
        // Shows a failure message that arrived while the screen was not on top.
        if (!TextUtils.isEmpty(autoSettingFailedTips)) {
            showAutoSettingFailedDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An exception, such as the receiver not being registered, is ignored so teardown
        // continues.
        try {
            LocalBroadcastManager.getInstance(PhoneAutoSettingActivity.this).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }

        // Records the current app version name each time the screen is destroyed.
        LocalConfigs.saveCurrentVersion(this, VersionUtils.getAppVersionName(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and simply closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initToolBar() {
        // Toolbar text, back icon and background all take their colours from SkinManager.
        mGzbToolBar.getTextLeftAction().setTextColor(SkinManager.getInstance().getColor(R.color.color_maintext));
        mGzbToolBar.getImgBack().setImageDrawable(SkinManager.getInstance().getSvgTint(R.drawable.vector_drawable_icon_back, R.color.color_maintext));
        mGzbToolBar.getTextLeftAction().setText(R.string.system_settings_key_to_permissions);
        mGzbToolBar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneAutoSettingActivity.this.finish();
            }
        });
        mGzbToolBar.setBackgroundColor(SkinManager.getInstance().getColor(R.color.color_main_bg));
    }
    
    protected void initViews() {
        // The manufacturer string picks the provider whose beans fill the list; if it returns null
        // the adapter keeps its empty list.
        ISettingBeanProvider settingBeansProvider = SettingBeansProviderFactory.get(Build.MANUFACTURER);
        this.mGzbToolBar = findViewById(R.id.toolbar);

        mSettingAdapter = new SettingAdapter();
        List<ISettingBeanProvider.SettingBean> settingBeans = settingBeansProvider.getSettingBeans(this);
        mSettingAdapter.setSettingBeans(settingBeans);
        RecyclerView recyclerView = findViewById(R.id.setting_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mSettingAdapter);

        mOneKeyOpenBtn = findViewById(R.id.btn_one_key_open);
        // Stays hidden until a run ends and the receiver reveals it.
        mOneKeyOpenBtn.setVisibility(View.GONE);
        TextView manufacturerTextView = findViewById(R.id.manufacturer);
        manufacturerTextView.setTextColor(SkinManager.getInstance().getColor(R.color.color_maintext));
        TextView tvDescription = findViewById(R.id.tv_permission_description);
        tvDescription.setTextColor(SkinManager.getInstance().getColor(R.color.color_subtext));
    }

    private void handleGoBack() {
        finish();
    }

    private void handleOneKeyOpen() {
        finish();
    }


    /**
     * Caches the row views once and applies skin colours when the holder is constructed.
     */
    private static class SettingViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleTextView;
        private TextView mSubTitleTextView;
        private ImageView mStateImageView;
        private TextView mHeaderTextView;
        private View mBaseItem;
        private View divider;

        public void setUpSkin() {
            mTitleTextView.setTextColor(SkinManager.getInstance().getColor(R.color.color_maintext));
            mSubTitleTextView.setTextColor(SkinManager.getInstance().getColor(R.color.color_subtext));
            mHeaderTextView.setTextColor(SkinManager.getInstance().getColor(R.color.color_subtext));
            divider.setBackgroundColor(SkinManager.getInstance().getColor(R.color.color_sub));
            mBaseItem.setBackground(SkinManager.getInstance().getDrawable(R.drawable.skin_selector_listview_item_bg_color));
        }

        private SettingViewHolder(View itemView) {
            super(itemView);
            this.mTitleTextView = itemView.findViewById(R.id.setting_title_text);
            this.mSubTitleTextView = itemView.findViewById(R.id.setting_sub_title_text);
            this.mStateImageView = itemView.findViewById(R.id.setting_state);
            mHeaderTextView = itemView.findViewById(R.id.setting_header_text);
            mBaseItem = itemView.findViewById(R.id.baseItem);
            divider = itemView.findViewById(R.id.divider);

            setUpSkin();
        }

        /**
         * Each setter checks for null so a row layout lacking that view is tolerated.
         */
        private void setTitleText(String title) {
            if (this.mTitleTextView != null) {
                mTitleTextView.setText(title);
            }
        }

        private void setSubTitleText(String subTitle) {
            if (this.mSubTitleTextView != null) {
                mSubTitleTextView.setText(subTitle);
            }
        }

        /**
         * The header is shown only for non-empty text; null or empty hides it.
         */
        private void setHeaderText(String headerText) {
            if (this.mHeaderTextView != null) {
                mHeaderTextView.setText(headerText);
                if (!TextUtils.isEmpty(headerText)) {
                    mHeaderTextView.setVisibility(View.VISIBLE);
                } else {
                    mHeaderTextView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Bound to the main looper so the delayed prompt runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Routes each local broadcast by its action string; the bean list it edits is shared with the
     * adapter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without an action is ignored.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (intent.getAction().equals("action_jump")) {
                String pkg = intent.getStringExtra("pkg");
                String cls = intent.getStringExtra("cls");

                // Both extras must be non-empty, even for the named routes below that do not use
                // cls.
                if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls)) {
                    return;
                }

                // pkg is first compared with fixed labels, each selecting a built-in settings
                // helper; any other value is treated as a package and cls as an activity class.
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
                    // Explicit launch of the named component with this app's package name and
                    // label as extras; a launch failure is silently ignored.
                    Intent intent1 = new Intent();
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("package_name", context.getPackageName());
                    intent1.putExtra("package_label", context.getString(R.string.workbal));
                    intent1.setComponent(new ComponentName(pkg, cls));
                    try {
                        PhoneAutoSettingActivity.this.startActivity(intent1);
                    } catch (Exception e) {
                    }
                }
            } else if (intent.getAction().equals("action_no_adaptive")) {
                //没有适配
                GzbToastUtils.show(PhoneAutoSettingActivity.this, "该设备未做适配", Toast.LENGTH_SHORT);
            } else if (intent.getAction().equals("action_all_job_finish")) {
                //一键自动设置权限结束，检查结果，不成功跳转详细列表
                boolean allSuc = true;
                // Collects the title of each failed entry, one per line, for the failure message.
                StringBuilder failedInfo = new StringBuilder();
                List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
                for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
                    if (settingBean.isFailed()) {
                        allSuc = false;
                        failedInfo.append(settingBean.getTitle()).append("\n");
                    }
                }
                //显示情况
                if (!allSuc) {
                    // With the JSON settings config parsed, each failed title is matched against
                    // the config items and the matching item's index is recorded; for items titled
                    // A, B, C and a failed B the list is [1].
                    PhoneSettingBean phoneSettingBean = PhoneSettingsUtils.getPhoneSettingBeanFromJSON(PhoneAutoSettingActivity.this);
                    ArrayList<Integer> failedHighlights = new ArrayList<>();
                    if (phoneSettingBean != null) {
                        List<PhoneSettingBean.Item> items = phoneSettingBean.getItems();
                        for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
                            if (settingBean.isFailed()) {
                                for (PhoneSettingBean.Item item : items) {
                                    if (TextUtils.equals(item.getTitle(), settingBean.getTitle())) {
                                        failedHighlights.add(items.indexOf(item));
                                    }
                                }
                            }
                        }

                        // The detailed settings screen receives the indexes to highlight, and this
                        // screen closes.
                        PhoneSettingActivity.startActivity(PhoneAutoSettingActivity.this, true, failedHighlights);
                        PhoneAutoSettingActivity.this.finish();
                    } else {//json备用配置文件失败，或者解析异常
                        // Without the config, the message gets a closing line, the button becomes
                        // a skip button, and the text is shown now if on top or else at the next
                        // onResume.
                        failedInfo.append(PhoneAutoSettingActivity.this.getString(R.string.permissions_open_fail));
                        //按钮设置为跳过
                        mOneKeyOpenBtn.setVisibility(View.VISIBLE);
                        mOneKeyOpenBtn.setText(R.string.auto_setting_skip);
                        mOneKeyOpenBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneAutoSettingActivity.this.finish();
                            }
                        });
                        autoSettingFailedTips = failedInfo.toString();
                        if (isRunningOnTheTop) {
                            showAutoSettingFailedDialog();
                        }
                    }
                } else {
                    //按钮展现倒计时
                    mOneKeyOpenBtn.setVisibility(View.VISIBLE);
                    mOneKeyOpenBtn.setEnabled(false);
                    mOneKeyOpenBtn.setText(String.format(PhoneAutoSettingActivity.this.getString(R.string.auto_setting_time_hint), "3"));
                    new TimeCount(4000, 1000).start();
                }
            } else if (intent.getAction().equals("action_job_running")) {
                GzbToastUtils.show(PhoneAutoSettingActivity.this, R.string.running_accessibility_job, Toast.LENGTH_SHORT);
            } else if (intent.getAction().equals("action_job_finish")) {
                // The finished path comes in the "TAG" extra; every entry listing that path is
                // marked succeeded, so a path shared by two entries marks both.
                String path = intent.getStringExtra("TAG");
                if (!TextUtils.isEmpty(path)) {
                    List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
                    for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
                        if (settingBean.getActionPath() != null) {
                            String[] actionPath = settingBean.getActionPath();
                            for (String s : actionPath) {
                                if (TextUtils.equals(s, path)) {
                                    settingBean.setSuccess(true);
                                }
                            }
                        }
                    }
                }
                // The list is redrawn even when the extra was empty.
                mSettingAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("action_job_failed")) {
                // Same matching as the finished branch, but marks entries failed, which the
                // all-finished check later reads.
                String path = intent.getStringExtra("TAG");
                if (!TextUtils.isEmpty(path)) {
                    List<ISettingBeanProvider.SettingBean> settingBeans = mSettingAdapter.getSettingBeans();
                    for (ISettingBeanProvider.SettingBean settingBean : settingBeans) {
                        if (settingBean.getActionPath() != null) {
                            String[] actionPath = settingBean.getActionPath();
                            for (String s : actionPath) {
                                if (TextUtils.equals(s, path)) {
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


    //按品牌和系统版本判断是否已适配，品牌比较不区分大小写
    public static boolean isAdapt() {
        // The build brand is compared case-insensitively with a fixed list; most brands also need
        // a minimum SDK level (N or M), one brand needs none, and any brand not listed returns
        // false.
        if ("XIAOMI".compareToIgnoreCase(Build.BRAND) == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return true;
            }
        }

        if ("REDMI".compareToIgnoreCase(Build.BRAND) == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return true;
            }
        }

        if ("SAMSUNG".compareToIgnoreCase(Build.BRAND) == 0) {
            // Exact equality: this brand passes only at exactly M or exactly O, so a device at N
            // falls through to false.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                return true;
            }
        }

        if ("SAMSUNG".compareToIgnoreCase(Build.BRAND) == 0) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                return true;
            }
        }

        if ("MEIZU".compareToIgnoreCase(Build.BRAND) == 0) {
            return true;
        }

        if ("HUAWEI".compareToIgnoreCase(Build.BRAND) == 0
                || "HONOR".compareToIgnoreCase(Build.BRAND) == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return true;
            }
        }

        if ("VIVO".compareToIgnoreCase(Build.BRAND) == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return true;
            }
        }

        if ("OPPO".compareToIgnoreCase(Build.BRAND) == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the one-key button is handled; it closes the screen.
        if (v.getId() == R.id.btn_one_key_open) {
            handleOneKeyOpen();
        }
    }

    private class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 before any beans are set.
         */
        private List<ISettingBeanProvider.SettingBean> mSettingBeans = new ArrayList<>();

        /**
         * A null list is ignored; the list is kept by reference, so the receiver's changes to its
         * beans appear on the next notify.
         */
        private void setSettingBeans(List<ISettingBeanProvider.SettingBean> settingBeans) {
            if (settingBeans != null) {
                this.mSettingBeans = settingBeans;
            }
        }

        public List<ISettingBeanProvider.SettingBean> getSettingBeans() {
            return mSettingBeans;
        }

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_phone_auto_setting_item, viewGroup, false);
            return new SettingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder settingViewHolder,
                                     final int position) {
            // The bean and position are captured at bind time and reused by the click handler.
            final ISettingBeanProvider.SettingBean settingBean = mSettingBeans.get(position);
            settingViewHolder.setTitleText(settingBean.getTitle());
            settingViewHolder.setSubTitleText(settingBean.getDescription());
            // The state icon is always hidden, whatever the bean's success or failure flags.
            settingViewHolder.mStateImageView.setVisibility(View.GONE);

            settingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rebinds the tapped row before launching the bean's intent.
                        notifyItemChanged(position);
                        Intent intent = settingBean.getIntent();
                        // On M and above, a battery-optimization request is skipped with a toast
                        // when the app is already exempt.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!TextUtils.isEmpty(intent.getAction())
                                    && intent.getAction().equals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                                    Toast.makeText(v.getContext(), R.string.and_baohuo_had_ignore_tips, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }

                        }
                        // Any failure here, including a null intent or no matching activity, ends
                        // in showError.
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
    }

    /**
     * 打开 后台数据限制设置
     */
    private void openNoDataLimit() {
        // Runs only on N and above; on older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intentDetial = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + getPackageName()));
            intentDetial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intentDetial);
            } catch (Exception e) {
                GzbToastUtils.show(this, R.string.setting_error, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 忽略电池优化
     */
    private void ignorePowerLimit() {
        // On M and above the exemption request opens only if the app is not yet exempt; otherwise
        // a toast says it already is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            Intent intentBaoHuo = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intentBaoHuo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentBaoHuo.setData(Uri.parse("package:" + getPackageName()));
            if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                try {
                    startActivity(intentBaoHuo);
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, R.string.and_baohuo_had_ignore_tips, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 打开 应用详情
     */
    private void applicationDetailInfo() {
        // Opens this app's details page in the system settings.
        Intent intentDetial = new Intent();
        intentDetial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentDetial.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intentDetial.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intentDetial);
    }

    /**
     * 打开 开发者模式
     */
    private void startDevelopmentActivity() {
        // Tries three ways in order: the standard developer-settings action, an explicit settings
        // component, then a raw action string; if all fail nothing is shown.
        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        try {
            startActivity(mIntent);
        } catch (Exception e) {
            try {
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                mIntent = new Intent();
                mIntent.setComponent(comp);
                mIntent.setAction("android.intent.action.View");
                startActivity(mIntent);
            } catch (Exception e1) {
                try {
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    startActivity(intent);
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 打开系统设置
     */
    private void gotoSetting() {
        // Opens the top-level system settings screen.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }


    /**
     * 打开 悬浮框
     */
    @SuppressLint("NewApi")
    private void gotoDisplayOverlay() {
        // Only on M and above; a launch failure shows the setting error toast.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            GzbToastUtils.show(this, R.string.setting_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Countdown that updates the one-key button text and closes the screen when it ends.
     */
    private class TimeCount extends CountDownTimer {
        WeakReference<Button> buttonWeakReference;

        public TimeCount(long totalTime, long intervalTime) {
            super(totalTime, intervalTime);
            // Held weakly so the timer does not keep the button alive.
            buttonWeakReference = new WeakReference<>(mOneKeyOpenBtn);
        }

        @Override
        public void onFinish() {
            synchronized (this) {
                // Checking isFinishing and isDestroyed keeps finish from running on a screen
                // already closing.
                if (!PhoneAutoSettingActivity.this.isFinishing() && !PhoneAutoSettingActivity.this.isDestroyed()) {
                    PhoneAutoSettingActivity.this.finish();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            synchronized (this) {
                // Below one second left the screen closes early; otherwise the remaining whole
                // seconds are shown, so 2987 ms remaining displays 2.
                if (millisUntilFinished < 1000 && !PhoneAutoSettingActivity.this.isFinishing() && !PhoneAutoSettingActivity.this.isDestroyed()) {
                    PhoneAutoSettingActivity.this.finish();
                } else if (buttonWeakReference != null && buttonWeakReference.get() != null) {
                    buttonWeakReference.get().setText(String.format(PhoneAutoSettingActivity.this.getString(R.string.auto_setting_time_hint), String.valueOf(millisUntilFinished / 1000)));
                }
            }
        }
    }

    /**
     * Shows the pending failure text in a dialog only when it is non-empty, then clears it so it
     * is not shown twice.
     */
    private synchronized void showAutoSettingFailedDialog() {
        if (!TextUtils.isEmpty(autoSettingFailedTips)) {
            GzbDialogUtils.createCommonDialog(this, getString(R.string.system_settings_tips), autoSettingFailedTips, false,
                    null, getString(R.string.system_settings_ok_i_know), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            autoSettingFailedTips = null;
        }
    }
}
