/*
 * Holds one treasure campaign, built from a JSON object or restored from a Parcel.
 * parseCampaignList turns a Message that carries a JSONArray into a list of campaigns. The JSON
 * constructor reads fields with optString and optInt, so a missing key becomes an empty string or
 * 0. It also keeps the whole object's text in mJsonString. The parcel constructor and
 * writeToParcel must use the same field order, including the nested TreasureItem and the trailing
 * JSON text.
 */
package com.evrotia.commerce.tokencoin.dyload;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <br>
 * 功能简述: 宝箱活动的抽象bean <br>
 * 功能详细描述: <br>
 * 注意:TreasureCampaign.length=0~0 不加混淆
 */
public class TreasureCampaign implements Parcelable {
    private String mCampaignId;
    private int mCampaignTerm;
    private int mTotalPortion;
    private int mPurchasedPortion;
    private int mTotalIntegral;
    private int mPerPortionIntegral;
    private String mAnnouncementDate;
    private TreasureItem mTreasureItem;
    private String mJsonString;

    public TreasureCampaign(JSONObject json) {
        mCampaignId = json.optString("activityCode");
        mCampaignTerm = json.optInt("termId");
        mTotalPortion = json.optInt("inventoryTotalPortion");
        mPurchasedPortion = json.optInt("inventoryConsumePortion");
        mTotalIntegral = json.optInt("integrals");
        mPerPortionIntegral = json.optInt("integralsPer");
        mAnnouncementDate = json.optString("announceDate");
        // optJSONObject returns null when the key is absent or is not an object, and that value
        // goes straight to TreasureItem.
        mTreasureItem = new TreasureItem(json.optJSONObject("treasureItem"));
        // Keeps the source object's compact text, so getJsonString can return every key, including
        // those not copied into fields.
        mJsonString = json.toString();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A change to either method
     * must be mirrored in the other.
     */
    protected TreasureCampaign(Parcel in) {
        mCampaignId = in.readString();
        mCampaignTerm = in.readInt();
        mTotalPortion = in.readInt();
        mPurchasedPortion = in.readInt();
        mTotalIntegral = in.readInt();
        mPerPortionIntegral = in.readInt();
        mAnnouncementDate = in.readString();
        // Passes TreasureItem's class loader so its CREATOR can be found during unparceling.
        mTreasureItem = in.readParcelable(TreasureItem.class.getClassLoader());
        mJsonString = in.readString();
    }

    public static final Creator<TreasureCampaign> CREATOR = new Creator<TreasureCampaign>() {
        @Override
        public TreasureCampaign createFromParcel(Parcel in) {
            return new TreasureCampaign(in);
        }

        @Override
        public TreasureCampaign[] newArray(int size) {
            return new TreasureCampaign[size];
        }
    };

    public String getCampaignId() {
        return mCampaignId;
    }

    public int getCampaignTerm() {
        return mCampaignTerm;
    }

    public int getTotalPortion() {
        return mTotalPortion;
    }

    public int getPurchasedPortion() {
        return mPurchasedPortion;
    }

    public int getTotalIntegral() {
        return mTotalIntegral;
    }

    public int getPerPortionIntegral() {
        return mPerPortionIntegral;
    }

    public String getAnnouncementDate() {
        return mAnnouncementDate;
    }

    public TreasureItem getTreasureItem() {
        return mTreasureItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCampaignId);
        dest.writeInt(mCampaignTerm);
        dest.writeInt(mTotalPortion);
        dest.writeInt(mPurchasedPortion);
        dest.writeInt(mTotalIntegral);
        dest.writeInt(mPerPortionIntegral);
        dest.writeString(mAnnouncementDate);
        // writeParcelable also records the class name, which readParcelable needs in order to pick
        // TreasureItem.CREATOR.
        dest.writeParcelable(mTreasureItem, flags);
        dest.writeString(mJsonString);
    }

    public String getJsonString() {
        return mJsonString;
    }

    /**
     * Returns null when msg is null or obj is not a JSONArray, and an empty list when the array is
     * empty. Otherwise it returns one campaign per element, so an array of three objects gives a
     * three-element list. CopyOnWriteArrayList lets callers iterate while another thread changes
     * the list.
     */
    public static List<TreasureCampaign> parseCampaignList(Message msg) {
        List<TreasureCampaign> campaignList = null;
        if (msg != null && msg.obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) msg.obj;
            if (jsonArray != null && jsonArray.length() > 0) {
                campaignList = new CopyOnWriteArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and that null
                    // goes straight to the constructor.
                    TreasureCampaign treasureCampaign = new TreasureCampaign(jsonArray.optJSONObject(i));
                    campaignList.add(treasureCampaign);
                }
            } else {
                campaignList = new CopyOnWriteArrayList<>();
            }
        }
        return campaignList;
    }
}
