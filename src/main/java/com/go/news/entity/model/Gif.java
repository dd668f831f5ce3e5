package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

/** GIF payload of a news item (mArticleType 3), kept as JSON in NewsBean. */
public class Gif implements Parcelable {

    public static final Creator<Gif> CREATOR = new Creator<Gif>() {
        @Override
        public Gif createFromParcel(Parcel parcel) {
            // Nothing is read from the parcel, so a Gif comes back with its defaults.
            return new Gif();
        }

        @Override
        public Gif[] newArray(int size) {
            return new Gif[size];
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
