/*
 * Asks for one page of comments on a group's bulletin. The private fields are the request fields,
 * read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class BullCommentListApi implements IRequestApi, IRequestType {
    private int bulletinid;
    private int page;
    private int type;
    private String groupid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public BullCommentListApi(int bulletinid, int page, int type, String groupid){
        this.bulletinid=bulletinid;
        this.page=page;
        this.type=type;
        this.groupid=groupid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/bullCommentList";
    }
}
