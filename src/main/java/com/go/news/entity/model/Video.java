package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Video payload of a news item (mArticleType 2), kept as JSON in NewsBean. */
public class Video implements Parcelable {

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel parcel) {
            // Nothing is read from the parcel, so a Video comes back with its defaults.
            return new Video();
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, in step with createFromParcel; any field added must be written and read in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
