package com.talritro.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the vote counters for one item. Each integer key is copied only when present, so missing
 * ones stay 0.
 */
public class VInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public int type;//1:朋友，2:明星
    public int pianbian;//偏向P点
    public int isvoter;//是否参与投P,1参与，0未参与
    public int votecount;//投票数
    public int acount;//投A数
    public int bcount;//投B数
    
    public VInfo() {
    }

    /**
     * A null object returns at once and leaves every counter at 0. Parse errors are printed, and
     * the fields read before the failing key are kept.
     */
    public VInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        try {
            if (!jo.equals("")) {
                init(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is read with getInt, so a value that cannot become an integer throws and stops the
     * remaining reads. For example, a bad "votecount" leaves votecount, acount and bcount at 0.
     */
    private void init(JSONObject jo) throws JSONException {
        if (jo == null || jo.equals("")) {
            return;
        }

        if (!jo.isNull("type")) {
            type = jo.getInt("type");
        }
        if (!jo.isNull("pianbian")) {
            pianbian = jo.getInt("pianbian");
        }
        if (!jo.isNull("isvoter")) {
            isvoter = jo.getInt("isvoter");
        }
        if (!jo.isNull("votecount")) {
            votecount = jo.getInt("votecount");
        }
        if (!jo.isNull("acount")) {
            acount = jo.getInt("acount");
        }
        if (!jo.isNull("bcount")) {
            bcount = jo.getInt("bcount");
        }
    }
    
}
