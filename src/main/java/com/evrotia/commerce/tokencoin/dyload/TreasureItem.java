/*
 * Holds one treasure item, read from a JSON object or restored from a Parcel. It exposes an id,
 * title, description, icon and preview image URLs. Strings come from optString, so missing keys
 * give empty strings. The parcel constructor mirrors writeToParcel field for field.
 */
package com.evrotia.commerce.tokencoin.dyload;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <br>
 * 功能简述: 宝箱项目的抽象bean <br>
 * 功能详细描述: <br>
 * 注意:TreasureItem.length=0~0 不加混淆
 */
public class TreasureItem implements Parcelable {
    private String mItemId;
    /**
     * Written to and read from the parcel, but no getter returns it.
     */
    private String mName;
    private String mTitle;
    private String mDesc;
    private String mIcon;
    private String[] mPreviewImages;

    public TreasureItem(JSONObject json) {
        mItemId = json.optString("itemCode");
        mName = json.optString("itemName");
        mTitle = json.optString("title");
        mDesc = json.optString("description");
        mIcon = json.optString("icon");
        // mPreviewImages stays null when preview is missing or empty. Otherwise each entry takes
        // the url of the object at that index, so [{url:a},{url:b}] gives {a, b}.
        JSONArray prevArray = json.optJSONArray("preview");
        if (prevArray != null && prevArray.length() > 0) {
            mPreviewImages = new String[prevArray.length()];
            for (int i = 0; i < prevArray.length(); i++) {
                mPreviewImages[i] = prevArray.optJSONObject(i).optString("url");
            }
        }
    }

    protected TreasureItem(Parcel in) {
        mItemId = in.readString();
        mName = in.readString();
        mTitle = in.readString();
        mDesc = in.readString();
        mIcon = in.readString();
        // createStringArray reads back what writeStringArray wrote, including a null array.
        mPreviewImages = in.createStringArray();
    }

    public static final Creator<TreasureItem> CREATOR = new Creator<TreasureItem>() {
        @Override
        public TreasureItem createFromParcel(Parcel in) {
            return new TreasureItem(in);
        }

        @Override
        public TreasureItem[] newArray(int size) {
            return new TreasureItem[size];
        }
    };

    public String getItemId() {
        return mItemId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIcon() {
        return mIcon;
    }

    public String[] getPreviewImages() {
        return mPreviewImages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mItemId);
        dest.writeString(mName);
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mIcon);
        dest.writeStringArray(mPreviewImages);
    }
}
