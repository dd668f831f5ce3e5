package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Label of a news item, kept as JSON in NewsBean. */
public class Label implements Parcelable {

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel parcel) {
            // Nothing is read from the parcel, so a Label comes back with its defaults.
            return new Label();
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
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
