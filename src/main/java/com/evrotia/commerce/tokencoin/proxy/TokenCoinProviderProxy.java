/*
 * Content provider proxy for the plugin's TokenCoinProvider that puts off the base provider's
 * initialisation until the app holds external storage permission. Its onCreate runs the real
 * super.onCreate at most once, guarded by a flag, and otherwise reports success so the provider
 * still registers. Every forwarded call except attachInfo first calls onCreate again, so whichever
 * call arrives after the permission is granted performs the delayed setup before the base class
 * handles it. The base class does the actual forwarding to the target class.
 */
package com.evrotia.commerce.tokencoin.proxy;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.dyload.core.proxy.provider.BaseProxyContentProvider;
import com.evrotia.commerce.tokencoin.dyload.TokenCoinPluginConst;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class TokenCoinProviderProxy extends BaseProxyContentProvider {

    /**
     * Set once the real initialisation has been attempted; it is never reset, so later calls skip
     * straight to delegation.
     */
    private boolean mHasInvokeSuperOnCreate = false;

    @Override
	public String getTargetPackageName() {
		return TokenCoinPluginConst.PKG_NAME;
	}

	@Override
	public String getTargetClassName() {
		return "com.evrotia.commerce.tokencoin.database.TokenCoinProvider";
	}

    @Override
    public boolean onCreate() {
	    // A null context means attachInfo has not run yet; true is returned so the caller sees
	    // success and initialisation is retried later.
	    if (mHasInvokeSuperOnCreate || getContext() == null) {
	        return true;
        }
	    String[] permission;
	    // From API 16 READ_EXTERNAL_STORAGE is a separate permission, so both must be held; on
	    // older releases WRITE alone covers reading.
	    if (Build.VERSION.SDK_INT >= 16) {
            permission = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permission = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        }
	    try {
	        // 未获得sdcard读写权限，则不调用父类的onCreate
            Context context = getContext();
            // Example: on API 16+ with READ granted and WRITE denied, this is false,
            // super.onCreate is skipped, and the next query repeats the check.
            boolean permissionGranted = Util.checkPermission(context, permission);
	        if (permissionGranted) {
	            // The flag is set before calling super, so if super.onCreate throws, the error is
	            // logged below, true is returned, and no later call retries.
	            mHasInvokeSuperOnCreate = true;
	            return super.onCreate();
            } else {
	            LogUtils.d("tokencoin", "permisssion is not granted! init later");
            }
	    } catch (Throwable e) {
	        e.printStackTrace();
	        LogUtils.e("tokencoin", "ContentProvider onCreate error!");
        }
        // True is also returned when permission is missing or an error was caught, keeping the
        // provider registered.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each forwarding method calls onCreate first; once initialised this is just a flag check.
        onCreate();
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * This and the following overrides repeat the same pattern: run the lazy onCreate, then hand
     * the call to the base class unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        onCreate();
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public String getType(Uri uri) {
        onCreate();
        return super.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        onCreate();
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        onCreate();
        return super.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        onCreate();
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        onCreate();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        onCreate();
        super.onLowMemory();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onTrimMemory(int level) {
        onCreate();
        super.onTrimMemory(level);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Uri canonicalize(Uri url) {
        onCreate();
        return super.canonicalize(url);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Uri uncanonicalize(Uri url) {
        onCreate();
        return super.uncanonicalize(url);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        onCreate();
        return super.bulkInsert(uri, values);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        onCreate();
        return super.openFile(uri, mode);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        onCreate();
        return super.openFile(uri, mode, signal);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        onCreate();
        return super.openAssetFile(uri, mode);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        onCreate();
        return super.openAssetFile(uri, mode, signal);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        onCreate();
        return super.getStreamTypes(uri, mimeTypeFilter);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        onCreate();
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        onCreate();
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, PipeDataWriter<T> func) throws FileNotFoundException {
        onCreate();
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected boolean isTemporary() {
        // Even this framework query triggers the lazy initialisation.
        onCreate();
        return super.isTemporary();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        onCreate();
        return super.applyBatch(operations);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void shutdown() {
        // Calling onCreate here means a provider never initialised would perform its setup right
        // before shutting down.
        onCreate();
        super.shutdown();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        onCreate();
        super.dump(fd, writer, args);
    }

}
