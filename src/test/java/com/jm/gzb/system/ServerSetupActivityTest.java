package com.jm.gzb.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.widget.EditText;

import com.jm.gzb.R;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.system.ui.activity.ChangeCorpCodeActivity;
import com.jm.gzb.system.ui.activity.ChangeServerAddressActivity;
import com.jm.gzb.ui.view.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerSetupActivityTest {

    @Test
    public void serverAddressIsCheckedThenTheConfigRequestFailsWithoutServer() {
        ChangeServerAddressActivity activity = Robolectric.setupActivity(ChangeServerAddressActivity.class);
        EditText inner = activity.findViewById(R.id.etIntranet);
        EditText outer = activity.findViewById(R.id.etExtranet);
        LoadingView next = activity.findViewById(R.id.btn_next);

        inner.setText("10.0.0.1:5222");
        outer.setText("");
        assertFalse(next.isEnabled());
        outer.setText("gw.example.org:x");
        assertFalse(next.isEnabled());

        // ":80" passes the button check but has no host
        outer.setText(":80");
        assertTrue(next.isEnabled());
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.qx_incorrectformat), ShadowToast.getTextOfLatestToast());
        assertTrue(next.isEnabled());

        outer.setText("gw.example.org:443");
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.failed_get_general_config), ShadowToast.getTextOfLatestToast());
        assertTrue(next.isEnabled());
        assertFalse(activity.isFinishing());
        // nothing is saved while the server is unreachable
        assertTrue(TextUtils.isEmpty(LocalConfigs.getServerAddressInnerHost(activity)));
    }

    @Test
    public void corpCodeLookupShowsTheServersMessage() {
        ChangeCorpCodeActivity activity = Robolectric.setupActivity(ChangeCorpCodeActivity.class);
        ((EditText) activity.findViewById(R.id.corp_code_edit)).setText(" 1234 ");
        LoadingView next = activity.findViewById(R.id.btn_next);
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("no server", ShadowToast.getTextOfLatestToast());
        assertTrue(next.isEnabled());
    }
}
