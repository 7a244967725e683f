/*
 * Publishes a group announcement: title, content, the room owner, places (JSON text), welcome
 * text, a picture and an optional video (file parts). The private fields are the request fields,
 * read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

import java.io.File;

public class PublisAnnoucementApi implements IRequestApi, IRequestType {
    private String groupid;
    private String title;
    private String content;
    private String room_uid;
    private String locations;
    private File picture;
    private File video;
    private String welcome;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setGroupid(String groupid){
        this.groupid=groupid;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public void setContent(String content){
        this.content=content;
    }

    public void setRoom_uid(String room_uid){
        this.room_uid=room_uid;
    }

    public void setLocations(String locations){
        this.locations=locations;
    }

    public void setPicture(File picture){
        this.picture=picture;
    }

    public void setVideo(File video){
        this.video=video;
    }

    public void setWelcome(String welcome){
        this.welcome=welcome;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/publisAnnoucement";
    }
}
