/*
 * Supplies skin-aware colors and drawables for the UI from a JSON color table read out of the
 * app's assets, through one shared lazily created instance. loadSkin must run first: it stores the
 * Context and parses the asset into mColorJson, and the color, drawable, dp2px and tint methods
 * all read that shared state. getColor and getDrawable start from the app's own resource, then use
 * the resource's entry name to look for a skin value. They return a parsed skin color, or a
 * GradientDrawable or StateListDrawable built from skin colors, and fall back to the resource
 * value when no key matches or parsing throws.
 */
package com.velreren.gzb.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.velreren.gzb.data.LocalConfigs;
import com.velreren.gzb.skin.utils.SelectorUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONObject;

public class SkinManager {

    private static final String TAG = "SkinManager";

    /**
     * Declared volatile so double-checked locking in getInstance cannot publish a reference to a
     * partly constructed instance to another thread.
     */
    private static volatile SkinManager mInstance;

    /**
     * When true, getColor and getDrawable hand back resource values unchanged, and
     * getColorPrimaryDark reads the color from skinPackageName's resources instead of the JSON
     * table.
     */
    private boolean isDefaultSkin = false;

    private String skinPackageName;
    /**
     * Holds the parsed skin table, whose values are strings for Color.parseColor such as
     * "#FF3366". It stays null until loadSkin succeeds, and while it is null getColor and
     * getDrawable return plain resource values.
     */
    private JSONObject mColorJson;
    /**
     * Assigned only by loadSkin. getColor and getDrawable catch the NullPointerException a missing
     * Context causes, but dp2px and getSvgTint dereference it without a catch.
     */
    private Context context;

    private SkinManager() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static SkinManager getInstance() {
        if (mInstance == null) {
            synchronized (SkinManager.class) {
                if (mInstance == null) {
                    mInstance = new SkinManager();
                }
            }
        }
        return mInstance;
    }

    // 状态栏颜色
    public int getColorPrimaryDark() {
        // Returned only when a lookup throws, giving 0, which is fully transparent black.
        int color = 0;

        try {
            if (isDefaultSkin) {
                // getIdentifier returns 0 when the package has no such color, so the method
                // returns -1, which as an ARGB int is 0xFFFFFFFF, opaque white.
                int id = context.getResources().getIdentifier("colorPrimaryDark", "color", skinPackageName);
                if (id > 0) {
                    return context.getResources().getColor(id);
                } else {
                    return -1;
                }
            } else {
                // optString gives "" for a missing key, and parseColor rejects that with an
                // exception, so a skin without colorPrimaryDark yields 0 from the catch block.
                return Color.parseColor(mColorJson.optString("colorPrimaryDark"));
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e.getMessage());
        }

        return color;
    }

    /**
     * Reads the whole asset into one string, then parses it as JSON. A missing asset or bad JSON
     * is logged and leaves mColorJson as it was, which is null on a first call. context is set
     * before the try, so it stays usable even when loading fails.
     */
    public void loadSkin(Context mContext,String skinPath){
        context = mContext;
        try (InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(skinPath));
             BufferedReader bufReader = new BufferedReader(inputStreamReader)) {
            String line;
            String result = "";
            while ((line = bufReader.readLine()) != null) {
                // Line separators are dropped; JSON still parses because newlines may appear only
                // as whitespace between tokens.
                result += line;
            }
            mColorJson = new JSONObject(result);
        } catch (Exception e) {
            Log.e(TAG, "loadSkin failed", e);
        }
    }

    /**
     * Example: for a color whose entry name is color_sub and a table holding
     * "color_sub":"#FF3366", the result is 0xFFFF3366. Without that key the resource color is
     * returned.
     */
    public int getColor(int resId) {
        int originColor = 0;
        try {
            originColor = ContextCompat.getColor(context, resId);
            if (isDefaultSkin || mColorJson == null) {
                return originColor;
            }

            // getResourceEntryName strips the package and type, so JSON keys are bare names such
            // as color_sub.
            String resName = context.getResources().getResourceEntryName(resId);
            String colorStr = mColorJson.optString(resName);
            if (TextUtils.isEmpty(colorStr)) {
                return originColor;
            } else {
                // A malformed color string throws here and the method returns originColor.
                return Color.parseColor(colorStr);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return originColor;
    }

    /**
     * Returns the resource drawable itself unless its entry name matches one of the names below.
     * In that case it returns a new drawable built from skin colors. If the build throws, it falls
     * back to the resource drawable.
     */
    public Drawable getDrawable(int resId) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(context, resId);
            if (isDefaultSkin || mColorJson == null) {
                return drawable;
            }
            //内容选择器背景
            String resName = context.getResources().getResourceEntryName(resId);
            if(resName.equals("skin_selector_listview_item_bg_color")){
                // These colors are passed to SelectorUtils as raw strings, unparsed, so a missing
                // key reaches it as "".
                String normalColor = mColorJson.optString("color_list_normalcy");
                String presDownColor = mColorJson.optString("color_list_press_down");
                mColorJson.optString("color_list_press_down");
                mColorJson.optString("color_list_press_down");
                return SelectorUtils.newSelector(normalColor, presDownColor);
            }else if(resName.equals("skin_selector_listview_item_big_bg_color")){
                String normalColor = mColorJson.optString("color_big_list");
                String presDownColor = mColorJson.optString("color_list_press_down");
                mColorJson.optString("color_list_press_down");
                mColorJson.optString("color_list_press_down");
                return SelectorUtils.newSelector(normalColor, presDownColor);
            }else if(resName.equals("skin_selector_listview_item_bg_color2")){
                String normalColor = mColorJson.optString("color_sub_bg");
                String presDownColor = mColorJson.optString("color_sub");
                String disabledColor = mColorJson.optString("color_sub_bg");
                String focusedColor = mColorJson.optString("color_sub_bg");
                return SelectorUtils.newSelector(normalColor, presDownColor, disabledColor, focusedColor);
            }else if(resName.equals("shape_round_call_detail_message_out")){
                //我发的消息气泡
                String strokeColor = mColorJson.optString("color_sub");
                String bgColor = mColorJson.optString("color_dialog_box_me");
                GradientDrawable gd = new GradientDrawable();
                // dp2px(12) on a screen with density 3.0 gives 36.5 px.
                gd.setCornerRadius(dp2px(12));
                // The stroke width is in raw pixels, not dp. A missing JSON key gives "" and makes
                // parseColor throw, so this method then returns the resource drawable.
                gd.setStroke(1, Color.parseColor(strokeColor));
                gd.setColor(Color.parseColor(bgColor));
                return gd;
            }else if(resName.equals("shape_round_call_detail_message_in")){
                //对方发的消息气泡
                String strokeColor = mColorJson.optString("color_sub");
                String bgColor = mColorJson.optString("color_dialog_box_he");
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(dp2px(12));
                gd.setStroke(1, Color.parseColor(strokeColor));
                gd.setColor(Color.parseColor(bgColor));
                return gd;
            }else if(resName.equals("shape_conversation_group_avatar_bg")){
                //群聊列表头像背景色
                String bgColor = mColorJson.optString("color_overlying");
                GradientDrawable gd = new GradientDrawable();
                // A 9 dp radius rounds the corners of the group-avatar background.
                gd.setCornerRadius(dp2px(9));
                gd.setColor(Color.parseColor(bgColor));
                return gd;
            }else if(resName.equals("skin_selector_radius_button")){
                //按钮
                String strokeColor = mColorJson.optString("color_sub");
                String bgColor1 = mColorJson.optString("color_button_prohibit");
                String bgColor2 = mColorJson.optString("color_button_selection");
                String bgColor3 = mColorJson.optString("color_button_press_down");
                //不可用背景
                GradientDrawable gdDisabled = new GradientDrawable();
                // Example: the 22.5 dp radius is 45.5 px at density 2.0. All three state drawables
                // share the same radius and stroke and differ only in fill color.
                gdDisabled.setCornerRadius(dp2px(22.5f));
                gdDisabled.setStroke(1,Color.parseColor(strokeColor));
                gdDisabled.setColor(Color.parseColor(bgColor1));
                //可用背景
                GradientDrawable gdNormal = new GradientDrawable();
                gdNormal.setCornerRadius(dp2px(22.5f));
                gdNormal.setStroke(1,Color.parseColor(strokeColor));
                gdNormal.setColor(Color.parseColor(bgColor2));
                //点中背景
                GradientDrawable gdPressed = new GradientDrawable();
                gdPressed.setCornerRadius(dp2px(22.5f));
                gdPressed.setStroke(1,Color.parseColor(strokeColor));
                gdPressed.setColor(Color.parseColor(bgColor3));

                //selector
                StateListDrawable selector = new StateListDrawable();
                // StateListDrawable uses the first entry whose states all match, so
                // pressed+enabled must come before plain enabled. The empty set stays last as the
                // catch-all. A view that is not enabled gets the color_button_prohibit background.
                selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, gdPressed);//点中
                // A view that is enabled and focused but not pressed gets the normal background.
                selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, gdNormal);
                selector.addState(new int[]{android.R.attr.state_enabled }, gdNormal);
                selector.addState(new int[]{-android.R.attr.state_enabled}, gdDisabled);
                selector.addState(new int[]{android.R.attr.state_focused}, gdNormal);
                selector.addState(new int [] { }, gdNormal);

                return selector;
            }else if(resName.equals("skin_selector_search_bg")){
                //搜索框
                String strokeColor = mColorJson.optString("color_overlying");
                String bgColor1 = mColorJson.optString("color_overlying");
                // One drawable serves every state entry, so the search box looks the same whether
                // pressed, focused or idle.
                GradientDrawable gdbg = new GradientDrawable();
                gdbg.setCornerRadius(dp2px(22.5f));
                gdbg.setStroke(1,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));

                //selector
                StateListDrawable selector = new StateListDrawable();
                selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, gdbg);//点中
                selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, gdbg);
                selector.addState(new int[]{android.R.attr.state_enabled }, gdbg);
                selector.addState(new int[]{android.R.attr.state_focused}, gdbg);
                selector.addState(new int[]{android.R.attr.state_window_focused}, gdbg);
                selector.addState(new int [] { }, gdbg);

                return selector;
            }else if(resName.equals("shape_change_tenement")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                String bgColor1 = mColorJson.optString("color_button_selection");
                GradientDrawable gdbg = new GradientDrawable();
                // setCornerRadii takes eight values as x/y pairs for top-left, top-right,
                // bottom-right and bottom-left. Here all four corners get 4 dp. The stroke width
                // of 2 is in raw pixels.
                gdbg.setCornerRadii(new float[]{dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_change_tenement_unclick")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                // The unclick variants keep the color_button_selection outline but fill with
                // color_main_bg. The result is an outlined look, where the selected variant is
                // filled solid.
                String bgColor1 = mColorJson.optString("color_main_bg");
                GradientDrawable gdbg = new GradientDrawable();
                gdbg.setCornerRadii(new float[]{dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(4)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_change_tenement_cen")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                String bgColor1 = mColorJson.optString("color_button_selection");
                GradientDrawable gdbg = new GradientDrawable();
                // The centre segment has square corners on all sides, so it sits flush between the
                // left and right segments.
                gdbg.setCornerRadii(new float[]{dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_change_tenement_cen_unclick")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                String bgColor1 = mColorJson.optString("color_main_bg");
                GradientDrawable gdbg = new GradientDrawable();
                gdbg.setCornerRadii(new float[]{dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(0)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_change_tenement_left")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                String bgColor1 = mColorJson.optString("color_button_selection");
                GradientDrawable gdbg = new GradientDrawable();
                // Only top-left and bottom-left are rounded, so this segment forms the rounded
                // left end of a joined button row.
                gdbg.setCornerRadii(new float[]{dp2px(4),dp2px(4),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(4),dp2px(4)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_change_tenement_left_unclick")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                String bgColor1 = mColorJson.optString("color_main_bg");
                GradientDrawable gdbg = new GradientDrawable();
                gdbg.setCornerRadii(new float[]{dp2px(4),dp2px(4),dp2px(0),dp2px(0),dp2px(0),dp2px(0),dp2px(4),dp2px(4)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_change_tenement_right")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                String bgColor1 = mColorJson.optString("color_button_selection");
                GradientDrawable gdbg = new GradientDrawable();
                // Only top-right and bottom-right are rounded, mirroring the left segment.
                gdbg.setCornerRadii(new float[]{dp2px(0),dp2px(0),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(0),dp2px(0)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_change_tenement_right_unclick")){
                //切换机构按钮
                String strokeColor = mColorJson.optString("color_button_selection");
                String bgColor1 = mColorJson.optString("color_main_bg");
                GradientDrawable gdbg = new GradientDrawable();
                gdbg.setCornerRadii(new float[]{dp2px(0),dp2px(0),dp2px(4),dp2px(4),dp2px(4),dp2px(4),dp2px(0),dp2px(0)} );
                gdbg.setStroke(2,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }else if(resName.equals("shape_count_bg")){
                //未读数量控件背景
                String strokeColor = mColorJson.optString("color_list_press_down");
                String bgColor1 = mColorJson.optString("color_list_press_down");
                GradientDrawable gdbg = new GradientDrawable();
                // The 20 dp radius, larger than the badge height allows, pushes the corners toward
                // a pill shape. Stroke and fill use the same color, so the outline does not show.
                gdbg.setCornerRadius(dp2px(20));
                gdbg.setStroke(1,Color.parseColor(strokeColor));
                gdbg.setColor(Color.parseColor(bgColor1));
                return gdbg;
            }
            // Entry names not listed above keep the resource drawable as loaded.
            return drawable;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return drawable;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public float dp2px(float dpValues)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The 0.5f offset is kept in the float result, not truncated. Example: density 2.0 and 12
        // dp give 24.5.
        return dm.density * dpValues + 0.5f;
    }

    public Drawable getSvgTint(int resId, int colorResId) {
        VectorDrawableCompat arrow = VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());
        // The tint goes through getColor, so a skin override for colorResId recolors the vector
        // icon.
        arrow.setTint(getColor(colorResId));
        return arrow;
    }

    public String getSkinName(Context context) {
        // Uses the Context passed in rather than the stored field, so it works before loadSkin.
        return LocalConfigs.getSkin(context);
    }

    public String getLanguage(Context context) {
        // Configuration.locale is the primary locale. getLanguage returns its lowercase language
        // code, for example "zh" or "en".
        Locale local = context.getResources().getConfiguration().locale;
        return local.getLanguage();
    }
}
