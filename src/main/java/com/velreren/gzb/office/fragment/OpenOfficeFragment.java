/*
 * Fragment version of the document screen: it embeds a TbsReaderView and opens the path given to
 * newInstance. onCreate reads the path from the arguments, and onViewCreated builds the reader and
 * starts the permission check. Only a granted result leads to displayFile, which asks the reader
 * whether the extension can be shown before opening the file. The reader is stopped in onDestroy,
 * and also when the view is rebuilt.
 */
package com.velreren.gzb.office.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velreren.gzb.R;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class OpenOfficeFragment extends Fragment implements TbsReaderView.ReaderCallback {

    public static final String EXTRA_KEY_FILEPATH = "filePath";
    private RelativeLayout baseLayout;
    private TbsReaderView mTbsReaderView;
    private ProgressBar mProgressLoading;
    public static final int REQUEST_CODE_PERMISSIONS = 1006;
    private String mFilePath;

    /**
     * The path travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static OpenOfficeFragment newInstance(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_FILEPATH, filePath);
        OpenOfficeFragment fragment = new OpenOfficeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the parent is null, the XML root's own layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_open_office, null);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mFilePath stays null, yet onViewCreated still builds a File from it.
        if (getArguments() != null) {
            mFilePath = getArguments().getString(EXTRA_KEY_FILEPATH);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment has no context, setup stops here: no reader is built and no permission
        // is requested.
        if (getContext() == null) {
            return;
        }
        baseLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
        // If the view is rebuilt while this fragment instance lives on, the previous reader is
        // stopped before it is replaced.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
        mTbsReaderView = new TbsReaderView(getContext(), this);
        baseLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mProgressLoading = view.findViewById(R.id.progressLoading);
        mProgressLoading.setVisibility(View.VISIBLE);
        File file = new File(mFilePath);
        requestPermission();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onViewCreated having created the reader, because mTbsReaderView is set only
        // there.
        mTbsReaderView.onStop();
    }

    private void displayFile(String mFilePath) {
        // The temp folder is created one level deep with mkdir; a failure is only logged and
        // opening goes ahead.
        String bsReaderTemp = tbsReaderTemp;
        File bsReaderTempFile = new File(bsReaderTemp);

        if (!bsReaderTempFile.exists()) {
            Log.d("print", "准备创建/TbsReaderTemp！！");
            boolean b = bsReaderTempFile.mkdir();
            if (!b) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }

        Bundle localBundle = new Bundle();
        localBundle.putString("filePath", mFilePath);
        localBundle.putString("tempPath", tbsReaderTemp);
        // Only the part from the last slash is passed on, so "/sdcard/docs/report.v2.docx" gives
        // "/report.v2.docx", and getFileType turns that into "docx".
        String string = mFilePath.substring(mFilePath.lastIndexOf("/"), mFilePath.length());
        // If preOpen returns false the file is not opened, the loading indicator is hidden and a
        // message is shown.
        boolean b = mTbsReaderView.preOpen(getFileType(string), false);
        Log.d("print", "查看文档---" + b);
        // On success the spinner is left visible; only the failure branch hides it.
        if (b) {
            mTbsReaderView.openFile(localBundle);
        } else {
            mProgressLoading.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "不支持打开该类型文件", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolved at construction, directly under the primary external storage root; both the
     * directory check and the reader bundle use this path.
     */
    private String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";


    /**
     * 获取文件类型即后缀名
     */
    private String getFileType(String paramString) {
        // Returns the text after the last dot, or an empty string when the input is empty or has
        // no dot; for example, "/notes" gives "".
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

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    private void requestPermission() {
        if (hasReadExternalStoragePermission(getActivity())
                && hasWriteExternalStoragePermission(getActivity())) {
            onPermissionResult(null, null);
        } else {
            // Requesting through the fragment sends the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{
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
        // Results are read by position; any denial is reported with TAG as the id, and that stops
        // the document from being displayed.
        if (REQUEST_CODE_PERMISSIONS == requestCode) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(TAG, "WRITE_EXTERNAL_STORAGE permission not granted");
                return;
            }
            if (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(TAG, "READ_EXTERNAL_STORAGE permission not granted");
                return;
            }
            onPermissionResult(null, null);
        }
    }

    void onPermissionResult(String id, String msg) {
        // Unlike the activity, a denial only shows a toast: the document is not opened and the
        // spinner stays visible.
        if (null == id) {
            displayFile(mFilePath);
        } else {
            Toast.makeText(getActivity(),"权限受限，请开启以确保正常使用。", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Passed to onPermissionResult as the non-null marker for a denied permission.
     */
    protected String TAG = OpenOfficeFragment.class.getSimpleName();

}
