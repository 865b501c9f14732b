package com.jm.gzb.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velreren.gzb.skin.SkinManager;

/**
 * Base of the older screens' fragments: view lookup, safe posting to the main thread, the audio
 * and camera permission requests, and the hooks the host activity forwards (keys, theme).
 */
public class GzbBaseFragment extends Fragment implements View.OnClickListener {

    private static final int REQUEST_AUDIO = 1001;
    private static final int REQUEST_CAMERA = 1002;

    protected final String TAG = getClass().getSimpleName();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * The runnable is dropped when the fragment is no longer added by the time it would run.
     */
    public void runOnMainThreadSafety(Runnable runnable) {
        runOnMainThreadSafety(runnable, 0);
    }

    public void runOnMainThreadSafety(final Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    runnable.run();
                }
            }
        }, delayMillis);
    }

    public void requestAudioPermission() {
        requestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_AUDIO);
    }

    public void requestCameraPermission() {
        requestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    private void requestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionResult(requestCode, true);
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionResult(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void onPermissionResult(int requestCode, boolean granted) {
        if (requestCode == REQUEST_AUDIO) {
            if (granted) {
                audioGranted();
            } else {
                audioDenied();
            }
        } else if (requestCode == REQUEST_CAMERA && granted) {
            cameraGranted();
        }
    }

    public void audioGranted() {
    }

    public void audioDenied() {
    }

    public void cameraGranted() {
    }

    /**
     * Called by the host activity with its key events; true when the fragment handled the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Called by the host when the skin changes.
     */
    public void onThemeUpdate() {
    }

    /**
     * Applies the skin's colour to the view's attribute; only "background" is known.
     */
    public void dynamicAddView(View view, String attrName, int resId) {
        if ("background".equals(attrName)) {
            view.setBackgroundColor(SkinManager.getInstance().getColor(resId));
        }
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
    }
}
