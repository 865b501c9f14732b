package com.velreren.gzb.phonesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jm.pushtoolkit.utils.NotificationChannelsUtils;
import com.velreren.gzb.R;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import pl.droidsonroids.gif.GifDrawable;

/** The phone settings screens opened from Dart, for the device's brand. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingTest {

    /** Opens the screen Dart's call started. */
    private static Activity open(AppHost host, String method) throws Exception {
        assertEquals(true, AppHost.result(host.call("SystemChannel", method, "{}")));
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tapRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.setting_items);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void otherBrandListsTheGeneralItemsAndOpensTheGuide() throws Exception {
        AppHost host = AppHost.launch();
        Activity settings = open(host, "Route.openPhoneSetting");
        assertTrue(settings instanceof PhoneSettingActivity);
        RecyclerView list = settings.findViewById(R.id.setting_items);
        assertEquals(4, list.getAdapter().getItemCount());

        // a row without guide opens the app's details page
        tapRow(settings, 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        // the overlay row opens its guide, whose button opens the overlay settings
        tapRow(settings, 2);
        Intent guideIntent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ShowSettingGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(ShowSettingGuideActivity.class, guideIntent).setup().get();
        GifDrawable gif = (GifDrawable) ((ImageView) guide.findViewById(R.id.giv_animation)).getDrawable();
        // the guide shows its GIF (a blue square, 64 px), its title and its button
        assertEquals(64, gif.getIntrinsicWidth());
        assertEquals(0xff3c8cf0, gif.getPixel(32, 32));
        assertEquals("设置流程", ((TextView) guide.findViewById(R.id.textLeftAction)).getText().toString());
        assertEquals(guide.getString(R.string.goto_to_app_list_in_setting), ((Button) guide.findViewById(R.id.btn_goto_setting)).getText().toString());
        guide.findViewById(R.id.btn_goto_setting).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void xiaomiGetsTheAutoSettingScreenWithItsOwnItems() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setManufacturer("Xiaomi");
        // the factory keeps its first provider for the process; a new process starts without one
        java.lang.reflect.Field cached = com.velreren.gzb.phonesetting.permissions_settings.SettingBeansProviderFactory.class
                .getDeclaredField("sSettingBeanProvider");
        cached.setAccessible(true);
        cached.set(null, null);
        AppHost host = AppHost.launch();
        Activity settings = open(host, "Route.openPhoneSetting");
        assertTrue(settings instanceof PhoneAutoSettingActivity);
        RecyclerView list = settings.findViewById(R.id.setting_items);
        assertEquals(4, list.getAdapter().getItemCount());
        tapRow(settings, 0);
        assertEquals(settings.getString(R.string.system_settings_notification_management),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_title_text)).getText().toString());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        tapRow(settings, 3);
        assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationScreenListsTheChannels() throws Exception {
        AppHost host = AppHost.launch();
        NotificationChannelsUtils.createAllNotificationChannels(host.app);
        Activity screen = open(host, "Route.openNotificationSetting");
        ListView channels = screen.findViewById(R.id.channel_items);
        assertTrue(channels.getAdapter().getCount() >= 2);
        channels.performItemClick(null, 0, 0);
        Intent page = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, page.getAction());
    }
}
