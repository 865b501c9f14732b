/*
 * Registers and controls an Android sync account whose type and authority come from StubProvider,
 * so the sync framework can schedule syncs for it. getAccount resolves the account, reusing one
 * the system already holds. addSyncAccount registers it with periodic sync, triggerRefresh asks
 * for an immediate sync, and cancelSyncAccount marks it not syncable. Each entry point calls
 * StubProvider.loadApplicationId, directly or through getAccount, before reading the type and
 * authority.
 */
package com.jm.pushtoolkit.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.jiahe.gzb.logger.Log;
import com.velreren.push_plugin.R;

public class AccountHelper {
    private static final String TAG = "AccountHelper";
    public static Account getAccount(Context ctx) {
        Account oSystemAccount = null;
        try {
            // Must run before ACCOUNT_TYPE is read; otherwise the static default type is used.
            StubProvider.loadApplicationId(ctx);
            Log.i(TAG, "getAccount account type:"+StubProvider.ACCOUNT_TYPE);
            AccountManager accountManager = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] systemAccounts = accountManager.getAccountsByType(StubProvider.ACCOUNT_TYPE);
            // The first existing account of this type is used; with none, a new unregistered
            // Account is built from the string resource. Any exception yields null, which the
            // callers check.
            if(systemAccounts.length > 0){
                oSystemAccount = systemAccounts[0];
            }else {
                oSystemAccount = new Account(ctx.getString(R.string.workbal), StubProvider.ACCOUNT_TYPE);
            }
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT GET ACCOUNT:", e);
        }
        return oSystemAccount;
    }

    public static void addSyncAccount(Context ctx){
        try {
            Account newAccount = getAccount(ctx);
            if(newAccount == null){
                return ;
            }
            Log.i(TAG, "addSyncAccount authority:"+StubProvider.AUTHORITY);
            // Get an instance of the Android account manager
            AccountManager accountManager =
                    (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
        /*
         * Add the account and account type, no password or user data
         */
            accountManager.addAccountExplicitly(newAccount, null, null);
            // addPeriodicSync takes its period in seconds, so 300 asks for a sync about every 5
            // minutes.
            ContentResolver.setIsSyncable(newAccount, StubProvider.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(newAccount, StubProvider.AUTHORITY, true);
            ContentResolver.addPeriodicSync(newAccount, StubProvider.AUTHORITY,Bundle.EMPTY, 300);
        }catch (Exception e){
            Log.e(TAG, "CAN NOT ADD ACCOUNT:", e);
        }
    }

    public static void cancelSyncAccount(Context ctx){
        try {
            StubProvider.loadApplicationId(ctx);
            // Builds the account from the resource name without looking it up, and only sets
            // syncable to 0; the account is not removed.
            Account newAccount = new Account(ctx.getString(R.string.workbal), StubProvider.ACCOUNT_TYPE);
            ContentResolver.setIsSyncable(newAccount, StubProvider.AUTHORITY, 0);
        }catch (Exception e){
            Log.e(TAG, "CAN NOT CANCEL ACCOUNT:", e);
        }
    }

   public static void triggerRefresh(Context ctx) {
       Account newAccount = getAccount(ctx);
        if(newAccount == null){
            return ;
        }
       // Unlike the other methods, this one has no try, so exceptions from requestSync reach the
       // caller.
       Bundle b = new Bundle();
       b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
       b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
       ContentResolver.requestSync(
               newAccount,      // Sync account
               StubProvider.AUTHORITY, // Content authority
               b);                       // Extras
   }
}
