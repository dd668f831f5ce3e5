/*
 * Publishes the vpn_black_list table of NetworkSpeedDbHelper as a ContentProvider with query,
 * insert, update and delete. A static UriMatcher gives the plain table Uri code 1 and the table
 * Uri with a trailing numeric id code 2. Every method first matches the Uri and throws
 * IllegalArgumentException for anything unrecognised. The data methods accept only code 1, and
 * getType alone knows code 2. DatabaseException from the helper is printed and each write method
 * falls back to a fixed result: id 0 for insert, 0 rows for delete, -1 for update.
 */
package com.jb.networkprotector.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.DatabaseException;
import unnamed.NetworkSpeedDbHelper;

public class VPNBlackListContentProvider extends ContentProvider{
    private static final String AUTHORITY = "com.jb.networkprotector.database.contentprovider.VPNBlackListContentProvider";
    private static final String TABLE_NAME = "vpn_black_list";

    /**
     * Not final, but filled only in the static block below; codes 1 and 2 are this table's
     * whole-list and single-row Uris.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int VPN_BLACK_LIST = 1;
    private static final int VPN_BLACK_LIST_ITEM = 2;

    private NetworkSpeedDbHelper dbHelper;

    static{
        uriMatcher.addURI(AUTHORITY, TABLE_NAME, VPN_BLACK_LIST);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", VPN_BLACK_LIST_ITEM);
    }

    @Override
    public boolean onCreate() {
        // The helper is created from the provider's context and is the only path to the table in
        // the methods below.
        dbHelper = new NetworkSpeedDbHelper(getContext());

        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case VPN_BLACK_LIST:{
                return "vnd.android.cursor.dir/" + TABLE_NAME;
            }
            // Single-row Uris such as .../vpn_black_list/3 get the item MIME type, although no
            // data method here accepts that form.
            case VPN_BLACK_LIST_ITEM:{
                return "vnd.android.cursor.item/" + TABLE_NAME;
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case VPN_BLACK_LIST:{
                return dbHelper.queryOrdered(TABLE_NAME, projection, selection, selectionArgs, sortOrder);
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case VPN_BLACK_LIST:{
                // The cancellation signal is ignored, so this overload behaves exactly like the
                // five-argument query.
                return dbHelper.queryOrdered(TABLE_NAME, projection, selection, selectionArgs, sortOrder);
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case VPN_BLACK_LIST:{
                // Left at 0 if the helper throws, so the caller still receives a Uri, with /0
                // appended.
                long row = 0;
                try {
                    row = dbHelper.insert(TABLE_NAME, contentValues);
                }catch (DatabaseException e){
                    e.printStackTrace();
                }
                return ContentUris.withAppendedId(uri, row);
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case VPN_BLACK_LIST:{
                // A failed delete reports 0, the same as a delete that matched no rows; s and
                // strings go to the helper unchanged as selection and arguments.
                int count = 0;
                try {
                    count = dbHelper.delete(TABLE_NAME, s, strings);
                }catch (DatabaseException e){
                    e.printStackTrace();
                }
                return count;
            }
            default:{
                throw new IllegalArgumentException("this is unknown uri:" + uri);
            }
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case VPN_BLACK_LIST:{
                // Starts at -1 so a failure inside the helper is distinguishable from an update
                // that changed nothing.
                int count = -1;
                try {
                    count = dbHelper.update(TABLE_NAME, contentValues, s, strings);
                }catch (DatabaseException e){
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
