/*
 * Gson model of the reply to posting a comment. It gives the new comment's id and the server time.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class SendCommentResponse {
	@SerializedName("server_time")
	private long mTime;
	@SerializedName("comment_id")
	private String mCommentId;

	public String getCommentId() {
		return mCommentId;
	}

	public long getTime() {
		return mTime;
	}
}
