/*
 * Describes a form-encoded request for one page of comments on a vote. The private fields have no
 * getters, so the request library reads them by reflection as form parameters.
 */
package com.hq.http.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

public class VoteCommentListApi implements IRequestApi, IRequestType {
    private String messageid;
    private String voteid;
    private String page;

    @NonNull
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public VoteCommentListApi(String messageid, String voteid, String page){
        this.messageid=messageid;
        this.voteid=voteid;
        this.page=page;
    }

    @NonNull
    @Override
    public String getApi() {
        return "group/api/voteCommentList";
    }
}
