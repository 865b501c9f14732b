package com.jm.gzb.account.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.gzb.R;
import com.jm.gzb.data.LocalConfigs;
import com.jm.toolkit.JMErrorCode;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.login.event.ConnectionEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Signs in with account and password. The account is kept in the local settings; the screen
 * closes once the toolkit reports a successful login.
 */
public class LoginPasswordActivity extends AppCompatActivity {

    private EditText mAccount;
    private EditText mPassword;

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mAccount = new EditText(this);
        mAccount.setHint(R.string.login_account);
        mAccount.setText(LocalConfigs.getUserAccount(this));
        mPassword = new EditText(this);
        mPassword.setHint(R.string.login_password);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText(R.string.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        layout.addView(mAccount);
        layout.addView(mPassword);
        layout.addView(login);
        setContentView(layout);
        JMToolkit.instance().registerListener(this);
    }

    private void login() {
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        LocalConfigs.saveUserAccount(this, account);
        LocalConfigs.saveUserPassword(this, password);
        JMToolkit.instance().getLoginManager().login(account, password);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        if (event.getCode() == JMErrorCode.LOGIN_SUCCESS) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        JMToolkit.instance().unregisterListener(this);
        super.onDestroy();
    }
}
