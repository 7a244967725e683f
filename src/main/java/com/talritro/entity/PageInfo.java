/*
 * Paging block of a list reply: "pageInfo": {currentPage, totalPage, totalCount, hasMore (0/1)}.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class PageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int currentPage;
	public int totalPage;
	public int totalCount;
	public boolean mHasMore;

	/**
	 * Leaves every count at 0 and mHasMore false, which reads as no further page.
	 */
	public PageInfo() {
	}

	public PageInfo(JSONObject json) {
		currentPage = json.optInt("currentPage");
		totalPage = json.optInt("totalPage");
		totalCount = json.optInt("totalCount");
		// optInt gives 0 for a missing key, so only an explicit 1 means more pages.
		mHasMore = json.optInt("hasMore") == 1;
	}
}
