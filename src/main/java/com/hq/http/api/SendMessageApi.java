/*
 * Sends one chat message; the media of an image, voice, file or video message goes as a file part,
 * which makes the request multipart. The private fields are the request fields, read by
 * reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

import java.io.File;

public class SendMessageApi implements IRequestApi, IRequestType {
    /**
     * Every field starts null and, per the rule above, stays out of the request until its setter
     * runs. A message that sets only text fields such as content carries no file part and goes as
     * a plain form.
     */
    private String typechat;
    private String tag;
    private String fromname;
    /**
     * The from* fields go with the sending side and the to* fields with the side named by toid;
     * each is sent as its own form field.
     */
    private String fromhead;
    private String token;
    private String fromextend;
    private String toid;
    private String toname;
    private String tohead;
    private String toextend;
    private String typefile;
    private String content;
    /**
     * Being a File, voice adds a file part when set, while voicetime goes beside it as ordinary
     * text; video and videotime pair the same way.
     */
    private File voice;
    private String voicetime;
    private File image;
    /**
     * lat and lng are Strings, so the caller formats the coordinates; nothing here checks or
     * converts them.
     */
    private String lat;
    private String lng;
    private String address;
    private File video;
    private String videotime;
    private String bodyextend;
    private String extend;

    @NonNull
    @Override
    public BodyType getBodyType() {
        // FORM sends the fields as form fields, and any File field that is set turns the body into
        // multipart.
        return BodyType.FORM;
    }

    public void setTypechat(String typechat){
        this.typechat=typechat;
    }

    public void setTag(String tag){
        this.tag=tag;
    }

    public void setFromname(String fromname){
        this.fromname=fromname;
    }

    public void setFromhead(String fromhead){
        this.fromhead=fromhead;
    }

    public void setToken(String token){
        this.token=token;
    }

    public void setFromextend(String fromextend){
        this.fromextend=fromextend;
    }

    public void setToid(String toid){
        this.toid=toid;
    }

    public void setToname(String toname){
        this.toname=toname;
    }

    public void setTohead(String tohead){
        this.tohead=tohead;
    }

    public void setToextend(String toextend){
        this.toextend=toextend;
    }

    public void setTypefile(String typefile){
        this.typefile=typefile;
    }

    public void setContent(String content){
        this.content=content;
    }

    /**
     * Passing null removes the part again, because a null field is not sent.
     */
    public void setVoice(File voice){
        this.voice=voice;
    }

    public void setVoicetime(String voicetime){
        this.voicetime=voicetime;
    }

    public void setImage(File image){
        this.image=image;
    }

    public void setLat(String lat){
        this.lat=lat;
    }

    public void setLng(String lng){
        this.lng=lng;
    }

    public void setAddress(String address){
        this.address=address;
    }

    public void setVideo(File video){
        this.video=video;
    }

    public void setVideotime(String videotime){
        this.videotime=videotime;
    }

    public void setBodyextend(String bodyextend){
        this.bodyextend=bodyextend;
    }

    public void setExtend(String extend){
        this.extend=extend;
    }

    @NonNull
    @Override
    public String getApi() {
        // This is a path relative to the server base URL that the EasyHttp setup is configured
        // with.
        return "message/api/sendMessage";
    }
}
