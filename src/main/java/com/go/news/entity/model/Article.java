package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Article payload of a news item (mArticleType 1), kept as JSON in NewsBean. */
public class Article implements Parcelable {

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel parcel) {
            // Nothing is read from the parcel, so an Article comes back with its defaults.
            return new Article();
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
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
