/*
 * Shows the privacy notice with two tappable phrases that open bundled HTML pages for the privacy
 * agreement and the terms of use. Callers start it for a result through ShowPrivacyAgreement.
 * Agree records in LocalConfigs that the notice is no longer needed and returns RESULT_OK. Reject
 * finishes without setting a result, so the caller receives Android's default RESULT_CANCELED. The
 * JeWebViewController callbacks are implemented as no-ops, and getResources resets the resource
 * configuration to defaults on every call.
 */
package com.jm.gzb.system.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.huawei.secure.android.common.util.LogsUtil;
import com.jm.gzb.R;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.system.GzbApplication;
import com.jm.gzb.ui.browser.JeWebViewController;
import com.jm.gzb.utils.OpenUrlUtils;

/**
 * 隐私通知 Activity
 */
public class ShowPrivacyAgreementActivity extends AppCompatActivity implements JeWebViewController {
    private static final String TAG = "ShowPrivacyAgreementActivity";

    /**
     * Uses startActivityForResult so the caller can tell Agree, which returns RESULT_OK, from
     * Reject or Back, which set no result, by the given requestCode.
     */
    public static void ShowPrivacyAgreement(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShowPrivacyAgreementActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_privacy_agreement);
        ((GzbApplication)getApplication()).setStartFromUser();
        initView();
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the show-privacy flag before returning, so the agreement is recorded even
                // if the caller ignores the result.
                LocalConfigs.setShowPrivacyAgreement(ShowPrivacyAgreementActivity.this, false);
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * None of these JeWebViewController callbacks does anything; the custom-view ones return
     * false.
     */
    @Override
    public void updateTitle(String title) {

    }

    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onPageLoadFinish() {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){

    }

    @Override
    public void onCreateView(WebView view, Message resultMsg) {

    }

    @Override
    public boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    @Override
    public boolean onHideCustomView() {
        return false;
    }

    /**
     * On each call, a configuration reset by setToDefaults is applied to the shared Resources
     * object. Values such as font scale therefore return to their defaults for every later lookup,
     * including the link color read in MyClickableSpan.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Builds the notice from a single string resource and makes two phrases inside it clickable.
     * Any exception is caught and logged, leaving the TextView without this content. For example,
     * if a phrase is not found, indexOf returns -1, the start becomes -2, and setSpan throws.
     */
    private void initView() {
        TextView mTvContent = findViewById(R.id.tv_content);
        try {
            SpannableStringBuilder style = new SpannableStringBuilder();
            String instructionForUseStr = getString(R.string.instruction_for_use);
            style.append(instructionForUseStr);

            String aboutUsPrivacyAgreementStr = getString(R.string.about_us_privacy_agreement);
            // Offsets are computed against instructionForUseStr, which matches the builder because
            // that string is its only content.
            getGzbSpan(style, instructionForUseStr, aboutUsPrivacyAgreementStr, new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    OpenUrlUtils.openUrl(ShowPrivacyAgreementActivity.this, "file:///android_asset/privacy.html", true);
                }
            });
            String userUsageProtocolSrt = getString(R.string.user_usage_protocol);
            getGzbSpan(style, instructionForUseStr, userUsageProtocolSrt, new MyClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    OpenUrlUtils.openUrl(ShowPrivacyAgreementActivity.this, "file:///android_asset/tos.html", true);
                }
            });

            // LinkMovementMethod lets the ClickableSpans receive taps. The transparent highlight
            // color stops the tapped range from being shaded.
            mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
            mTvContent.setText(style);
            mTvContent.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        }catch (Exception e) {
            LogsUtil.e(TAG, "initView() Exception e:" + e.getMessage());
        }
    }

    // The span also covers one character on each side of spanStr
    private void getGzbSpan(SpannableStringBuilder build, String baseStr, String spanStr, ClickableSpan clickableSpan) {
        // Only the first occurrence of spanStr is linked, and spans use flag 0. Example: in "Read
        // [Privacy] now", "Privacy" starts at 6, so start is 5 and the end variable is 5 + 7 + 1 =
        // 13. setSpan's exclusive end of 14 covers indexes 5 through 13, which are the two
        // brackets and the word.
        int startUserUsageProtocol = baseStr.indexOf(spanStr) - 1;
        int endUserUsageProtocol = startUserUsageProtocol + spanStr.length() + 1;
        build.setSpan(clickableSpan, startUserUsageProtocol, endUserUsageProtocol + 1, 0);
    }
    
    /**
     * Draws link text in blue_2582d1 with no underline. It is an inner class, so it reads the
     * color through this activity's overridden getResources.
     */
    abstract class MyClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue_2582d1));
            ds.setUnderlineText(false);
        }
    }
}
