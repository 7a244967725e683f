/*
 * Holds one day's pictures under a date title; PictureList creates one per day and appends to its
 * list.
 */
package com.talritro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicItem implements Serializable {
    private static final long serialVersionUID = -1654546546465L;
    public String title = "";
    public List<Picture> mPicList = new ArrayList<>();

}
