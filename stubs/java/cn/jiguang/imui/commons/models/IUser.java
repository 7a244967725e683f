/*
 * Stand-in for cn.jiguang.imui's IUser (the chat UI library's user model), which no registry here
 * serves. It holds the three members that com.talritro.entity.User implements.
 */
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
