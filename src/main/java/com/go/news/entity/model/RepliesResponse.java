/*
 * Gson model of one page of comment replies: the "replys" list, a "next_cursor" for the following
 * page, and a "has_more" flag.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RepliesResponse {
	@SerializedName("replys")
	private List<CommentReply> mReplies;
	@SerializedName("next_cursor")
	private long mNextCursor;
	@SerializedName("has_more")
	private boolean mHasMore;

	public List<CommentReply> getReplies() {
		return mReplies;
	}

	public long getNextCursor() {
		return mNextCursor;
	}

	public boolean hasMore() {
		return mHasMore;
	}
}
