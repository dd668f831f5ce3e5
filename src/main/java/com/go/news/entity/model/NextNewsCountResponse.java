/*
 * Gson model of a reply that says whether more news exists and how much, read from "has_next" and
 * "next_size".
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class NextNewsCountResponse {

	@SerializedName("has_next")
	private boolean mHasNext;
	@SerializedName("next_size")
	private int mNextSize;

	public boolean isHasNext() {
		return mHasNext;
	}

	public int getNextSize() {
		return mNextSize;
	}
}
