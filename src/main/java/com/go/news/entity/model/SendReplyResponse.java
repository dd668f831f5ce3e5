package com.go.news.entity.model;

import unnamed.pi;

/**
 * Holds the id given to a newly sent reply.
 */
public class SendReplyResponse {
	@pi(a = "reply_id")
	private String mReplyId;

	public String getReplyId() {
		return mReplyId;
	}
}
