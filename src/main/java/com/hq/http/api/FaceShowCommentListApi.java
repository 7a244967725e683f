/*
 * Asks for the comments on one face-show picture. The private fields are the request fields, read
 * by reflection; a field left null is not sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class FaceShowCommentListApi implements IRequestApi, IRequestType {
    private String galleryid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setGalleryid(String galleryid){
        this.galleryid=galleryid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/faceShowCommentList";
    }
}
