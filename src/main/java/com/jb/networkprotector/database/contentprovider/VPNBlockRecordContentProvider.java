/*
 * Exposes the vpn_block_record table of NetworkSpeedDbHelper through a ContentProvider supporting
 * query, insert, update and delete. The static UriMatcher knows two forms: the table Uri (code 1)
 * and the table Uri followed by a numeric id (code 2). Each method matches the incoming Uri and
 * throws IllegalArgumentException when it fits neither form. Reads and writes are accepted only
 * for code 1, while getType also answers for code 2. Helper failures are caught, printed, and
 * turned into fixed results: id 0 from insert, 0 from delete, -1 from update.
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

public class VPNBlockRecordContentProvider extends ContentProvider{
    private static final String AUTHORITY = "com.jb.networkprotector.database.contentprovider.VPNBlockRecordContentProvider";
    private static final String TABLE_NAME = "vpn_block_record";

    /**
     * Filled once in the static block; any Uri added nowhere matches as NO_MATCH (-1) and ends in
     * the default branches.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int VPN_BLOCK_RECORD_ALL = 1;
    private static final int VPN_BLOCK_RECORD_ITEM = 2;

    private NetworkSpeedDbHelper dbHelper;

    static{
        uriMatcher.addURI(AUTHORITY, TABLE_NAME, VPN_BLOCK_RECORD_ALL);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", VPN_BLOCK_RECORD_ITEM);
    }

    @Override
    public boolean onCreate() {
        // Each provider instance owns one helper built from its context, which the query and write
        // methods share.
        dbHelper = new NetworkSpeedDbHelper(getContext());

        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int matchFlag = uriMatcher.match(uri);
        switch (matchFlag){
            case VPN_BLOCK_RECORD_ALL:{
                return "vnd.android.cursor.dir/" + TABLE_NAME;
            }
            // A Uri like .../vpn_block_record/7 maps to the item MIME type here, but the data
            // methods below reject it.
            case VPN_BLOCK_RECORD_ITEM:{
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
            case VPN_BLOCK_RECORD_ALL:{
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
            case VPN_BLOCK_RECORD_ALL:{
                // The CancellationSignal is not forwarded, so cancelling has no effect on this
                // query.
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
            case VPN_BLOCK_RECORD_ALL:{
                // If the insert throws, row remains 0 and the returned Uri ends in /0 instead of a
                // real row id.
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
            case VPN_BLOCK_RECORD_ALL:{
                // Returns 0 both when nothing matched and when the helper threw; s and strings
                // reach the helper exactly as given.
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
            case VPN_BLOCK_RECORD_ALL:{
                // -1 survives only if the helper throws, so callers can tell a failure from an
                // update that touched 0 rows.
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
