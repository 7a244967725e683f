/*
 * Holds one picture entry parsed from a JSON object, plus the blank instances that PictureList
 * uses as grid layout cells. Keys are read in a fixed order, and the first JSONException ends
 * parsing, leaving every later field at its default; the exception is printed, not rethrown.
 */
package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements Serializable {
    private static final long serialVersionUID = -13445645646545L;
    public long createtime;
    public String id = "";
    public String uid = "";
    public String picture = "";
    /**
     * commentCount, praiseCount and type default to 1 rather than 0, so a missing key reads as 1.
     * PictureList marks blank cells by setting type to 2 or 3, which leaves ordinary entries at 1.
     */
    public int commentCount = 1;
    public int praiseCount = 1;
    public User mUser;
    public int type = 1;
    public int size = 0;
    public int fenshu = 0;
    public int ispraise = 0;
    public String picturelarge = "";
    public New newX;
    /**
     * time and title start null. time is set only on PictureList's header cells, and title only
     * when the JSON carries one.
     */
    public String time;
    public String title;

    public Picture() {
        this.createtime = 0L;
    }

    public Picture(JSONObject jsonObject) {
        this.createtime = 0L;
        try {
            if (!jsonObject.isNull("id")) {
                this.id = jsonObject.getString("id");
            }
            if (!jsonObject.isNull("uid")) {
                this.uid = jsonObject.getString("uid");
            }
            if (!jsonObject.isNull("picture")) {
                this.picture = jsonObject.getString("picture");
            }
            if (!jsonObject.isNull("comment")) {
                this.commentCount = jsonObject.getInt("comment");
            }
            if (!jsonObject.isNull("size")) {
                this.size = jsonObject.getInt("size");
            }
            if (!jsonObject.isNull("fenshu")) {
                this.fenshu = jsonObject.getInt("fenshu");
            }
            if (!jsonObject.isNull("title")) {
                this.title = jsonObject.getString("title");
            }
            if (!jsonObject.isNull("praise")) {
                this.praiseCount = jsonObject.getInt("praise");
            }
            if (!jsonObject.isNull("createtime")) {
                this.createtime = jsonObject.getLong("createtime");
            }
            if (!jsonObject.isNull("ispraise")) {
                this.ispraise = jsonObject.getInt("ispraise");
            }
            if (!jsonObject.isNull("picturelarge")) {
                this.picturelarge = jsonObject.getString("picturelarge");
            }
            if (!jsonObject.isNull("user")) {
                this.mUser = new User(jsonObject.getJSONObject("user"));
            }
            if (!jsonObject.isNull("new")) {
                this.newX = new New(jsonObject.getJSONObject("new"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both keys are read with getString, which throws when a key is missing, so a missing comment
     * also leaves praise null.
     */
    public static class New {
        private String comment;
        private String praise;

        public New(JSONObject jsonObject) {
            try {
                this.comment = jsonObject.getString("comment");
                this.praise = jsonObject.getString("praise");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getComment() {
            return this.comment;
        }

        public String getPraise() {
            return this.praise;
        }
    }
}
