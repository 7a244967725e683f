/*
 * Holds one comment as a tree node for the comment list: its ids, text, creation time, a nearby
 * flag, the author, an optional reply target and a list of child nodes. Both it and the nested
 * user record implement Serializable, so instances can be placed in Intents or Bundles as
 * serializable extras.
 */
package com.talritro.ui.faceshow.bean;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaceShowCommentBean extends BaseNode implements Serializable {

    private String id;
    private String galleryid;
    private String uid;
    private String content;
    /**
     * Kept as a string; the providers parse it as seconds and scale it to milliseconds.
     */
    private String createtime;
    private String groupid;
    private String toUid;
    /**
     * Defaults to false, so getNearby returns false unless setNearby is called.
     */
    private Boolean isNearby=false;

    private UserBean user;
    /**
     * Null for a plain comment; the parent provider builds the reply prefix only when this is set.
     */
    private UserBean toUser;
    /**
     * Created empty, so getChildNode never returns null despite its Nullable annotation;
     * addChildNode appends in call order.
     */
    private List<BaseNode> childNode = new ArrayList<>();


    public Boolean getNearby() {
        return isNearby;
    }

    public void setNearby(Boolean nearby) {
        isNearby = nearby;
    }

    public String getId() {
        return id;
    }

    public String getGalleryid() {
        return galleryid;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getToUid() {
        return toUid;
    }

    public UserBean getUser() {
        return user;
    }

    public UserBean getToUser() {
        return toUser;
    }

    public void addChildNode(BaseNode node) {
        childNode.add(node);
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }

    public static class UserBean implements Serializable {

        private String uid;
        private String name;
        private String head;
        private String big_head;
        private String groupname;
        private String currentgroup;
        private Object university;
        private Object group;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getHead() {
            return head;
        }

        public String getBig_head() {
            return big_head;
        }

        public String getGroupname() {
            return groupname;
        }

        public String getCurrentgroup() {
            return currentgroup;
        }

        public Object getUniversity() {
            return university;
        }

        public Object getGroup() {
            return group;
        }
    }

}
