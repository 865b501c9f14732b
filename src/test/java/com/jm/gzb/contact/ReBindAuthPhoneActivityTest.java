package com.jm.gzb.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jm.gzb.R;
import com.jm.gzb.contact.ui.activity.ReBindAuthPhoneActivity;
import com.jm.gzb.data.LocalConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReBindAuthPhoneActivityTest {

    @Test
    public void passwordAndNumberAreCheckedThenTheCodeRequestFailsWithoutServer() {
        LocalConfigs.saveUserPassword(RuntimeEnvironment.getApplication(), "secret");
        Intent intent = new Intent().putExtra("authPhone", "13800000000");
        ReBindAuthPhoneActivity activity = Robolectric.buildActivity(ReBindAuthPhoneActivity.class, intent).setup().get();
        TextView warning = activity.findViewById(R.id.warning_text);
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.phonenum_text)).getText().toString());

        activity.findViewById(R.id.change_phonenum).performClick();
        ((EditText) activity.findViewById(R.id.input_password)).setText("wrong");
        activity.findViewById(R.id.passwordNextStepBtn).performClick();
        assertEquals(activity.getString(R.string.bind_mobile_password_incorrect), warning.getText().toString());

        ((EditText) activity.findViewById(R.id.input_password)).setText("secret");
        activity.findViewById(R.id.passwordNextStepBtn).performClick();
        EditText phone = activity.findViewById(R.id.input_mobile_num);
        phone.setText("13800000000");
        activity.findViewById(R.id.mobileNumNextStepBtn).performClick();
        assertEquals(activity.getString(R.string.bind_mobile_num_is_same), warning.getText().toString());

        phone.setText("13900000000");
        activity.findViewById(R.id.mobileNumNextStepBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.qx_getverifycodefailed), warning.getText().toString());
        // the number stays on screen for another try
        assertTrue(phone.isShown());
    }

    @Test
    public void smsCodeIsTheFirstFourDigitNumber() {
        assertEquals("4821", ReBindAuthPhoneActivity.spliteNumberFromString("No. 12 code 4821 valid 10 min"));
        assertEquals("", ReBindAuthPhoneActivity.spliteNumberFromString("code 123456"));
    }
}
