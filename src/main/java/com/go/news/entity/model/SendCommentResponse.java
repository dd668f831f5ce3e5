package com.go.news.entity.model;

import unnamed.pi;

/**
 * Holds the id of a newly sent comment and the server's time for it.
 */
public class SendCommentResponse {
	@pi(a = "server_time")
	private long mTime;
	@pi(a = "comment_id")
	private String mCommentId;

	public String getCommentId() {
		return mCommentId;
	}

	public long getTime() {
		return mTime;
	}
}
