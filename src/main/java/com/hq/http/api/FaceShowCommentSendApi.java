/*
 * Posts a comment on a face-show picture, as a reply to toUid when that is set. The private fields
 * are the request fields, read by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class FaceShowCommentSendApi implements IRequestApi, IRequestType {
    private String content;
    private String galleryid;
    private String toUid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setContent(String content){
        this.content=content;
    }

    public void setGalleryid(String galleryid){
        this.galleryid=galleryid;
    }

    public void setToUid(String toUid){
        this.toUid=toUid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/faceShowComment";
    }
}
