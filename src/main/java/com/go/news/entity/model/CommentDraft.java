/*
 * Room entity for the comment_draft table that keeps one draft comment text per news item.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Comment Draft
 */
@Entity(tableName = CommentDraft.TABLE_NAME)
public class CommentDraft {

    public static final String TABLE_NAME = "comment_draft";

    /**
     * The news id is stored in the column named id and is the primary key, so each news item has
     * at most one draft row and a second insert for the same id conflicts with the first.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private String mNewsId;

    @ColumnInfo(name = "content")
    private String mContent;

    public String getNewsId() {
        return mNewsId;
    }

    public void setNewsId(String newsId) {
        mNewsId = newsId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
