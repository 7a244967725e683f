/*
 * Holds counts and image lists that Gson decodes from a JSON object. The counts are kept as
 * strings, and a list stays null when its key is absent.
 */
package com.hq.http.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FaceShowNumBean implements Serializable {
    /**
     * new is a Java keyword, so the JSON key new is bound to newX instead.
     */
    @SerializedName("new")
    private String newX;
    private String comment;
    private String praise;

    private List<String> comment_images;
    private List<String> praise_images;

    public String getNewX() {
        return newX;
    }

    public String getComment() {
        return comment;
    }

    public String getPraise() {
        return praise;
    }

    public List<String> getComment_images() {
        return comment_images;
    }

    public List<String> getPraise_images() {
        return praise_images;
    }
}
