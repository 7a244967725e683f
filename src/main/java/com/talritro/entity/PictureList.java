/*
 * Parses a paged picture response into Picture entries, optionally laid out as a three-column grid
 * grouped by day. With arg1 false, the data array is copied into mPicList as is. With arg1 true,
 * each day gets a PicItem in mPicItemList, and mPicList gains a full header row plus filler cells
 * that complete the previous day's last row. The data array is read before state and pageInfo, so
 * a JSONException there leaves those two null.
 */
package com.talritro.entity;

import android.util.Log;

import com.talritro.global.FeatureFunction;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureList implements Serializable {
    private static final long serialVersionUID = -1654546546465L;
    public List<PicItem> mPicItemList;
    public List<Picture> mPicList;
    public AppState mState;
    public PageInfo mPageInfo;

    public PictureList() {
    }

    public PictureList(String arg0, boolean arg1) {
        try {
            JSONObject rootjsonObject = new JSONObject(arg0);
            if (!rootjsonObject.isNull("data")) {
                JSONArray jsonArray = rootjsonObject.getJSONArray("data");
                Log.i("++++++++++++11", jsonArray.toString());
                if (jsonArray != null && jsonArray.length() != 0) {
                    this.mPicItemList = new ArrayList<>();
                    this.mPicList = new ArrayList<>();
                    long lastTime = 0;
                    PicItem mPicItemType = null;
                    int index = 0;
                    // lastTime starts at 0, so the first picture opens a group only if isSameDay
                    // judges it a different day from time 0. If it were judged the same day,
                    // mPicItemType would still be null and the picture would go only to mPicList.
                    if (arg1) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Picture mPic = new Picture(jsonArray.getJSONObject(i));
                            // createtime is in seconds, so both sides are multiplied by 1000 into
                            // milliseconds, both here and when formatting the title.
                            if (FeatureFunction.isSameDay(1000 * lastTime, mPic.createtime * 1000)) {
                                if (mPicItemType != null) {
                                    mPicItemType.mPicList.add(mPic);
                                }
                                this.mPicList.add(mPic);
                                index++;
                            } else {
                                mPicItemType = new PicItem();
                                this.mPicItemList.add(mPicItemType);
                                mPicItemType.mPicList.add(mPic);
                                mPicItemType.title = new SimpleDateFormat("M月d日").format(new Date(mPic.createtime * 1000));
                                // 用占位图补齐上一天的最后一行（每行3张）
                                int size = 3 - (index % 3);
                                // index counts the current day's pictures. After a day of 4, 4 % 3
                                // is 1 and size is 2, adding two type 3 fillers; after 3 or 6,
                                // size is 3 and nothing is added. For the first group index is 0,
                                // so no filler precedes it.
                                if (size != 3) {
                                    for (int j = 0; j < size; j++) {
                                        Picture mPictureyy = new Picture();
                                        mPictureyy.type = 3;
                                        this.mPicList.add(mPictureyy);
                                    }
                                }
                                // 日期标题行
                                Picture mPictureyy2 = new Picture();
                                mPictureyy2.type = 2;
                                mPictureyy2.time = mPicItemType.title;
                                this.mPicList.add(mPictureyy2);
                                // Two more empty type 2 cells complete the three-wide header row,
                                // so each day's first picture always starts a fresh row.
                                Picture mPictureyy3 = new Picture();
                                mPictureyy3.type = 2;
                                mPictureyy3.time = "";
                                this.mPicList.add(mPictureyy3);
                                Picture mPictureyy4 = new Picture();
                                mPictureyy4.type = 2;
                                mPictureyy4.time = "";
                                this.mPicList.add(mPictureyy4);
                                this.mPicList.add(mPic);
                                // index restarts at 1 because the day's first picture was just
                                // added; the last day is never padded once the loop ends.
                                index = 1;
                            }
                            lastTime = mPic.createtime;
                        }
                    } else {
                        for (int k = 0; k < jsonArray.length(); k++) {
                            this.mPicList.add(new Picture(jsonArray.getJSONObject(k)));
                        }
                    }
                }
            }
            if (!rootjsonObject.isNull("state")) {
                this.mState = new AppState(rootjsonObject.getJSONObject("state"));
            }
            if (!rootjsonObject.isNull("pageInfo")) {
                this.mPageInfo = new PageInfo(rootjsonObject.getJSONObject("pageInfo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
