/*
 * Walks the user through replacing the account's bound phone number in four stages: show the
 * current number, confirm the password, enter a new number, then enter a verification code. Each
 * stage lives in a ViewStub that is inflated the first time it is needed and then only shown or
 * hidden. The mCurrentStep field records the visible stage, and the toolbar back button uses it to
 * step back one stage. The new number goes to ReBindAuthPhonePresenter.applyAuthCode, and the code
 * goes to bindAuthKeyPhone. The presenter answers through the IReBindAuthPhoneView callbacks,
 * which post UI work to MainThreadExecutor. On success the new number is returned to the caller as
 * the activity result.
 */
package com.jm.gzb.contact.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.gzb.utils.NetworkUtils;
import com.jm.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.jm.gzb.chatting.utils.KeyBoardUtils;
import com.jm.gzb.chatting.utils.MainThreadExecutor;
import com.jm.gzb.contact.presenter.ReBindAuthPhonePresenter;
import com.jm.gzb.contact.ui.IReBindAuthPhoneView;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.receiver.sms.OnSmsCatchListener;
import com.velreren.gzb.base.GzbToolbar;
import com.jm.gzb.utils.ContextUtils;
import com.velreren.gzb.utils.GzbDialogUtils;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.gzb.utils.sms.SmsVerifyCatcher;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReBindAuthPhoneActivity extends GzbBaseActivity implements IReBindAuthPhoneView {
    private static final String TAG = ReBindAuthPhoneActivity.class.getSimpleName();
    /**
     * Stage identifiers stored in mCurrentStep. They run 1 to 4 in the order the user moves
     * forward, and the back handler steps down through them one at a time.
     */
    public static final int STEP_REBIND_INIT = 0x01;
    public static final int STEP_INPUT_PASSWORD = 0x02;
    public static final int STEP_INPUT_PHONENUM = 0x03;
    public static final int STEP_INPUT_AUTHCODE = 0x04;

    private TextView mTipsText;
    private TextView mWarningText;

    private GzbToolbar mGzbToolBar;
    @Nullable
    private View mLayoutBindPhone = null;
    @Nullable
    private View mLayoutInputPassword = null;
    @Nullable
    private View mLayoutInputPhone = null;
    @Nullable
    private View mLayoutInputAuthCode = null;
    private View layout_tips = null;

    @Nullable
    private TextView mOldAuthPhoneText;
    @Nullable
    private Button mNextStepBtn;
    @Nullable
    private Button mRetryGetAuthCodeBtn;

    @Nullable
    private EditText mPasswordEdit;
    @Nullable
    private EditText mAuthPhoneEdit;
    @Nullable
    private EditText mAuthCodeEdit;

    /**
     * Values captured from the inputs when each stage's button is pressed. mNewPhoneNum is reused
     * when the code is re-requested and when the tip text shows where the code was sent.
     */
    private String mOldPhoneNum = "";
    private String mNewPhoneNum = "";
    private String mPassword = "";
    private String mAuthCode = "";

    private Dialog mProgressDialog;
    /**
     * Countdown timer for the resend button. It is replaced or cancelled whenever the user leaves
     * the code stage, and it is cleared in onDestroy so no ticks reach a finished activity.
     */
    private Timer timer;
    ReBindAuthPhonePresenter mReBindAuthPhonePresenter;

    /**
     * Stage currently on screen. Forward buttons, the back handler and the presenter callbacks all
     * change it, so these must agree on which layout is visible.
     */
    private int mCurrentStep = STEP_REBIND_INIT;
    private SmsVerifyCatcher smsVerifyCatcher;

    /**
     * The caller passes the current bound number under "authPhone". It gets the new number back
     * under "content" with RESULT_OK once binding succeeds.
     */
    public static void startActivityForResult(Activity activity, String phoneNum, int requestCode) {
        Intent intent = new Intent(activity, ReBindAuthPhoneActivity.class);
        intent.putExtra("authPhone", phoneNum);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every stub and view lookup below
        // searches this content view.
        setContentView(R.layout.activity_rebind_authphone);

        // 获取前一界面数据
        mOldPhoneNum = getIntent().getStringExtra("authPhone");

        // 请求权限
        requestPermissions();

        // The presenter is created before initViews so it exists before any button that calls it
        // can be pressed.
        mReBindAuthPhonePresenter = new ReBindAuthPhonePresenter(this);

        initToolBar();
        initViews();
        // Runs after initViews so the old-number text already exists. Views inflated in later
        // stages are not passed to the skin here.
        setUpSkin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消短信监听
        unRegisterSMSReceiver();

        // Teardown: stop SMS catching, shut down the main-thread executor, hide the keyboard,
        // detach the presenter, then stop the countdown. This keeps late callbacks and timer ticks
        // from updating this screen.
        MainThreadExecutor.newInstance().shutdownNow();
        KeyBoardUtils.hideKeyboard(this);
        mReBindAuthPhonePresenter.detach();

        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    protected void initToolBar() {
        mGzbToolBar = findViewById(R.id.toolbar);
        mGzbToolBar.getTextRightAction().setVisibility(View.GONE);

        // Back navigation moves one stage backward instead of leaving. It finishes the activity
        // only from the first stage, and it hides any warning first.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 默认隐藏错误显示
                layout_tips.setVisibility(View.INVISIBLE);
                switch (mCurrentStep) {
                    case STEP_REBIND_INIT:
                        finish();
                        break;
                    case STEP_INPUT_PASSWORD:
                        // 隐藏：密码输入
                        if (null != mLayoutInputPassword)
                            mLayoutInputPassword.setVisibility(View.GONE);

                        // 显示：手机号初始界面
                        if (null != mLayoutBindPhone)
                            mLayoutBindPhone.setVisibility(View.VISIBLE);

                        mCurrentStep = STEP_REBIND_INIT;
                        KeyBoardUtils.hideKeyboard(ReBindAuthPhoneActivity.this);
                        break;
                    case STEP_INPUT_PHONENUM:
                        // 隐藏：手机号输入
                        if (null != mLayoutInputPhone)
                            mLayoutInputPhone.setVisibility(View.GONE);

                        // 显示：密码输入
                        if (null != mLayoutInputPassword)
                            mLayoutInputPassword.setVisibility(View.VISIBLE);

                        mCurrentStep = STEP_INPUT_PASSWORD;

                        // Going back to the password stage restores the password prompt and clears
                        // the field, so the user must type the password again to move forward.
                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.VISIBLE);
                        mWarningText.setVisibility(View.GONE);
                        mTipsText.setText(getResources().getString(R.string.bind_mobile_confirm_password));

                        if (null != mPasswordEdit) {
                            mPasswordEdit.setText("");
                        }

                        KeyBoardUtils.hideKeyboard(ReBindAuthPhoneActivity.this);
                        break;
                    case STEP_INPUT_AUTHCODE:
                        // 隐藏：验证码输入
                        if (null != mLayoutInputAuthCode)
                            mLayoutInputAuthCode.setVisibility(View.GONE);

                        // 显示：手机号输入
                        if (null != mLayoutInputPhone)
                            mLayoutInputPhone.setVisibility(View.VISIBLE);

                        mCurrentStep = STEP_INPUT_PHONENUM;

                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.VISIBLE);
                        mWarningText.setVisibility(View.GONE);
                        mTipsText.setText(getResources().getString(R.string.bind_mobile_mobile_number));

                        // When leaving the code stage, the next button is made clickable again and
                        // the resend countdown is stopped. A later request then starts a fresh
                        // countdown.
                        if (null != mNextStepBtn)
                            mNextStepBtn.setClickable(true);

                        if (null != timer) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                        break;
                    default:
                        break;

                }
            }
        };
        mGzbToolBar.setBackOnClickListener(listener);
    }

    protected void initViews() {
        layout_tips = findViewById(R.id.layout_tips);
        mTipsText = (TextView) findViewById(R.id.text_content);
        mWarningText = (TextView) findViewById(R.id.warning_text);

        // 初始显示STEP： 已绑定手机号界面
        if (null == mLayoutBindPhone) {
            // A ViewStub can be inflated only once, which is why the null check guards it. On a
            // second visit the else branch just shows the inflated layout again.
            ViewStub stub = (ViewStub) findViewById(R.id.rebind_phone_layout);
            mLayoutBindPhone = stub.inflate();

            // Lookups go through the activity because the inflated stub content is now part of the
            // activity's view tree.
            mOldAuthPhoneText = (TextView) findViewById(R.id.phonenum_text);
            mOldAuthPhoneText.setText(mOldPhoneNum);

            // 重绑定手机号按钮
            Button mChangePhoneBtn = (Button) findViewById(R.id.change_phonenum);
            mChangePhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stage is set before the password view is built, so a back press from
                    // there returns to this screen.
                    mCurrentStep = STEP_INPUT_PASSWORD;
                    // 隐藏：已绑定手机号界面
                    if (null != mLayoutBindPhone)
                        mLayoutBindPhone.setVisibility(View.GONE);

                    // 构造：密码输入界面
                    buildInputPasswordView();
                }
            });

        } else {
            mLayoutBindPhone.setVisibility(View.VISIBLE);
        }
    }

    /*
        构造密码界面
     */
    private void buildInputPasswordView() {
        // Resets the tips area to the password prompt every time. A warning left over from an
        // earlier attempt is hidden.
        layout_tips.setVisibility(View.VISIBLE);
        mTipsText.setVisibility(View.VISIBLE);
        mWarningText.setVisibility(View.GONE);
        mTipsText.setText(getResources().getString(R.string.bind_mobile_confirm_password));

        if (null == mLayoutInputPassword) {
            ViewStub stub = (ViewStub) findViewById(R.id.input_password_layout);
            mLayoutInputPassword = stub.inflate();

            // 自动唤起键盘
            mPasswordEdit = (EditText) mLayoutInputPassword.findViewById(R.id.input_password);
            // Focusing the field on first inflation is meant to bring up the keyboard. Later
            // visits only clear the text.
            mPasswordEdit.requestFocus();

            Button mPasswordNextBtn = (Button) mLayoutInputPassword.findViewById(R.id.passwordNextStepBtn);

            // 密码输入状态
            mPasswordNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password is checked locally against the value from
                    // LocalConfigs.getUserPassword. No presenter call is made at this stage, and
                    // an empty entry is rejected before that comparison.
                    mPassword = mPasswordEdit.getText().toString();
                    if (TextUtils.isEmpty(mPassword)) {
                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.GONE);
                        mWarningText.setVisibility(View.VISIBLE);
                        mWarningText.setText(getResources().getString(R.string.bind_mobile_password_cannot_empty));
                        return;
                    }

                    if (mPassword.equals(LocalConfigs.getUserPassword(ReBindAuthPhoneActivity.this))) {
                        // 修改STEP, 显示下一级输入
                        mCurrentStep = STEP_INPUT_PHONENUM;

                        // 隐藏：密码输入
                        if (null != mLayoutInputPassword)
                            mLayoutInputPassword.setVisibility(View.GONE);

                        buildInputPhoneView();
                    } else {
                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.GONE);
                        mWarningText.setVisibility(View.VISIBLE);
                        mWarningText.setText(getResources().getString(R.string.bind_mobile_password_incorrect));
                    }
                }
            });
        } else {
            // Returning to this stage clears the old entry, so a previous correct password cannot
            // be reused without retyping it.
            mLayoutInputPassword.setVisibility(View.VISIBLE);

            if (null != mPasswordEdit)
                mPasswordEdit.setText("");
        }
    }

    /*
        构造新手机号界面
     */
    private void buildInputPhoneView() {
        layout_tips.setVisibility(View.VISIBLE);
        mTipsText.setVisibility(View.VISIBLE);
        mWarningText.setVisibility(View.GONE);
        mTipsText.setText(getResources().getString(R.string.bind_mobile_mobile_number));

        // Same lazy pattern as the password stage. The next button is stored in a field because
        // the presenter callbacks re-enable it.
        if (null == mLayoutInputPhone) {
            ViewStub stub = (ViewStub) findViewById(R.id.input_phonenum_layout);
            mLayoutInputPhone = stub.inflate();

            // 自动唤起键盘
            mAuthPhoneEdit = (EditText) mLayoutInputPhone.findViewById(R.id.input_mobile_num);
            mAuthPhoneEdit.requestFocus();

            mNextStepBtn = (Button) mLayoutInputPhone.findViewById(R.id.mobileNumNextStepBtn);
            mNextStepBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejects an empty number and a number equal to the current bound one. Only
                    // after both checks does it hide this layout and ask the presenter to send a
                    // code.
                    mNewPhoneNum = mAuthPhoneEdit.getText().toString();

                    if (TextUtils.isEmpty(mNewPhoneNum)) {
                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.GONE);
                        mWarningText.setVisibility(View.VISIBLE);
                        mWarningText.setText(getResources().getString(R.string.qx_progresshud_namecannotempty));
                        return;
                    }

                    if (mNewPhoneNum.equals(mOldPhoneNum)) {
                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.GONE);
                        mWarningText.setVisibility(View.VISIBLE);
                        mWarningText.setText(getResources().getString(R.string.bind_mobile_num_is_same));
                        return;
                    }

                    // 下一级验证码输入
                    mCurrentStep = STEP_INPUT_AUTHCODE;

                    // 隐藏：手机号输入
                    if (null != mLayoutInputPhone)
                        mLayoutInputPhone.setVisibility(View.GONE);
                    // The stage is already set to the code stage and the phone layout is hidden
                    // before the request result is known. onApplyAuthCodePhoneFail shows the phone
                    // layout again if the code layout never appeared.
                    mWarningText.setVisibility(View.GONE);
                    mReBindAuthPhonePresenter.applyAuthCode(mNewPhoneNum);
                }
            });
        } else {
            mLayoutInputPhone.setVisibility(View.VISIBLE);

            if (null != mAuthPhoneEdit)
                mAuthPhoneEdit.setText("");
        }
    }

    /*
        构造验证码输入界面
     */
    private void buildInputAuthCodeView() {
        // Inflated only after a code request succeeds, from onApplyAuthCodePhoneSuccess. The
        // lookups below go through the activity's whole view tree.
        if (null == mLayoutInputAuthCode) {
            ViewStub stub = (ViewStub) findViewById(R.id.input_authcode_layout);
            mLayoutInputAuthCode = stub.inflate();

            // 自动唤起键盘
            mAuthCodeEdit = (EditText) findViewById(R.id.input_auth_code);
            mAuthCodeEdit.requestFocus();

            mRetryGetAuthCodeBtn = (Button) findViewById(R.id.retry_get_authcode);
            // Resend starts unclickable. The countdown in delayShowButton re-enables it when it
            // ends.
            mRetryGetAuthCodeBtn.setClickable(false);
            mRetryGetAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-requests a code for the same new number and disables the button again
                    // until the next countdown finishes.
                    mReBindAuthPhonePresenter.applyAuthCode(mNewPhoneNum);
                    mRetryGetAuthCodeBtn.setClickable(false);
                }
            });

            Button mVerifyAuthCodeBtn = (Button) findViewById(R.id.verify_authcode);
            mVerifyAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code must be non-empty and digits only before it is sent. Each failure
                    // shows its own warning and keeps the user on this stage.
                    mAuthCode = mAuthCodeEdit.getText().toString();
                    if (TextUtils.isEmpty(mAuthCode)) {
                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.GONE);
                        mWarningText.setVisibility(View.VISIBLE);
                        mWarningText.setText(getResources().getString(R.string.bind_mobile_authcode_empty));
                        return;
                    }

                    if (!TextUtils.isDigitsOnly(mAuthCode)) {
                        layout_tips.setVisibility(View.VISIBLE);
                        mTipsText.setVisibility(View.GONE);
                        mWarningText.setVisibility(View.VISIBLE);
                        mWarningText.setText(getResources().getString(R.string.bind_mobile_does_not_exist));
                        return;
                    }

                    // 提交新号码与验证码进行绑定
                    mReBindAuthPhonePresenter.bindAuthKeyPhone(mNewPhoneNum, mAuthCode);
                }
            });
        } else {
            mLayoutInputAuthCode.setVisibility(View.VISIBLE);

            if (null != mAuthCodeEdit)
                mAuthCodeEdit.setText("");
        }
    }

    /**
     * Starts a one-second countdown on the resend button, cancelling any countdown already
     * running. The tick with i == 1 stops the timer and restores the plain resend label with the
     * button clickable.
     */
    private void delayShowButton() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // The new timer is kept in a final local as well as in the field. The tasks can then check
        // whether the field still refers to them.
        final Timer newTimer = new Timer();
        timer = newTimer;
        // The first tick runs at once and then one runs every 1000 ms. With i starting at 60,
        // ticks show 60, 59 and so on down to 2, and the tick at about 59 seconds has i == 1 and
        // ends the countdown.
        timer.schedule(new TimerTask() {
            int i = 60;

            @Override
            public void run() {
                if (i == 1) {
                    newTimer.cancel();
                    MainThreadExecutor.newInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The field is cleared only if no newer countdown has replaced it.
                            // This keeps a finishing old timer from wiping out the reference to a
                            // running new one.
                            if (timer == newTimer) {
                                timer = null;
                            }
                            String origText = getResources().getString(R.string.bind_mobile_str_resent);
                            if (null != mRetryGetAuthCodeBtn) {
                                mRetryGetAuthCodeBtn.setText(origText);
                                mRetryGetAuthCodeBtn.setClickable(true);
                            }
                        }
                    });
                } else {
                    // i is copied into a final local so the posted Runnable shows the value of
                    // this tick, not one changed by the later decrement.
                    final int count = i;
                    MainThreadExecutor.newInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String origText = getResources().getString(R.string.bind_mobile_str_resent);
                            if (null != mRetryGetAuthCodeBtn) {
                                mRetryGetAuthCodeBtn.setText(String.format(getResources().getString(R.string.plan_time), String.valueOf(count)) + origText);
                            }
                        }
                    });
                }
                i--;
            }
        }, 0, 1000);
    }

    private boolean netWorkConnected() {
        if (!NetworkUtils.isConnected(this)) {
            MainThreadExecutor.newInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (ContextUtils.isActivityDestroyed(ReBindAuthPhoneActivity.this)) {
                        return;
                    }

                    layout_tips.setVisibility(View.VISIBLE);
                    mTipsText.setVisibility(View.GONE);
                    mWarningText.setVisibility(View.VISIBLE);
                    mWarningText.setText(getResources().getString(R.string.dial_number_network_error));

                    new MaterialDialog.Builder(ReBindAuthPhoneActivity.this)
                            .theme(Theme.LIGHT)
                            .title(getResources().getString(R.string.tip))
                            .content(getResources().getString(R.string.qx_tipsfornetworkisbadandtryagainlater))
                            .positiveText(R.string.setting)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // 进入设置网络界面
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates and starts the SMS catcher only once. Incoming messages are reduced to a 4-digit
     * code, which is placed into the code field if that field has been inflated.
     */
    private void registerSMSReceiver() {
        if (null == smsVerifyCatcher) {
            smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
                @Override
                public void onSmsCatch(String message) {
                    String code = spliteNumberFromString(message);
                    if (null != mAuthCodeEdit) {
                        mAuthCodeEdit.setText(code);
                        mAuthCodeEdit.setSelection(code.length());
                    }
                }

            });
            smsVerifyCatcher.onStart();
        }
    }

    /**
     * Stops the catcher and drops the reference, so a repeated call does nothing. An
     * IllegalArgumentException from stopping is caught and printed instead of being thrown.
     */
    private void unRegisterSMSReceiver() {
        try {
            // 注销广播接收
            if (null != smsVerifyCatcher) {
                smsVerifyCatcher.onStop();
                smsVerifyCatcher = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void reBindAuthPhone(String newPhoneNum, String authCode) {
        mProgressDialog = GzbDialogUtils.createProgressDialog(this,
                getResources().getString(R.string.bind_mobile_num),
                getResources().getString(R.string.submitting));

        if (mProgressDialog != null) {
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 拦截返回键
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            mProgressDialog.show();
        }
        mReBindAuthPhonePresenter.bindAuthKeyPhone(newPhoneNum, authCode);
    }

    /**
     * 注册短信验证码监听
     */
    private void requestPermissions() {
        // Permission handling here consists only of starting the SMS catcher. Results for request
        // code 12 arrive in onRequestPermissionsResult.
        registerSMSReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 12, every result is sorted into granted and denied lists. The catcher
        // is started again only when none were denied; any other request code goes to the base
        // class.
        switch (requestCode) {
            case 12:
                List<String> grantedPermissions = new LinkedList<>();
                List<String> deniedPermissions = new LinkedList<>();
                for (int i = 0, cnt = permissions.length; i < cnt; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(permissions[i]);
                    } else if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    if (null != smsVerifyCatcher)
                        smsVerifyCatcher.onStart();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returns the first run of exactly four consecutive digits, or an empty string if there is
     * none. For "code 123456, ref 4821" it skips "123456" because \d+ matches the whole run, and
     * it returns "4821".
     */
    public static String spliteNumberFromString(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String number = matcher.group();
            if (number.length() == 4) {
                return number;
            }
        }
        return "";
    }

    @Override
    public void onApplyAuthCodePhoneSuccess(final String sendChannel) {
        // The presenter may call this off the main thread, so all view changes are posted. It
        // moves to the code stage, builds or re-shows the code layout, and then starts the resend
        // countdown.
        MainThreadExecutor.newInstance().execute(new Runnable() {
            @Override
            public void run() {
                mCurrentStep = STEP_INPUT_AUTHCODE;

                // 隐藏：手机号输入
                if (null != mLayoutInputPhone)
                    mLayoutInputPhone.setVisibility(View.GONE);

                buildInputAuthCodeView();
                layout_tips.setVisibility(View.VISIBLE);
                mWarningText.setVisibility(View.GONE);
                mTipsText.setVisibility(View.VISIBLE);

                // The tip depends on the delivery channel. "text" names the number the code was
                // sent to, "voice" shows the voice message, and any other value leaves the tip
                // text as it was.
                if (sendChannel.equals("text")) {
                    mTipsText.setText(String.format(getResources().getString(R.string.qx_authcodesent), mNewPhoneNum));
                } else if (sendChannel.equals("voice")) {
                    mTipsText.setText(getResources().getString(R.string.authcode_sent_by_voice));
                }
                delayShowButton();
            }
        });
    }

    @Override
    public void onApplyAuthCodePhoneFail(int error) {
        // Error 602 selects the authcode_too_often message, and any other code selects the general
        // failure message. The choice is made before posting to the main thread.
        int resId;
        if (error != 602)
            resId = R.string.qx_getverifycodefailed;
        else
            resId = R.string.authcode_too_often;

        final int i = resId;
        MainThreadExecutor.newInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != mNextStepBtn)
                    mNextStepBtn.setClickable(true);

                // Restores the phone stage only when the stage was already set to the code stage
                // but the code layout is not on screen, which means the first request failed. A
                // failed resend while the code layout is visible keeps the user on that stage.
                if (mCurrentStep == STEP_INPUT_AUTHCODE && (null == mLayoutInputAuthCode || mLayoutInputAuthCode.getVisibility() != View.VISIBLE)) {
                    mCurrentStep = STEP_INPUT_PHONENUM;
                    if (null != mLayoutInputPhone)
                        mLayoutInputPhone.setVisibility(View.VISIBLE);
                }

                layout_tips.setVisibility(View.VISIBLE);
                mTipsText.setVisibility(View.GONE);
                mWarningText.setVisibility(View.VISIBLE);
                mWarningText.setText(getResources().getString(i));
            }
        });
    }

    /**
     * Stops SMS catching, closes the progress dialog if it is showing, and returns the new number
     * to the caller before finishing.
     */
    @Override
    public void onBindAuthKeyPhoneSuccess(String newPhoneNum) {
        // 注销广播接收
        unRegisterSMSReceiver();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Intent data = new Intent();

        //把返回数据存入Intent
        data.putExtra("content", newPhoneNum);

        //设置返回数据
        this.setResult(RESULT_OK, data);

        //关闭Activity
        this.finish();
    }

    @Override
    public void onBindAuthKeyPhoneError(final int errorCode) {
        final StringBuilder errBuild = new StringBuilder();
        // Errors 52, 612 and 615 each map to a specific warning shown inline on the main thread.
        // Every other code takes the default branch.
        switch (errorCode) {
            case 52:
                errBuild.append(getResources().getString(R.string.bind_mobile_mobile_num_is_binded));
                break;
            case 612:
                errBuild.append(getResources().getString(R.string.bind_mobile_does_not_exist));
                break;
            case 615:
                errBuild.append(getResources().getString(R.string.forget_password_error_expired));
                break;
            // The default branch shows a long toast with the server-failure message and returns at
            // once. The inline warning block below is not reached for it.
            default:
                errBuild.append(getResources().getString(R.string.qx_operationfailedforserver));
                GzbToastUtils.show(ReBindAuthPhoneActivity.this, R.string.qx_operationfailedforserver, Toast.LENGTH_LONG);
                return;
        }

        // The dialog and warning changes are posted, because this callback is not guaranteed to
        // run on the main thread.
        MainThreadExecutor.newInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                layout_tips.setVisibility(View.VISIBLE);
                mTipsText.setVisibility(View.GONE);
                mWarningText.setVisibility(View.VISIBLE);
                mWarningText.setText(errBuild.toString());
            }
        });
    }

    /**
     * Only views that exist at call time are passed to dynamicAddView. The null checks skip any
     * that have not been looked up yet.
     */
    public void setUpSkin() {
        if (null != mOldAuthPhoneText) {
            dynamicAddView(mOldAuthPhoneText, "textColor", R.color.color_maintext);
        }

        if (null != mTipsText) {
            dynamicAddView(mTipsText, "textColor", R.color.color_subtext);
        }
    }
}
