package com.go.news.entity.model;

import unnamed.pi;

/**
 * Tells whether more news follows and how many items that next batch holds.
 */
public class NextNewsCountResponse {

	@pi(a = "has_next")
	private boolean mHasNext;
	@pi(a = "next_size")
	private int mNextSize;

	public boolean isHasNext() {
		return mHasNext;
	}

	public int getNextSize() {
		return mNextSize;
	}
}
