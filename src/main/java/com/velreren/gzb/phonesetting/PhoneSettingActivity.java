/*
 * Lists phone setting items read through PhoneSettingsUtils.getPhoneSettingBeanFromJSON and opens
 * the matching system screen or guide when one is tapped. The launch intent picks either every
 * item or a subset chosen by index, and sets whether the screen starts locked. showCheckedState is
 * the lock flag shared by initViews, the adapter's click listener and handleGoBack. While it is
 * true, the close button is hidden and back does nothing until every listed item has been tapped
 * once. initViews also stores the current app version name in LocalConfigs.
 */
package com.velreren.gzb.phonesetting;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.velreren.gzb.data.LocalConfigs;
import com.velreren.gzb.phonesetting.permissions_settings.PhoneSettingBean;
import com.velreren.gzb.phonesetting.permissions_settings.PhoneSettingsUtils;
import com.velreren.gzb.skin.SkinManager;
import com.velreren.gzb.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneSettingActivity extends GzbBaseActivity implements View.OnClickListener {
    /**
     * Created in initViews, which also reads its item count to decide whether the screen starts
     * locked.
     */
    SettingAdapter mSettingAdapter;


    private static final String PARAMS_SHOW_CHECKED_STATE = "PARAMS_SHOW_CHECKED_STATE";


    private static final String PARAMS_POSITIONS = "PARAMS_POSITIONS";

    /**
     * Starts as the intent flag and is set back to false when the list is empty or once every item
     * has been tapped; nothing sets it true again after onCreate.
     */
    boolean showCheckedState = false;

    /**
     * Indexes into the bean's item list. onCreate replaces it with the intent extra, which is null
     * when the caller gave no list, so initViews checks for null as well as empty.
     */
    private ArrayList<Integer> positions = new ArrayList<>();


    /**
     * Passed as the title to ShowSettingGuideActivity; stays "" when no bean could be loaded.
     */
    private String subject = "";

    private void showError(String text) {
        Log.e(TAG, text);
        Toast.makeText(PhoneSettingActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows every item. An Application context has no task of its own, so the intent needs
     * FLAG_ACTIVITY_NEW_TASK there. Any exception while starting is caught and dropped, so the
     * caller gets no signal.
     */
    public static void startActivity(Context context, boolean isShowCheckedState) {
        try {
            Intent intent = new Intent(context, PhoneSettingActivity.class);
            intent.putExtra(PARAMS_SHOW_CHECKED_STATE, isShowCheckedState);
            if (context instanceof Application) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Shows only the items at the given indexes, in the given order; for example [2, 0] lists the
     * third item first and then the first. Exceptions are dropped, as in the other overload.
     */
    public static void startActivity(Context context, boolean isShowCheckedState, ArrayList<Integer> itemShowPosition) {
        try {
            Intent intent = new Intent(context, PhoneSettingActivity.class);
            intent.putExtra(PARAMS_SHOW_CHECKED_STATE, isShowCheckedState);
            intent.putIntegerArrayListExtra(PARAMS_POSITIONS, itemShowPosition);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_setting);
        showCheckedState = getIntent().getBooleanExtra(PARAMS_SHOW_CHECKED_STATE, false);
        positions = getIntent().getIntegerArrayListExtra(PARAMS_POSITIONS);
        initToolBar();
        initViews();
    }

    protected void initToolBar() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        handleGoBack();
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {

    }

    protected void initViews() {
        // A null bean leaves the adapter with its empty list, and the empty-list rule below then
        // unlocks the screen.
        PhoneSettingBean phoneSettingBean = PhoneSettingsUtils.getPhoneSettingBeanFromJSON(this);
        mSettingAdapter = new SettingAdapter();
        if (phoneSettingBean != null) {
            subject = phoneSettingBean.getSubject();
            if (positions == null || positions.isEmpty()) {
                mSettingAdapter.setSettingBeans(phoneSettingBean.getItems());
            } else {
                ((TextView) findViewById(R.id.manufacturer)).setText("以下权限请求需手动开启");
                List<PhoneSettingBean.Item> settingBeans = new ArrayList<>();
                // Each index is looked up in the full item list, so a duplicated index adds the
                // same Item twice.
                for (int position : positions) {
                    settingBeans.add(phoneSettingBean.getItems().get(position));
                }
                mSettingAdapter.setSettingBeans(settingBeans);
            }
        }
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.setting_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mSettingAdapter);
        Button btnClose = (Button) findViewById(R.id.btn_title_close);
        // With nothing to tap, the screen cannot be unlocked by taps, so it is not locked.
        if (mSettingAdapter.getItemCount() == 0) {
            showCheckedState = false;
        }
        if (showCheckedState) {
            // INVISIBLE rather than GONE keeps the title bar's layout unchanged while the button
            // is hidden.
            btnClose.setVisibility(View.INVISIBLE);
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.manufacturer))
                .setTextColor(SkinManager.getInstance().getColor(R.color.color_maintext));
        ((TextView) findViewById(R.id.tv_permission_description))
                .setTextColor(SkinManager.getInstance().getColor(R.color.color_subtext));

        DrawableCompat.setTint(findViewById(R.id.btn_search).getBackground(),
                SkinManager.getInstance().getColor(R.color.color_overlying));
        LocalConfigs.saveCurrentVersion(this, VersionUtils.getAppVersionName(this));
    }

    /**
     * mSettingBeans holds the rows on screen. mClickedBeans holds the items tapped while the
     * screen was locked and decides which rows show the check mark.
     */
    private class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        private List<PhoneSettingBean.Item> mSettingBeans = new ArrayList<>();
        private List<PhoneSettingBean.Item> mClickedBeans = new ArrayList<>();

        private void setSettingBeans(List<PhoneSettingBean.Item> settingBeans) {
            // A null list keeps the previous one, initially empty. A non-null list is kept as
            // passed, not copied.
            if (settingBeans != null) {
                mSettingBeans = settingBeans;
            }
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_phone_setting_item, parent, false);
            return new SettingViewHolder(layoutInflater);
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, final int position) {
            final PhoneSettingBean.Item item = mSettingBeans.get(position);
            holder.setTitleText(item.getTitle());
            holder.setSubTitleText(item.getDescription());
            // The icon name is looked up as a drawable resource at run time. getIdentifier returns
            // 0 for an unknown name, so the image view is then left as it was.
            int id = getResources().getIdentifier(item.getIcon(), "drawable", holder.itemView.getContext().getPackageName());
            if (id > 0) {
                Drawable unwrappedDrawable = getResources().getDrawable(id);
                DrawableCompat.setTint(unwrappedDrawable, SkinManager.getInstance().getColor(R.color.color_subIcon2));
                holder.iv_avatar.setImageDrawable(unwrappedDrawable);
            }
            // A row shows either the check mark or the state arrow, never both.
            if (mClickedBeans.contains(item)) {
                holder.iv_checked.setVisibility(View.VISIBLE);
                holder.mStateImageView.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_checked.setVisibility(View.INVISIBLE);
                holder.mStateImageView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are recorded only while locked, so items tapped after unlocking never
                    // get a check mark. Membership uses Item.equals.
                    if (!mClickedBeans.contains(item)) {
                        if (showCheckedState) {
                            mClickedBeans.add(item);
                            // Every item visited: allow closing the screen again
                            if (mClickedBeans.containsAll(mSettingBeans)) {
                                findViewById(R.id.btn_title_close).setVisibility(View.VISIBLE);
                                // Clearing the flag lets handleGoBack finish the activity again.
                                showCheckedState = false;
                            }
                        }
                    }
                    // Rebinds the row so the check mark appears. position is the one captured when
                    // the row was bound.
                    notifyItemChanged(position);
                    if (TextUtils.isEmpty(item.getAnimation())) {
                        // No guide animation: open the app's system details page directly
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", PhoneSettingActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        PhoneSettingActivity.this.startActivity(intent);

                    } else {
                        // The battery-optimisation action is handled here directly, not through
                        // the guide screen, even though the item has an animation. Below API 23 a
                        // tap does nothing.
                        if (TextUtils.equals("ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", item.getAction())) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // If the app is already exempt, a toast is shown instead of
                                // opening the request dialog.
                                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                                    PhoneSettingActivity.this.startActivity(intent);
                                } else {
                                    Toast.makeText(PhoneSettingActivity.this, R.string.and_baohuo_had_ignore_tips, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // Any other item with an animation opens the guide screen, which gets
                            // the subject and the item as a Serializable extra.
                            ShowSettingGuideActivity.startActivity(v.getContext(), subject, item);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSettingBeans.size();
        }
    }

    /**
     * Looks up the row's views once and applies the skin colours in the constructor, so colours
     * are not set again on rebind.
     */
    private static class SettingViewHolder extends RecyclerView.ViewHolder {
        private ImageView mStateImageView, iv_checked, iv_avatar;
        private TextView mTitleTextView, mSubTitleTextView;
        private RelativeLayout rl_phone_setting_item;

        public void setUpSkin() {
            mTitleTextView.setTextColor(SkinManager.getInstance().getColor(R.color.color_maintext));
            mSubTitleTextView.setTextColor(SkinManager.getInstance().getColor(R.color.color_subtext));
            DrawableCompat.setTint(rl_phone_setting_item.getBackground(), SkinManager.getInstance().getColor(R.color.color_sub_bg));
            DrawableCompat.setTint(iv_avatar.getBackground(), SkinManager.getInstance().getColor(R.color.color_subIcon2bottom));
            DrawableCompat.setTint(mStateImageView.getDrawable(), SkinManager.getInstance().getColor(R.color.color_list_press_down));
        }

        private SettingViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.setting_title_text);
            mSubTitleTextView = (TextView) itemView.findViewById(R.id.setting_sub_title_text);
            mStateImageView = (ImageView) itemView.findViewById(R.id.setting_state);
            iv_checked = (ImageView) itemView.findViewById(R.id.iv_checked);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            rl_phone_setting_item = (RelativeLayout) itemView.findViewById(R.id.rl_phone_setting_item);
            setUpSkin();
        }

        private void setTitleText(String text) {
            if (mTitleTextView != null) {
                mTitleTextView.setText(text);
            }
        }

        private void setSubTitleText(String text) {
            if (mSubTitleTextView != null) {
                mSubTitleTextView.setText(text);
            }
        }
    }

    private void handleGoBack() {
        // Only an unlocked screen closes. While locked, both the back key and onBackPressed are
        // ignored.
        if (!showCheckedState) {
            finish();
        }
    }
}
