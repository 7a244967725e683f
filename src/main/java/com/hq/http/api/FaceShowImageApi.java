/*
 * Asks for a page of a group's face-show pictures; maxid, when set, is the paging cursor. The
 * private fields are the request fields, read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class FaceShowImageApi implements IRequestApi, IRequestType {
    private String groupid;
    private String maxid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setGroupid(String groupid){
        this.groupid=groupid;
    }

    public void setMaxid(String maxid){
        this.maxid=maxid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/faceShowImage";
    }
}
