/*
 * Pairs a key with a file path and an integer type. The two-argument constructor leaves mType at
 * 0.
 */
package com.talritro.entity;

/**
 * 包名：com.talritro.entity
 * 功能描述：多图类
 */
public class MorePicture {

    public String key;//名称

    public String filePath;//文件路径

    public int mType = 0;

    public MorePicture(){}

    public MorePicture(String key,String filePath){
        this.key = key;
        this.filePath = filePath;
    }

    public MorePicture(String key, String filePath, int mType) {
        this.key = key;
        this.filePath = filePath;
        this.mType = mType;
    }
}
