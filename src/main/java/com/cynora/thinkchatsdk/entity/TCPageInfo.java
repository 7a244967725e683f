/*
 * Paging block of an SDK list reply ("pageInfo": currentPage, totalPage, totalCount, hasMore).
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class TCPageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int currentPage;
    public int totalPage;
    public int totalCount;
    public int hasMore;

    public TCPageInfo(JSONObject json) {
        currentPage = json.optInt("currentPage");
        totalPage = json.optInt("totalPage");
        totalCount = json.optInt("totalCount");
        hasMore = json.optInt("hasMore");
    }
}
