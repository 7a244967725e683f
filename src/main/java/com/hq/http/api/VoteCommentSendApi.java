/*
 * Describes a form-encoded request that posts a comment on a vote. Its fields are read by
 * reflection as form parameters, and toUid stays null unless setToUid is called before the request
 * is sent.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class VoteCommentSendApi implements IRequestApi, IRequestType {
    private String messageid;
    private String voteid;
    private String content;
    private String toUid;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public VoteCommentSendApi(String messageid, String voteid, String content){
        this.messageid=messageid;
        this.voteid=voteid;
        this.content=content;
    }

    public void setToUid(String toUid){
        this.toUid=toUid;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/voteComment";
    }
}
