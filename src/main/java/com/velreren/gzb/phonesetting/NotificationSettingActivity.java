package com.velreren.gzb.phonesetting;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.utils.NotificationChannelsUtils;
import com.velreren.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.velreren.gzb.base.GzbToolbar;
import com.velreren.gzb.utils.GzbToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification channel guide: lists the app's notification channels; a tap opens the system
 * settings page of that channel. Channels exist from Android O on; below it the app's details page
 * opens instead.
 */
public class NotificationSettingActivity extends GzbBaseActivity {

    private final List<NotificationChannel> mChannels = new ArrayList<>();

    public static void startActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NotificationSettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_notification_setting);
        GzbToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.getTextLeftAction().setText(R.string.system_settings_notification_management);
        toolbar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> names = new ArrayList<>();
        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            mChannels.add(channel);
            names.add(channel.getName().toString());
        }
        ListView listView = findViewById(R.id.channel_items);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    NotificationChannelsUtils.openSettingChannelPage(NotificationSettingActivity.this,
                            mChannels.get(position).getId());
                } catch (Exception e) {
                    Log.e(TAG, "openSettingChannelPage e:" + e.getMessage());
                    GzbToastUtils.show(NotificationSettingActivity.this, R.string.setting_error, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
