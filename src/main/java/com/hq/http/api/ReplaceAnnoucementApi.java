/*
 * Replaces the picture (and optional video) of a group's announcement. The private fields are the
 * request fields, read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

import java.io.File;

public class ReplaceAnnoucementApi implements IRequestApi, IRequestType {
    private String groupid;
    private String room_uid;
    private File picture;
    private File video;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setGroupid(String groupid){
        this.groupid=groupid;
    }

    public void setRoom_uid(String room_uid){
        this.room_uid=room_uid;
    }

    public void setPicture(File picture){
        this.picture=picture;
    }

    public void setVideo(File video){
        this.video=video;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/replaceAnnoucement";
    }
}
