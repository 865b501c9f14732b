/*
 * Turns each sync that the framework runs into a start of PushService, ignoring the account,
 * extras, authority and provider.
 */
package com.jm.pushtoolkit.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.PushService;

/**
 * Define a sync adapter for the app.
 *
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";
    private Context mContext;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {
        Log.d(TAG, "onPerformSync");
        // Exceptions from startService are only logged. syncResult is left untouched, so no sync
        // error is recorded.
        try {
            Intent intent = new Intent(mContext, PushService.class);
            mContext.startService(intent);
        }catch (Exception e){
            Log.e(TAG, "can not start service "+e);
        }
    }
}
