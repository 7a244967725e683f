/*
 * Posts a comment on a group's bulletin, as a reply to toUid when that is set. The private fields
 * are the request fields, read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class BullCommentSendApi implements IRequestApi, IRequestType {
    private int bulletinid;
    private String content;
    private String toUid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public BullCommentSendApi(int bulletinid, String content){
        this.bulletinid=bulletinid;
        this.content=content;
    }

    public void setToUid(String toUid){
        this.toUid=toUid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/bullComment";
    }
}
