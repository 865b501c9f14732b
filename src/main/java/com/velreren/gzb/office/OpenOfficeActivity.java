/*
 * Shows a local office document inside the app using the Tencent TBS file reader. The toolbar's
 * back icon closes the screen, and its more icon opens a menu that can open the file in another
 * app or share it. The path arrives as an intent extra. onCreate builds the views, then
 * requestPermission reaches onPermissionResult, either directly or through
 * onRequestPermissionsResult, and that method always calls displayFile. displayFile either sends
 * the user to the all-files-access settings screen, or checks the extension and hands the path to
 * the reader, which draws into the FrameLayout held in mTbsReaderView. An IncomingCallEvent posted
 * on EventBus closes the screen.
 */
package com.velreren.gzb.office;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.velreren.gzb.base.GzbToolbar;
import com.velreren.gzb.call.IncomingCallEvent;
import com.velreren.gzb.utils.FileManageUtils;
import com.velreren.gzb.utils.ShareMsgUtils;
import com.velreren.gzb.view.GzbRecyclerBottomSheetDialog;
import com.velreren.gzb.view.SubMenuPopupWindow;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenOfficeActivity extends GzbBaseActivity implements TbsReaderView.ReaderCallback {

    public static final String EXTRA_KEY_FILEPATH = "filePath";
    private RelativeLayout baseLayout;
    private FrameLayout   mTbsReaderView;
    private ProgressBar mProgressLoading;
    public static final int REQUEST_CODE_PERMISSIONS = 1006;
    private String mFilePath;
    private TextView mTextViewError;
    private GzbToolbar mGzbToolbar;
    private List<GzbRecyclerBottomSheetDialog.BaseMenuItem> mMenuList = new ArrayList<>();
    private GzbRecyclerBottomSheetDialog mCallDialog;

    /**
     * Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added only in that case; when called from an Activity, the new screen joins the caller's
     * task.
     */
    public static void startActivity(Context context, String filePath) {
        Log.i("OpenOfficeActivity","filePath:"+filePath);
        Intent i = new Intent(context, OpenOfficeActivity.class);
        i.putExtra(EXTRA_KEY_FILEPATH, filePath);
        if (context instanceof Application) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_office);
        mGzbToolbar = (GzbToolbar) findViewById(R.id.toolbar);
        // The back icon is widened by 36 px and also given 36 px of right padding, so the tap area
        // grows while the image keeps the drawing space it had before.
        ViewGroup.LayoutParams layoutParams = mGzbToolbar.getImgBack().getLayoutParams();
        layoutParams.width = layoutParams.width + 36;
        mGzbToolbar.getImgBack().setLayoutParams(layoutParams);
        mGzbToolbar.getImgBack().setPadding(0, 0, 36, 0);
        mGzbToolbar.getImgBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mGzbToolbar.getImgRightAction().setVisibility(View.VISIBLE);
        mGzbToolbar.getImgRightAction().setImageResource(R.drawable.ic_icon_more);
        // Drawable.setTint exists only from API 21, so on older systems the more icon keeps its
        // own colours.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mGzbToolbar.getImgRightAction().getDrawable().setTint(getResources().getColor(R.color.color_maintext));
        }
        mGzbToolbar.getImgRightAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        mGzbToolbar.getTextLeftSubAction().setVisibility(View.GONE);

        baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        // The reader renders into this plain container rather than into the layout itself; refresh
        // swaps it for a fresh one before opening again.
        mTbsReaderView = new FrameLayout(this);
        baseLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mProgressLoading = findViewById(R.id.progressLoading);
        mProgressLoading.setVisibility(View.VISIBLE);
        // The extra must be present: new File(null) throws a NullPointerException, and the same
        // value is later used by displayFile and by both menu actions.
        mFilePath = getIntent().getStringExtra(EXTRA_KEY_FILEPATH);
        File file = new File(mFilePath);
        mGzbToolbar.getTextLeftAction().setText(file.getName());
        mTextViewError = (TextView) findViewById(R.id.text_view_error);
        // The spinner made visible above stays on until displayFile decides whether the file can
        // be shown.
        requestPermission();

        // EventBus throws if the same subscriber registers twice, so the check avoids that
        // failure.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no IncomingCallEvent reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Field initializers run at construction, so this path is fixed before onCreate; it sits
     * directly under the primary external storage root.
     */
    private String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";

    private void displayFile(String mFilePath) {
        // On Android 11 and later without all-files access, the activity finishes and opens the
        // system settings page for this package instead of showing the file, so the document has
        // to be opened again after access is granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R &&
                !Environment.isExternalStorageManager()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(intent);
            return;
        }
        String bsReaderTemp = tbsReaderTemp;
        File bsReaderTempFile = new File(bsReaderTemp);

        // mkdir creates only the last path segment, and a failure is only logged; the reader still
        // receives this temp path.
        if (!bsReaderTempFile.exists()) {
            Log.d("print", "准备创建/TbsReaderTemp！！");
            boolean b = bsReaderTempFile.mkdir();
            if (!b) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }

        // Both paths go to openFileReader in this bundle, together with the callback and the
        // container view.
        Bundle localBundle = new Bundle();
        localBundle.putString("filePath", mFilePath);
        localBundle.putString("tempPath", tbsReaderTemp);

        //对文件类型进行校验
        if (TbsFileInterfaceImpl.canOpenFileExt(getFileType(mFilePath.substring(mFilePath.lastIndexOf("/"), mFilePath.length())))) {
            //支持预览
            mProgressLoading.setVisibility(View.GONE);
            // The spinner is hidden just before this call, and the reader draws into the current
            // mTbsReaderView container.
            TbsFileInterfaceImpl.getInstance().openFileReader(this, localBundle, new ITbsReaderCallback() {
                @Override
                public void onCallBackAction(Integer actionType, Object args, Object result) {
                    Log.i(TAG, "openFileReader onCallBackAction actionType=" + actionType + "，args=" + args + "，result=" + result);

                    // When the reader reports action 7000 with a Bundle whose "typeId" is 1, the
                    // reader is closed from inside its own callback; every other action is only
                    // logged.
                    if (7000 == actionType.intValue() && args instanceof Bundle
                            && 1 == ((Bundle) args).getInt("typeId")) {
                        TbsFileInterfaceImpl.getInstance().closeFileReader();
                    }
                }
            }, mTbsReaderView);

        } else {
            //不支持预览
            mProgressLoading.setVisibility(View.GONE);
            // For an extension the reader rejects, the screen shows only the error text; the menu
            // can still hand the file to another app.
            mTextViewError.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 获取文件类型即后缀名
     */
    private String getFileType(String paramString) {
        // Returns the text after the last dot, or an empty string when the input is empty or has
        // no dot. displayFile passes the path from its last slash onward, so
        // "/sdcard/docs/report.v2.docx" arrives as "/report.v2.docx" and yields "docx", while
        // "/README" yields "".
        String str = "";

        if (TextUtils.isEmpty(paramString)) {
            Log.d("print", "paramString---->null");
            return str;
        }
        Log.d("print", "paramString:" + paramString);
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            Log.d("print", "i <= -1");
            return str;
        }

        str = paramString.substring(i + 1);
        Log.d("print", "paramString.substring(i + 1)------>" + str);
        return str;
    }

    /**
     * Required by TbsReaderView.ReaderCallback but left empty; the reader opened in displayFile
     * reports to the ITbsReaderCallback given there instead.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    /**
     * A new popup is built on every tap, with two entries: open in another app, and share. The
     * share entry does nothing when the path is empty.
     */
    private void showMenu() {
        SubMenuPopupWindow popup = new SubMenuPopupWindow(this);
        String mOthers = getResources().getString(R.string.file_management_open_other);
        popup.addSubMenuItem(null, mOthers, new SubMenuPopupWindow.SubMenuClickListener() {
            @Override
            public void onClick() {
                FileManageUtils.openFileByTypeOnThirdApp(OpenOfficeActivity.this, new File(mFilePath));
            }
        });
        popup.addSubMenuItem(null, getResources().getString(R.string.share), new SubMenuPopupWindow.SubMenuClickListener() {
            @Override
            public void onClick() {
                if (TextUtils.isEmpty(mFilePath)) {
                    return;
                }
                ShareMsgUtils.shareFileToOtherApps(OpenOfficeActivity.this, mFilePath);
            }
        });
        // The x offset moves the popup left by the measured width of the "open other" label, then
        // right by half the icon width plus dim_20_dp. For a 200 px label and a 48 px icon, the
        // shift is -200 + 24 + dim_20_dp. The y offset is dim_5_dp.
        int othersLen = SubMenuPopupWindow.measureWidth(this, mOthers.length() > 0 ? mOthers : "", false);
        popup.showAsDropDown(mGzbToolbar.getImgRightAction(), -othersLen + mGzbToolbar.getImgRightAction().getWidth() / 2 +
                getResources().getDimensionPixelSize(R.dimen.dim_20_dp), getResources().getDimensionPixelSize(R.dimen.dim_5_dp));
    }

    /**
     * Replaces the reader container with a new full-size one, then runs the whole permission and
     * display sequence again, so the reader always starts from an empty container.
     */
    private void refresh() {
        baseLayout.removeView(mTbsReaderView);
        mTbsReaderView = new FrameLayout(this);
        baseLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        requestPermission();
    }
    /**
     * Only READ and WRITE are checked and requested. All-files access is handled in displayFile.
     * The answer arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (hasReadExternalStoragePermission(this)
                && hasWriteExternalStoragePermission(this)) {
            onPermissionResult(null, null);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSIONS);
        }
    }

    private boolean hasWriteExternalStoragePermission(Activity activity) {
        int res = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasReadExternalStoragePermission(Activity activity) {
        int res = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass call above. Results are read by position
        // in the order they were requested, and the first denial found ends the checks and is
        // reported with TAG as a non-null id.
        if (REQUEST_CODE_PERMISSIONS == requestCode) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(TAG, "WRITE_EXTERNAL_STORAGE permission not granted");
                return;
            }
            if (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(TAG, "READ_EXTERNAL_STORAGE permission not granted");
                return;
            }
            if (grantResults.length > 2 && grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(TAG, "READ_EXTERNAL_STORAGE permission not granted");
                return;
            }
            onPermissionResult(null, null);
        }
    }

    /**
     * A non-null id marks a denial and only adds a toast; displayFile runs in both cases, with or
     * without the permissions.
     */
    void onPermissionResult(String id, String msg) {
        if (null != id) {
            Toast.makeText(this,"权限受限，请开启以确保正常使用。", Toast.LENGTH_LONG).show();
        }
        displayFile(mFilePath);
    }

    /**
     * EventBus delivers this on the main thread, so finish runs there; any incoming call closes
     * the document screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IncomingCallEvent event) {
        Log.d("OpenOfficeActivity", "event:" + event);
        finish();
    }

}
