/*
 * Shows a step-by-step guide for one setting item and then opens the settings screen that item
 * points to. onCreate reads a title and a serialized PhoneSettingBean.Item from the intent, and
 * initViews plays the item's GIF animation from a drawable resource named by the item. The
 * go-to-setting button calls processOpenSetting. That method chooses a standard Settings action by
 * comparing the item's action string. For any other action string it falls back to the item's
 * flattened component name. The back icon and the left toolbar text both close the screen.
 */
package com.velreren.gzb.phonesetting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.velreren.gzb.phonesetting.permissions_settings.PhoneSettingBean;
import com.velreren.gzb.utils.GzbToastUtils;

import pl.droidsonroids.gif.GifImageView;

public class ShowSettingGuideActivity extends GzbBaseActivity implements View.OnClickListener {
    private String title;
    private PhoneSettingBean.Item item;

    private ImageView imgBack;


    /**
     * The extra keys "title" and "item" must match the ones read in onCreate. The item travels as
     * a Serializable extra.
     */
    public static void startActivity(Context context, String title, PhoneSettingBean.Item item) {
        Intent intent = new Intent(context, ShowSettingGuideActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("item", item);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // initViews reads the item's animation name, so the item must be read before initViews
        // runs.
        item = (PhoneSettingBean.Item) getIntent().getSerializableExtra("item");
        this.setContentView(R.layout.activity_setting_guide);

        initViews();
    }

    private GifImageView giv_animation;
    private Button btn_goto_setting;

    private void initViews() {
        ConstraintLayout constraintLayout = findViewById(R.id.toolbar);
        btn_goto_setting = findViewById(R.id.btn_goto_setting);
        imgBack = findViewById(R.id.imgBack);
        constraintLayout.findViewById(R.id.textLeftAction).setOnClickListener(this);
        ((TextView) constraintLayout.findViewById(R.id.textLeftAction)).setText("设置流程");
        constraintLayout.findViewById(R.id.imgBack).setOnClickListener(this);
        btn_goto_setting.setOnClickListener(this);
        giv_animation = (GifImageView) findViewById(R.id.giv_animation);
        Log.i(TAG, "animation:" + item.getAnimation());
        // getIdentifier returns 0 for an unknown name, so the GIF view is then left empty.
        int resId = getResources().getIdentifier(item.getAnimation(), "drawable", getPackageName());
        if (resId > 0) {
            giv_animation.setImageURI(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + resId));
        }
        DrawableCompat.setTint(imgBack.getDrawable(), getResources().getColor(R.color.color_maintext));

    }

    @Override
    public void onClick(View v) {
        // Both the back icon and the left toolbar text close the guide.
        switch (v.getId()) {
            case R.id.imgBack:
            case R.id.textLeftAction:
                finish();
                break;
            case R.id.btn_goto_setting:
                processOpenSetting();
                break;
        }

    }

    private void processOpenSetting() {
        // Without an item the button does nothing.
        if (item != null) {
            // This blank intent is used only by the details-settings and component branches. The
            // other branches build their own.
            Intent intent = new Intent();
            if (TextUtils.equals("ACTION_SETTINGS", item.getAction())) {
                intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (TextUtils.equals("ACTION_APPLICATION_DETAILS_SETTINGS", item.getAction())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else if (TextUtils.equals("ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", item.getAction())) {
                // Below API 23 this branch does nothing; on newer versions an already exempt app
                // gets a toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ShowSettingGuideActivity.this, R.string.and_baohuo_had_ignore_tips, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (TextUtils.equals("ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", item.getAction())) {
                // Starting the activity can throw when no activity handles the action; the catch
                // shows an error toast.
                try {
                    intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    GzbToastUtils.show(this, R.string.setting_error, Toast.LENGTH_SHORT);
                }
            } else if (TextUtils.equals("ACTION_MANAGE_OVERLAY_PERMISSION", item.getAction())) {
                try {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // setFlags replaces every earlier flag, and NEW_TASK is the only one wanted
                    // here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    GzbToastUtils.show(this, R.string.setting_error, Toast.LENGTH_SHORT);
                }
            } else {
                // Vendor-specific settings screen given as a flattened component name
                ComponentName componentName = ComponentName.unflattenFromString(item.getComponent());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package name is sent under both extra keys, so a target screen reading
                // either key finds it.
                intent.putExtra("package_name", getPackageName());
                intent.putExtra("packagename", getPackageName());
                intent.putExtra("package_label", getString(R.string.workbal));
                intent.setComponent(componentName);
                // A missing or refused component lands in the catch, which logs the message and
                // shows a long error toast.
                try {
                    startActivity(intent);

                } catch (Exception e) {
                    com.jiahe.gzb.logger.Log.e(TAG, e.getMessage());
                    GzbToastUtils.show(this, R.string.setting_error, Toast.LENGTH_LONG);
                }
            }
        }
    }

}
