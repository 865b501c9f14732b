/*
 * Shows subclass-supplied content as a cancelable dialog pinned to the bottom edge, full width and
 * wrapping its height. The content is requested inside the constructor, so subclass field
 * initializers have not yet run at that point.
 */
package com.velreren.gzb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.gzb.R;

public abstract class GzbBottomSheetDialog extends Dialog {

    public GzbBottomSheetDialog(Context context) {
        super(context, R.style.MaterialDialogSheet);
        init(context);
    }

    private void init(Context context) {
        setContentView(onCreateContentView());
        setCancelable(true);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    protected abstract View onCreateContentView();
}
