/*
 * Holds one seat record parsed from a JSON object, copying each present, non-null key in a fixed
 * order. The first JSONException ends parsing and is printed, so later keys keep their defaults:
 * empty strings, 0 for classtime, and 0 (not shown) for isshow.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatNums implements Serializable {
    private static final long serialVersionUID = 1308255322424955692L;
    public String id = ""; //	ID[唯一标识]
    public String groupid = ""; //	群ID[唯一标识]
    public String uid = ""; //	用户ID[唯一标识]
    public long classtime = 0; //	下麦时间
    public String seat = ""; //	位置编号
    public int isshow; //	是否显示 [1:显示 0：不显示]

    public SeatNums() {
    }

    /**
     * SeatNumsResult calls this only after checking that the object has a non-null id.
     */
    public SeatNums(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("id")) {
                this.id = jsonObject.getString("id");
            }
            if (!jsonObject.isNull("groupid")) {
                this.groupid = jsonObject.getString("groupid");
            }
            if (!jsonObject.isNull("uid")) {
                this.uid = jsonObject.getString("uid");
            }
            if (!jsonObject.isNull("classtime")) {
                this.classtime = jsonObject.getLong("classtime");
            }
            if (!jsonObject.isNull("seat")) {
                this.seat = jsonObject.getString("seat");
            }
            if (!jsonObject.isNull("isshow")) {
                this.isshow = jsonObject.getInt("isshow");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
