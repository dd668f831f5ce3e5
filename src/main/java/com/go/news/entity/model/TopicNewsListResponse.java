/*
 * Gson model of one page of topic news: the "items" list and the "next_cursor" used to fetch the
 * next page.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TopicNewsListResponse {

	@SerializedName("next_cursor")
	private long mNextCursor;

	@SerializedName("items")
	List<TopicNewsBean> mNewsList;

	public List<TopicNewsBean> getNewsList() {
		return mNewsList;
	}

	public long getNextCursor() {
		return mNextCursor;
	}
}
