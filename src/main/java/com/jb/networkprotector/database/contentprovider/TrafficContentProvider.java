/*
 * Publishes the network_traffic_detail table of NetworkSpeedDbHelper as a ContentProvider. A
 * static UriMatcher maps the bare table Uri to code 1 and the table Uri plus a numeric id to code
 * 2. Each operation that checks the Uri throws IllegalArgumentException when it is neither. Only
 * code 1 is served by query, insert and update, while code 2 is known to getType alone. Database
 * errors in insert and update are printed and replaced by a fallback return value rather than
 * thrown.
 */
package com.jb.networkprotector.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.support.annotation.Nullable;

import unnamed.DatabaseException;
import unnamed.NetworkSpeedDbHelper;

public class TrafficContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.jb.networkprotector.database.contentprovider.TrafficContentProvider";
    private static final String TABLE_NAME = "network_traffic_detail";
    //用来识别Uri
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int BASE_TRAFFIC_ALL = 1;
    private static final int BASE_TRAFFIC_ITEM = 2;

    private NetworkSpeedDbHelper dbHelper;

    static {
        uriMatcher.addURI(AUTHORITY, TABLE_NAME, BASE_TRAFFIC_ALL);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", BASE_TRAFFIC_ITEM);
    }

    @Override
    public boolean onCreate() {
        // One helper per provider instance, made from the provider's context; all table access
        // below goes through it.
        dbHelper = new NetworkSpeedDbHelper(getContext());

        return true;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case BASE_TRAFFIC_ALL:{
                return "vnd.android.cursor.dir/" + TABLE_NAME;
            }
            // An item Uri such as .../network_traffic_detail/5 gets the item MIME type here, yet
            // query, insert and update throw for it.
            case BASE_TRAFFIC_ITEM:{
                return "vnd.android.cursor.item/" + TABLE_NAME;
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case BASE_TRAFFIC_ALL:{
                return dbHelper.queryOrdered(TABLE_NAME, columns, selection, selectionArgs, sortOrder);
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case BASE_TRAFFIC_ALL:{
                // The cancellation signal is not passed on, so this overload runs the same query
                // as the five-argument one.
                return dbHelper.queryOrdered(TABLE_NAME, projection, selection, selectionArgs, sortOrder);
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag) {
            case BASE_TRAFFIC_ALL: {
                // Stays 0 when the helper throws, so a failed insert still returns a Uri ending in
                // /0.
                long row = 0;
                try {
                    row = dbHelper.insert(TABLE_NAME, contentValues);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }

                return ContentUris.withAppendedId(uri, row);
            }
            default: {
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Returns 0 for every Uri without matching it or touching the table.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case BASE_TRAFFIC_ALL:{
                // -1 is what the caller gets when the helper throws, which keeps it apart from an
                // update that matched 0 rows.
                int count = -1;
                try {
                    count = dbHelper.update(TABLE_NAME, contentValues, s, strings);
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }

                return count;
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }
}
