/*
 * Supplies the account type, authority and content URI that the sync account code uses, plus a
 * content provider that stores nothing. Every operation returns null or 0, and onCreate returns
 * false.
 */
package com.jm.pushtoolkit.syncadapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Define a stub content provider.
 *
 */
public class StubProvider extends ContentProvider {

    /**
     * Set once by loadApplicationId; while it is empty, the fields below keep their static
     * defaults.
     */
    public static String APPLICATION_ID;
    public static String ACCOUNT_TYPE = "com.velreren.gzb.accounttype";
    public static String AUTHORITY = "com.velreren.gzb.accountprovider";
    public static String CONTENT_URI_BASE = "content://" + AUTHORITY;
    public static String TABLE_NAME = "data";
    public static Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/" + TABLE_NAME);

    public static void loadApplicationId(Context ctx){
        if(TextUtils.isEmpty(APPLICATION_ID)){
            APPLICATION_ID = ctx.getPackageName();
            ACCOUNT_TYPE = APPLICATION_ID+".accounttype";
            AUTHORITY = APPLICATION_ID+".accountprovider";
            CONTENT_URI_BASE = "content://" + AUTHORITY;
            CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/" + TABLE_NAME);
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }
    @Override
    public int delete(
            Uri uri,
            String selection,
            String[] selectionArgs) {
        // Always return that no rows were deleted
        return 0;
    }
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    /*
     * query() always returns no results
     *
     */
    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        return null;
    }
    /*
     * update() always returns "no rows affected" (0)
     */
    @Override
    public int update(
            Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs) {
        return 0;
    }
}
