package com.go.news.entity.model;

import java.util.List;

import unnamed.pi;

/**
 * One page of replies; pass getNextCursor back to fetch the page after this one while hasMore is
 * true.
 */
public class RepliesResponse {
	@pi(a = "replys")
	private List<CommentReply> mReplies;
	@pi(a = "next_cursor")
	private long mNextCursor;
	@pi(a = "has_more")
	private boolean mHasMore;

	public List<CommentReply> getReplies() {
		return mReplies;
	}

	public long getNextCursor() {
		return mNextCursor;
	}

	/**
	 * When false, the cursor should not be used to request more replies.
	 */
	public boolean hasMore() {
		return mHasMore;
	}
}
