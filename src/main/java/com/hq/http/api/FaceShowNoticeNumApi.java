/*
 * Asks for the counts of new face-show pictures, comments and likes in a group. The private fields
 * are the request fields, read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class FaceShowNoticeNumApi implements IRequestApi, IRequestType {
    private String groupid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setGroupid(String groupid){
        this.groupid=groupid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/faceShowNoticeNum";
    }
}
