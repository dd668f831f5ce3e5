/*
 * Describes a commodity icon either as an image URL or as a drawable resource id within a package,
 * and draws it into an ImageView. The URL form loads asynchronously through AsyncImageManager; the
 * resource form is read through a context created for the stored package. As a Parcelable it
 * carries the URL, package name and resource id.
 */
package com.evrotia.commerce.tokencoin.databean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.jb.ga0.commerce.util.imagemanager.SdImageLoader;

/**
 * 商品图标信息类
 * 
 */
public class CommodityIconInfo implements Parcelable {

	/** 图标url（可为空） */
	public String mIconUrl;
	/** 包名 （可为空） */
	public String mPkgName;
	/** 图片id */
	public int mIconResId;
	
	/**
	 * iconUrl must not be null. Values starting with http: or https: are kept as they are;
	 * anything else goes through SdImageLoader.buildUrl.
	 */
	public CommodityIconInfo(String iconUrl) {
		if (iconUrl.startsWith("http:") || iconUrl.startsWith("https:")) {
			mIconUrl = iconUrl;
		} else {
			mIconUrl = SdImageLoader.buildUrl(iconUrl);
		}
	}

	public CommodityIconInfo(Context context, int resId) {
		mPkgName = context.getPackageName();
		mIconResId = resId;
	}

	/**
	 * 填充ImageView
	 * @param context
	 * @param imageView
	 */
	public void fillImageView(Context context, ImageView imageView) {
		// The URL takes precedence; the resource path is used only when there is no URL, a package
		// name is set and the resource id is positive. If neither holds, the ImageView is left
		// unchanged.
		if (mIconUrl != null) {
			AsyncImageManager.getInstance(context).setImageView(imageView, 
					"tokencoin", mIconUrl, null, null);
		} else if (mPkgName != null && mIconResId > 0) {
			Context linkedContext = null;
			try {
				linkedContext = context.createPackageContext(mPkgName,
						Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			imageView.setImageDrawable(linkedContext.getResources().getDrawable(mIconResId));
		}
	}
	
	@Override
	public String toString() {
		return String.format("{[CommodityIconInfo] mIconUrl:%s, mPkgName:%s, mIconResId:%d}",
				mIconUrl, mPkgName, mIconResId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mIconUrl);
		out.writeString(mPkgName);
		out.writeInt(mIconResId);
	}
	
	public static final Parcelable.Creator<CommodityIconInfo> CREATOR 
			= new Parcelable.Creator<CommodityIconInfo>() {
		public CommodityIconInfo createFromParcel(Parcel in) {
			return new CommodityIconInfo(in);
		}

		public CommodityIconInfo[] newArray(int size) {
			return new CommodityIconInfo[size];
		}
	};
	
	public CommodityIconInfo(Parcel in) {
		mIconUrl = in.readString();
		mPkgName = in.readString();
		mIconResId = in.readInt();
	}
}
