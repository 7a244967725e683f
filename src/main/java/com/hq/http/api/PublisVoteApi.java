/*
 * Publishes a vote in a group: title, content, the two choices (groupa, groupb), end time, welcome
 * text, a picture and an optional video (file parts). The private fields are the request fields,
 * read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

import java.io.File;

public class PublisVoteApi implements IRequestApi, IRequestType {
    private String groupid;
    private String title;
    private String content;
    private String groupa;
    private String groupb;
    private String endtime;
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

    public void setGroupa(String groupa){
        this.groupa=groupa;
    }

    public void setGroupb(String groupb){
        this.groupb=groupb;
    }

    public void setEndtime(String endtime){
        this.endtime=endtime;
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
        return "group/api/publisVote";
    }
}
