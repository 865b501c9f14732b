/*
 * Shows a local office document inside an embedded TbsReaderView. The toolbar's left text shows
 * the file name and closes the screen, and its right icon offers opening the file in another app.
 * The path arrives as an intent extra set by startActivity. onCreate builds the reader and starts
 * a permission chain: readStorageGranted requests write access, and writeStorageGranted calls
 * displayFile, which prepares a temp directory, checks the file type with the reader and opens the
 * file. refresh replaces the reader view and runs the same chain again.
 */
package com.jm.gzb.office;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding3.view.RxView;
import com.jm.gzb.R;
import com.jm.gzb.base.GzbBaseActivity;
import com.jm.gzb.skin.loader.SkinManager;
import com.jm.gzb.ui.dialog.GzbRecyclerBottomSheetDialog;
import com.jm.gzb.ui.view.GzbToolbar;
import com.jm.gzb.ui.view.SubMenuPopupWindow;
import com.jm.gzb.utils.ContextUtils;
import com.jm.gzb.utils.FileManageUtils;
import com.jm.toolkit.Log;
import com.tencent.smtt.sdk.TbsReaderView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class OpenOfficeActivity  extends GzbBaseActivity implements TbsReaderView.ReaderCallback{

    /**
     * Intent extra key for the document path; startActivity sets it and onCreate reads it.
     */
    public static final String EXTRA_KEY_FILEPATH = "filePath";
    private GzbToolbar mGzbToolbar;
    private GzbRecyclerBottomSheetDialog mCallDialog;
    private List<GzbRecyclerBottomSheetDialog.BaseMenuItem> mMenuList = new ArrayList<>();
    private ProgressBar mProgressLoading;
    private TbsReaderView mTbsReaderView;
    private RelativeLayout baseLayout;
    /**
     * Working directory handed to the reader as tempPath; it is resolved when the activity object
     * is constructed.
     */
    private String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
    private String mFilePath;

    public static void startActivity(Context context, String filePath) {
        Log.i("OpenOfficeActivity", "filePath:" + filePath);
        Intent intent = new Intent(context, OpenOfficeActivity.class);
        intent.putExtra(EXTRA_KEY_FILEPATH, filePath);
        ContextUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_office);

        mGzbToolbar = (GzbToolbar) findViewById(R.id.toolbar);
        // throttleFirst passes the first tap and drops further taps for two seconds, so a double
        // tap cannot call finish twice.
        RxView.clicks(mGzbToolbar.getTextLeftAction()).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Exception {
                finish();
            }
        });

        mGzbToolbar.getImgRightAction().setVisibility(View.VISIBLE);
        mGzbToolbar.getImgRightAction().setImageResource(R.drawable.ic_icon_more);
        // Drawable.setTint exists only from API 21, so older devices keep the icon's own color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mGzbToolbar.getImgRightAction().getDrawable().setTint(SkinManager.getInstance().getColor(R.color.color_maintext));
        }
        RxView.clicks( mGzbToolbar.getImgRightAction()).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) throws Exception {
                showMenu();
            }
        });

        baseLayout = (RelativeLayout)findViewById(R.id.baseLayout);
        // The reader view is created in code with this activity as its callback and fills
        // baseLayout; refresh swaps it for a new instance.
        mTbsReaderView = new TbsReaderView(this,this);
        baseLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mProgressLoading = (ProgressBar) findViewById(R.id.progressLoading);
        // The spinner stays visible until displayFile finishes, whether or not the file could be
        // opened.
        mProgressLoading.setVisibility(View.VISIBLE);

        // The extra is required, because a missing path makes new File(null) throw
        // NullPointerException.
        mFilePath = getIntent().getStringExtra(EXTRA_KEY_FILEPATH);
        File file = new File(mFilePath);
        mGzbToolbar.getTextLeftAction().setText(file.getName());
        // The document is not opened here; displayFile runs only from writeStorageGranted.
        requestReadExternalStoragePermission();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever reader instance is current, including one created by refresh.
        mTbsReaderView.onStop();
    }

    private void displayFile(String filePath) {
        String bsReaderTemp = tbsReaderTemp;
        File bsReaderTempFile =new File(bsReaderTemp);

        // mkdir creates only the last path segment, and a failure is only logged, so the open is
        // still attempted.
        if(!bsReaderTempFile.exists()){
            Log.d("print","准备创建/TbsReaderTemp！！");
            boolean mkdir = bsReaderTempFile.mkdir();
            if(!mkdir){
                Log.d("print","创建/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tbsReaderTemp);
        // docName keeps the leading slash: /sdcard/Download/plan.docx gives /plan.docx, which
        // getFileType reduces to docx.
        int slashIndex = filePath.lastIndexOf("/");
        String docName  = filePath.substring(slashIndex,filePath.length());
        // preOpen reports whether the reader can handle this type; when it returns false the file
        // is not opened and only the spinner is hidden.
        boolean result = mTbsReaderView.preOpen(getFileType(docName), false);
        Log.d("print","查看文档---"+result);
        if (result) {
            mTbsReaderView.openFile(bundle);
        }
        mProgressLoading.setVisibility(View.GONE);
    }

    /**
     * Returns the text after the last dot, or an empty string for an empty path or one without a
     * dot; a.tar.gz gives gz.
     */
    private String getFileType(String path) {
        String str= "";
        if(TextUtils.isEmpty(path)){
            Log.d("print", "paramString---->null");
            return str;
        }
        Log.d("print", "paramString:"+path);
        int i = path.lastIndexOf('.');
        if(i <= -1){
            Log.d("print", "i <= -1");
            return str;
        }
        str = path.substring(i+1);
        Log.d("print", "paramString.substring(i + 1)------>"+str);
        return str;
    }

    @Override
    public void onCallBackAction(Integer actionType, Object arg1, Object arg2) {
    }

    @Override
    public void readStorageGranted() {
        // First link of the permission chain: once read access is granted, write access is
        // requested next.
        requestWriteExternalStoragePermission();
    }

    @Override
    public void writeStorageGranted() {
        displayFile(mFilePath);
    }

    private void showMenu() {
        SubMenuPopupWindow menuWindow = new SubMenuPopupWindow(this);
        // Menu width is measured from the longest item label, which with one item is simply that
        // item's text.
        String maxLengthStr = "";
        String text = getResources().getString(R.string.file_management_open_other);
        menuWindow.addSubMenuItem(null, text, new SubMenuPopupWindow.SubMenuClickListener() {
            @Override
            public void onClick() {
                FileManageUtils.openFileByTypeOnThirdApp(OpenOfficeActivity.this, new File(mFilePath));
            }
        });
        if (text.length() > maxLengthStr.length()) {
            maxLengthStr = text;
        }
        int width = SubMenuPopupWindow.measureWidth(this, maxLengthStr, false);
        // An x offset of minus the menu width, plus half the icon width, plus 20dp places the menu
        // left of the icon. For example, a width of 300px, an icon of 96px and 20dp as 60px give
        // -192px.
        menuWindow.showAsDropDown(mGzbToolbar.getImgRightAction(),
                -width + mGzbToolbar.getImgRightAction().getWidth() / 2 + getResources().getDimensionPixelSize(R.dimen.dim_20_dp),
                getResources().getDimensionPixelSize(R.dimen.dim_5_dp));

    }

    private void refresh() {
        // The old reader is stopped and detached before a new one takes its place, and the
        // permission chain then loads the document again.
        mTbsReaderView.onStop();
        baseLayout.removeView(mTbsReaderView);

        mTbsReaderView = new TbsReaderView(this,this);
        baseLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        requestReadExternalStoragePermission();
    }
}
