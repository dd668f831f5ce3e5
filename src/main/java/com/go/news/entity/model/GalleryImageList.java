/*
 * Gson model for a gallery's image list with an id and a mark; only images has a getter, so id and
 * mark are parsed but not readable from outside.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 画廊图片列表
 */
public class GalleryImageList {

    @SerializedName(value = "id")
    private String mId;

    @SerializedName(value = "mark")
    private String mMark;

    @SerializedName(value = "images")
    private List<NewsImage> mImages;

    public List<NewsImage> getImages() {
        return mImages;
    }
}
