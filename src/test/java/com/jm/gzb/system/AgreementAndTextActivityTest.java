package com.jm.gzb.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.jm.gzb.R;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.system.ui.activity.ShowPrivacyAgreementActivity;
import com.jm.gzb.system.ui.activity.ShowTextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementAndTextActivityTest {

    @Test
    public void agreeingClearsTheFlagAndReturnsOk() throws Exception {
        ShowPrivacyAgreementActivity activity = Robolectric.setupActivity(ShowPrivacyAgreementActivity.class);
        LocalConfigs.setShowPrivacyAgreement(activity, true);
        TextView content = activity.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        assertEquals(activity.getString(R.string.instruction_for_use), text.toString());
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // The two links open the bundled privacy policy and terms in the app's web page.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            String url = shadowOf(activity).getNextStartedActivity().getBundleExtra("web_bundle").getString("web_url");
            activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }

        activity.findViewById(R.id.btn_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(LocalConfigs.getShowPrivacyAgreement(activity));
    }

    @Test
    public void rejectingLeavesTheAgreementPending() {
        ShowPrivacyAgreementActivity activity = Robolectric.setupActivity(ShowPrivacyAgreementActivity.class);
        LocalConfigs.setShowPrivacyAgreement(activity, true);
        activity.findViewById(R.id.btn_reject).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(LocalConfigs.getShowPrivacyAgreement(activity));
    }

    @Test
    public void textScreenShowsTheTextAndClosesOnTap() {
        Intent intent = new Intent().putExtra("TEXT", "hello /微笑");
        ShowTextActivity activity = Robolectric.buildActivity(ShowTextActivity.class, intent).setup().get();
        TextView view = activity.findViewById(R.id.show_text);
        assertEquals("hello /微笑", view.getText().toString());
        assertEquals(1, ((Spanned) view.getText()).getSpans(0, view.length(), android.text.style.ImageSpan.class).length);
        view.performClick();
        assertTrue(activity.isFinishing());
    }
}
