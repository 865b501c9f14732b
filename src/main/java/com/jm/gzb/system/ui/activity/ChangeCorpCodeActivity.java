/*
 * Lets the user enter a corporate code, find the matching server, and continue to the password
 * login screen. Tapping Next locks the button and calls getCorpCode, which asks the JSON-RPC
 * manager for the server info. On success it keeps the reply in mDomainInfo, points the login
 * manager at the returned inner and outer addresses, and chains into updateGlobalConfig. Only when
 * that second request succeeds is the domain info saved to LocalConfigs and LoginPasswordActivity
 * opened. A failure in either request goes through onFetchDataError, which restores the button and
 * shows a toast.
 */
package com.jm.gzb.system.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMResult;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.JSONRPC.entity.GetDomainResponse;

public class ChangeCorpCodeActivity extends GzbBaseActivity {

    TextView mCorpCodeText;
    EditText mCorpCodeEdit;
    LoadingView mNextButton;
    /**
     * Written only in getServerInfo's success callback and read in updateGlobalConfig's success
     * callback, where it is stored as JSON, so it must be set before that second request
     * completes.
     */
    GetDomainResponse mDomainInfo;
    TextView mTvEnterServerAddress;

    /**
     * Launches through ContextUtils rather than Context.startActivity, so the caller passes a
     * plain Context; no extras are attached.
     */
    public static void startActivity(Context activity) {
        Log.d("ChangeCorpCodeActivity", "startActivity()");
        Intent intent = new Intent(activity, ChangeCorpCodeActivity.class);
        ContextUtils.startActivity(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_corp_code);

        setStatusBarColor(Color.WHITE);
        initView();
        setUpSkin();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        mCorpCodeText = (TextView) findViewById(R.id.corp_login_text);
        mCorpCodeEdit = (EditText) findViewById(R.id.corp_code_edit);
        mNextButton = (LoadingView) findViewById(R.id.btn_next);
        mTvEnterServerAddress = findViewById(R.id.tvEnterServerAddress);
        mTvEnterServerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeServerAddressActivity.startActivity(ChangeCorpCodeActivity.this);
            }
        });

        if (mNextButton != null) {
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button switches to its loading state and is disabled before the request,
                    // so it cannot start a second lookup while one is running. onFetchDataError
                    // undoes each of these four steps.
                    disable();
                    mNextButton.showProgressBar();
                    mNextButton.setText(getString(R.string.login_matching));
                    mNextButton.setEnabled(false);
                    getCorpCode();
                }
            });
        }
    }

    private void getCorpCode() {
        // Only leading and trailing spaces are removed. An empty code is not rejected here and is
        // sent to getServerInfo as is.
        String corpCode = mCorpCodeEdit.getText().toString().trim();
        JMToolkit.instance().getJSONRPCManager().getServerInfo(corpCode, new IJMCallback<GetDomainResponse, JMResult>() {
            @Override
            public void onSuccess(GetDomainResponse getDomainResponse) {
                mDomainInfo = getDomainResponse;
                // The login manager gets the new addresses before updateGlobalConfig runs, so the
                // config request is made only after the address change. Nothing is persisted until
                // that request succeeds.
                JMToolkit.instance().getLoginManager().setServerAddress(getDomainResponse.getInnerIp(), getDomainResponse.getInnerPort(), getDomainResponse.getOuterIp(), getDomainResponse.getOuterPort());
                updateGlobalConfig();
            }

            @Override
            public void onError(JMResult jmResult) {
                // A message from the toolkit takes priority. Without one, NETWORK_ERR gets the
                // network tip and any other code gets the generic request-failed text.
                if (!TextUtils.isEmpty(jmResult.getMessage())) {
                    onFetchDataError(jmResult.getMessage());
                    return;
                }
                if (jmResult.getCode() == JMErrorCode.NETWORK_ERR) {
                    onFetchDataError(getString(R.string.qx_tipsfornetworkisbadandtryagainlater));
                } else {
                    onFetchDataError(getString(R.string.request_fail));
                }
            }
        });
    }

    private void updateGlobalConfig() {
        JMToolkit.instance().getJSONRPCManager().updateGlobalConfig(new IJMCallback<JMResult, JMResult>() {
            @Override
            public void onSuccess(JMResult jmResult) {
                // Saving the corp info and the first-installation flag happens only here, after
                // both requests have succeeded, so a failed config update leaves the stored
                // settings unchanged.
                LocalConfigs.saveCorpInfo(ChangeCorpCodeActivity.this, JSON.toJSONString(mDomainInfo));
                LocalConfigs.saveIsFirstInstallation(ChangeCorpCodeActivity.this);
                gotoLoginActivity();
            }

            @Override
            public void onError(JMResult jmResult) {
                onFetchDataError(getString(R.string.failed_get_general_config));
            }
        });
    }

    /**
     * Wrapped in runOnUiThread so the button and toast changes run on the main thread, whichever
     * thread the toolkit callback arrives on.
     */
    public void onFetchDataError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enable();
                mNextButton.hideProgressBar();
                mNextButton.setText(getString(R.string.next));
                mNextButton.setEnabled(true);

                //show error message
                GzbToastUtils.show(ChangeCorpCodeActivity.this, message, Toast.LENGTH_SHORT);
            }
        });

    }


    /**
     * Calling finish after startActivity removes this screen, so Back from the login screen does
     * not return to the corp-code entry.
     */
    public void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Registers the label, the server-address link and the Next button with the base class's
     * dynamicAddView, each under the named attribute and resource.
     */
    private void setUpSkin() {
        dynamicAddView(mCorpCodeText, "textColor", R.color.color_selectiontext);
        dynamicAddView(mTvEnterServerAddress, "textColor", R.color.color_selectiontext);
        dynamicAddView(mNextButton, "background", R.drawable.skin_selector_radius_button);
    }

}
