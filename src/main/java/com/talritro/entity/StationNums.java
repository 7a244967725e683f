/*
 * Holds one station record parsed from a JSON object, with the same keys and fixed order as
 * SeatNums except that "stand" replaces "seat". The first JSONException ends parsing and is
 * printed, so later keys keep their defaults: empty strings, 0 for classtime, and 0 for isshow.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StationNums implements Serializable {

    private static final long serialVersionUID = 1308255322424955692L;
    public String id = ""; //	ID[唯一标识]
    public String groupid = ""; //	群ID[唯一标识]
    public String uid = ""; //	用户ID[唯一标识]
    public long classtime = 0; //	下麦时间
    /**
     * stand stays empty when the key is absent or null.
     */
    public String stand = "";
    public int isshow; //是否隐身  1:隐身  2：不隐身

    public StationNums() {
    }

    public StationNums(JSONObject jsonObject) {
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
            if (!jsonObject.isNull("stand")) {
                this.stand = jsonObject.getString("stand");
            }
            if (!jsonObject.isNull("isshow")) {
                this.isshow = jsonObject.getInt("isshow");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
