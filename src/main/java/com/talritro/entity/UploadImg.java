/*
 * Pairs an image file path with a numeric type tag. The no-argument constructor leaves the path
 * null and the type 0.
 */
package com.talritro.entity;

import java.io.Serializable;

public class UploadImg implements Serializable {
    private static final long serialVersionUID = -148538571545L;
    public String mPicPath;// 文件路径
    public int mType = 0;// 类型

    public UploadImg() {

    }

    public UploadImg(String path, int type) {
        this.mPicPath = path;
        this.mType = type;
    }
}
