package com.jm.gzb.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jm.gzb.call.ui.activity.MakeCallActivity;
import com.jm.gzb.data.LocalConfigs;
import com.jm.gzb.main.presenter.MainPresenter;
import com.jm.gzb.main.ui.IMainView;
import com.jm.gzb.tools.ui.activity.AppWebViewActivity;
import com.jm.gzb.ui.browser.X5Utils;
import com.jm.gzb.watermark.WaterMarkConfig;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.organization.entity.SimpleVCard;
import com.jm.toolkit.manager.organization.entity.Tenement;
import com.jm.toolkit.manager.privacy.entity.MainTabConfig;
import com.jm.toolkit.manager.privacy.entity.PlusTabConfig;
import com.jm.toolkit.manager.privacy.event.UpdatePropertyEvent;
import com.jm.toolkit.manager.version.entity.VersionInfo;
import com.velreren.gzb.watermark.WaterMarkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen presenter, with the main view as its caller would implement it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {

    private MainPresenter mPresenter;
    private final List<String> mTabVersions = new ArrayList<>();
    private final List<Boolean> mWaterMarks = new ArrayList<>();
    private int mRestartTips;

    @Before
    public void setUp() {
        mPresenter = new MainPresenter(new IMainView() {
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            public void onGetMySimpleVCardAndVersionDataSuccess(SimpleVCard card, VersionInfo info) {
            }

            public void updateMyVCard(SimpleVCard card) {
            }

            public void loadMainTabConfigSuccess(MainTabConfig config) {
            }

            public void updateMainTabConfig(MainTabConfig config) {
                mTabVersions.add(config.getTabs().getVersion());
            }

            public void forceBindMobile(String text) {
            }

            public void onShowRestartTips() {
                mRestartTips++;
            }

            public void updateTitle() {
            }

            public void showWaterMarkView(boolean show) {
                mWaterMarks.add(show);
            }

            public void onQueryVersionSuccess(VersionInfo info) {
            }

            public void onGetTenementsSuccess(List<Tenement> tenements) {
            }
        });
    }

    @After
    public void tearDown() {
        mPresenter.detach();
        WaterMarkUtils.setWaterMarkString("");
    }

    private static void sendTabConfig(String version) {
        MainTabConfig.Tabs tabs = new MainTabConfig.Tabs();
        tabs.setVersion(version);
        MainTabConfig config = new MainTabConfig();
        config.setTabs(tabs);
        JMToolkit.instance().getPrivacyManager().updateMainTabConfig(config, "{\"version\":\"" + version + "\"}");
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tabConfigIsReplacedOnlyByAnotherVersion() {
        sendTabConfig("1");
        sendTabConfig("1");
        sendTabConfig("2");
        assertEquals(List.of("1", "2"), mTabVersions);
    }

    @Test
    public void watermarkPropertyFollowsThePlatformWatermark() {
        WaterMarkUtils.setWaterMarkString("{\"enable\":true,\"content\":\"ACME\"}");
        JMToolkit.instance().postEvent(new UpdatePropertyEvent(Collections.singletonMap("custom.mobile.watermark", "true")));
        shadowOf(getMainLooper()).idle();
        assertTrue(WaterMarkConfig.getSwitcher());

        JMToolkit.instance().postEvent(new UpdatePropertyEvent(Collections.singletonMap("watermark.enable", "false")));
        shadowOf(getMainLooper()).idle();
        assertFalse(WaterMarkConfig.getSwitcher());
        assertEquals(List.of(true, false), mWaterMarks);
    }

    @Test
    public void presetContactsAreWrittenOncePerVersion() {
        String json = "{\"version\":\"7\",\"items\":[{\"name\":\"Desk\",\"number\":\"1001\"},{\"name\":\"Help\",\"number\":\"1002\"}]}";
        JMToolkit.instance().getSystemManager().updateGeneralConfigs(Collections.singletonMap(
                "localContacts.presetContactsBase64", (Object) com.gzb.utils.Base64.encodeBytes(json.getBytes())));
        mPresenter.writeLocalContact();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("7", LocalConfigs.setLocalContactsVersion(context));
        int inserts = shadowOf(context.getContentResolver()).getInsertStatements().size();
        assertEquals(6, inserts);
        mPresenter.writeLocalContact();
        assertEquals(inserts, shadowOf(context.getContentResolver()).getInsertStatements().size());
    }

    private static PlusTabConfig.Item item(String type, String url) {
        PlusTabConfig.Item item = new PlusTabConfig.Item();
        item.setType(type);
        item.setUrl(url);
        return item;
    }

    @Test
    public void plusTabItemsOpenTheirScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPresenter.handlePlusTabsItemClick(activity, item("url", "https://intranet.example/app"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://intranet.example/app", web.getBundleExtra("web_bundle").getString("web_url"));

        mPresenter.handlePlusTabsItemClick(activity, item("url", ""));
        mPresenter.handlePlusTabsItemClick(activity, item("makeCall", null));
        assertEquals(MakeCallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extractedX5CoreAsksForARestartAfterSixSeconds() {
        JMToolkit.instance().postEvent(new X5Utils.X5ExtractedEvent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, mRestartTips);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, mRestartTips);
    }
}
