/*
 * Lets the user enter intranet and extranet server addresses as host:port, instead of looking them
 * up by corporate code. refreshLoginButton enables Next only while both fields split into two
 * parts with a numeric port. Pressing Next runs setServerAddress, which parses the fields again,
 * points the login manager at the addresses, and starts updateGlobalConfig. When that request
 * succeeds, a GetDomainResponse is built from the typed values and saved together with the
 * addresses, and LoginPasswordActivity opens. The fields are prefilled from the saved addresses,
 * and the corporate-code link simply finishes this screen.
 */
package com.jm.gzb.system.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jm.gzb.R;
import com.jm.gzb.account.ui.activity.LoginPasswordActivity;
import com.velreren.gzb.base.GzbBaseActivity;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.ui.view.LoadingView;
import com.jm.gzb.utils.ContextUtils;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.JSONRPC.entity.GetDomainResponse;

public class ChangeServerAddressActivity extends GzbBaseActivity {
    public static final String TAG = "ChangeServerAddressActivity";
    TextView mTvServerAddress;
    EditText mEtIntranet;
    EditText mEtExtranet;
    LoadingView mNextButton;
    GetDomainResponse mDomainInfo;
    TextView mTvCorp;

    public static void startActivity(Context activity) {
        Intent intent = new Intent(activity, ChangeServerAddressActivity.class);
        ContextUtils.startActivity(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_server_address);

        setStatusBarColor(Color.WHITE);
        initView();
        setUpSkin();
    }

    private void initView() {
        mTvServerAddress = (TextView) findViewById(R.id.tvServerAddress);
        mEtIntranet = findViewById(R.id.etIntranet);
        mEtExtranet = findViewById(R.id.etExtranet);
        mNextButton = (LoadingView) findViewById(R.id.btn_next);
        // Starts disabled. The text watchers are registered before the prefill in initView, so the
        // setText calls there run refreshLoginButton and can enable the button for valid saved
        // values.
        mNextButton.setEnabled(false);

        mTvCorp = findViewById(R.id.tvCorp);
        // When the config_customized resource is true, the link back to corporate-code entry is
        // hidden. The click listener is still attached.
        if (getResources().getBoolean(R.bool.config_customized)) {
            mTvCorp.setVisibility(View.GONE);
        }
        mTvCorp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (mNextButton != null) {
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disable();
                    mNextButton.showProgressBar();
                    mNextButton.setText(getString(R.string.login_matching));
                    mNextButton.setEnabled(false);
                    //check address
                    if (!setServerAddress()) {
                        // On a format failure the button is restored and a toast shown at once. On
                        // success it stays in its loading state until the updateGlobalConfig
                        // callback either leaves the screen or calls onFetchDataError.
                        onFetchDataError(getString(R.string.qx_incorrectformat));
                    }
                }
            });
        }

        // Only afterTextChanged does work. Every edit to either field rechecks both fields
        // together.
        mEtIntranet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshLoginButton();
            }
        });

        mEtExtranet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshLoginButton();
            }
        });

        // Prefill needs both saved hosts to be non-empty. A saved host "host" with port 8080
        // appears as "host:8080", which passes refreshLoginButton.
        String innerHost = LocalConfigs.getServerAddressInnerHost(this);
        int innerPort = LocalConfigs.getServerAddressInnerPort(this);
        String outerHost = LocalConfigs.getServerAddressOuterHost(this);
        int outerPort = LocalConfigs.getServerAddressOuterPort(this);

        if (!(TextUtils.isEmpty(innerHost) || TextUtils.isEmpty(outerHost))) {
            mEtIntranet.setText(innerHost + ":" + innerPort);
            mEtExtranet.setText(outerHost + ":" + outerPort);

        }


    }

    /**
     * Returns false for malformed input; a true result means the address was applied and the
     * config request started. "host:80" splits into two parts, giving host "host" and port 80.
     * "host:80:1" gives three parts and fails. "host:" gives one part, because split drops
     * trailing empty strings, and fails. ":80" parses but leaves the host empty, so it fails at
     * the later emptiness check. Text without a colon also leaves the host empty.
     */
    private boolean setServerAddress() {
        String intranet = mEtIntranet.getText().toString();
        String innerIp = "";
        int innerPort = 0;
        if (!TextUtils.isEmpty(intranet) && intranet.contains(":")) {
            String[] inner = intranet.split(":");
            if (inner.length != 2) {
                return false;
            }
            innerIp = inner[0];
            String innerPortSth = inner[1];
            try {
                innerPort = Integer.parseInt(innerPortSth);
            } catch (Exception e) {
                return false;
            }
        }

        String extranet = mEtExtranet.getText().toString();
        String outerIp = "";
        int outerPort = 0;
        if (!TextUtils.isEmpty(extranet) && extranet.contains(":")) {
            String[] outer = extranet.split(":");
            if (outer.length != 2) {
                return false;
            }
            outerIp = outer[0];
            String outerPortSth = outer[1];
            try {
                outerPort = Integer.parseInt(outerPortSth);
            } catch (Exception e) {
                return false;
            }
        }
        if (TextUtils.isEmpty(innerIp) || TextUtils.isEmpty(outerIp)) {
            return false;
        }

        Log.d(TAG, "innerIp:" + innerIp);
        Log.d(TAG, "innerPort:" + innerPort);
        Log.d(TAG, "outerIp:" + outerIp);
        Log.d(TAG, "outerPort:" + outerPort);
        // The login manager is updated before the config request, but LocalConfigs is written only
        // once that request succeeds.
        JMToolkit.instance().getLoginManager().setServerAddress(innerIp, innerPort, outerIp, outerPort);


        // Returns true as soon as the request starts. The outcome arrives later through the
        // callback.
        updateGlobalConfig(innerIp, innerPort, outerIp, outerPort);
        return true;
    }

    /**
     * The parameters are final so the anonymous callback can capture them and save the values the
     * user actually typed.
     */
    private void updateGlobalConfig(final String innerHost, final int innerPort, final String outerHost, final int outerPort) {
        JMToolkit.instance().getJSONRPCManager().updateGlobalConfig(new IJMCallback<JMResult, JMResult>() {
            @Override
            public void onSuccess(JMResult jmResult) {
                // No server lookup took place, so a GetDomainResponse is built from the typed
                // values, with ports stored as strings. This gives the saved corp info the same
                // JSON shape that ChangeCorpCodeActivity stores.
                mDomainInfo = new GetDomainResponse();
                mDomainInfo.setInnerIp(innerHost);
                mDomainInfo.setInnerPort(String.valueOf(innerPort));
                mDomainInfo.setOuterIp(outerHost);
                mDomainInfo.setOuterPort(String.valueOf(outerPort));

                LocalConfigs.saveCorpInfo(ChangeServerAddressActivity.this, JSON.toJSONString(mDomainInfo));
                LocalConfigs.saveIsFirstInstallation(ChangeServerAddressActivity.this);
                // Stored separately so initView can read these addresses back and prefill the
                // fields the next time this screen opens.
                LocalConfigs.saveServerAddress(ChangeServerAddressActivity.this, innerHost, innerPort, outerHost, outerPort);
                gotoLoginActivity();
            }

            @Override
            public void onError(JMResult jmResult) {
                onFetchDataError(getString(R.string.failed_get_general_config));
            }
        });
    }

    public void onFetchDataError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enable();
                mNextButton.hideProgressBar();
                mNextButton.setText(getString(R.string.next));
                mNextButton.setEnabled(true);

                //show error message
                GzbToastUtils.show(ChangeServerAddressActivity.this, message, Toast.LENGTH_SHORT);
            }
        });

    }


    public void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginPasswordActivity.class);
        // Unlike ChangeCorpCodeActivity, this launch carries this class's TAG string as an extra
        // under the key "TAG".
        intent.putExtra("TAG", TAG);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same split and port checks as setServerAddress but does not check that the hosts
     * are non-empty. For example, ":80" in a field enables the button, and setServerAddress then
     * rejects it with the format toast.
     */
    private void refreshLoginButton() {
        String intranet = mEtIntranet.getText().toString();
        String extranet = mEtExtranet.getText().toString();
        boolean able = false;
        if (!TextUtils.isEmpty(intranet) && !TextUtils.isEmpty(extranet)
                && intranet.contains(":") && extranet.contains(":")) {
            String[] intranets = intranet.split(":");
            String[] extranets = extranet.split(":");

            if (intranets.length == 2 && extranets.length == 2) {
                // only checks that both ports are numeric
                try {
                    Integer.parseInt(intranets[1]);
                    Integer.parseInt(extranets[1]);
                    able = true;
                } catch (Exception e) {
                    able = false;
                }
            }
        }
        mNextButton.setEnabled(able);
    }

    private void setUpSkin() {
        dynamicAddView(mTvServerAddress, "textColor", R.color.color_selectiontext);
        dynamicAddView(mTvCorp, "textColor", R.color.color_selectiontext);
        dynamicAddView(mNextButton, "background", R.drawable.skin_selector_radius_button);

    }

}
