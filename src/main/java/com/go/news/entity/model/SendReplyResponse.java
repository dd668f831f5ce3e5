/*
 * Gson model carrying the id of a newly posted reply.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class SendReplyResponse {
	@SerializedName("reply_id")
	private String mReplyId;

	public String getReplyId() {
		return mReplyId;
	}
}
