/*
 * Clears the user's face-show notices in a group. The private fields are the request fields, read
 * by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class FaceShowMessageClearApi implements IRequestApi, IRequestType {
    private String groupid;
    private String uid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setGroupid(String groupid){
        this.groupid=groupid;
    }

    public void setUid(String uid){
        this.uid=uid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/faceShowMessageClear";
    }
}
