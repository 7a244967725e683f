/*
 * Models a user record built from one JSON object, and acts as the chat UI user by mapping IUser's
 * id, display name and avatar onto uid, nickName and mSmallHead. The JSON constructor copies each
 * key only when it is present and not null, so absent keys keep the field defaults. Fields beyond
 * the profile, such as price, times, titles and address, are filled from the same object whenever
 * a reply carries those keys.
 */
package com.talritro.entity;

import cn.jiguang.imui.commons.models.IUser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable, IUser {
    private static final long serialVersionUID = -1945455564L;

    //注册信息
    public String uid; //用户ID
    public String phone; //手机号
    public String nickName; //昵称
    public String password; //密码
    public String mSmallHead; //小头像、聊天头像
    public String mMiddleHead; //大头像
    /**
     * A field given a default here keeps it when the JSON lacks the key. For example, a reply
     * without "gender" leaves mGender at 2.
     */
    public String sign = ""; // 个性签名
    public long mCreateTime = 0;
    public int identity;// 身份(0->后援会 1->明星粉丝 2->草根) 
    public String job = "";// 自我职位、头衔等 
    public int role = 0;
    /**
     * Filled from the JSON key "ismanger".
     */
    public int isManager;//1=团队管理员
    public String seatNums = "";//排座
    private String stand;//站台
    public String classTime = "";//联唱演唱顺序
    /**
     * Filled from the JSON key "type".
     */
    public int voteParty = 0;//打榜党团
    public String fans = "";//是粉丝的明星
    public int mGender = 2; // 0. 男 1. 女
    public int mIsFriend = 0; // 是否为好友状态： 1 为好友； 其他为陌生人
    public Group mGroup;
    public String interestLabel;//标签
    public String professional;//专业

    public boolean isCheck = false;

    public String mSort = "";
    public boolean isShow = false;
    public int tixian_type;//1->微信，2->支付宝
    public String tixian_name;//提现姓名
    public String tixian_account;//提现账号

    public String big_head;
    public String id;
    public String buid;
    public String img;
    public String title;
    public String content;
    public String restrict;
    public String engTitle;
    public String merchantName;
    public double price;
    public String uid_head;
    public long starttime;
    public long endtime;
    public int isused;
    public String addr;
    public String uid_name;
    public boolean isNearby = false;

    public boolean isGone;
    public boolean isEnd;

    public User() {

    }

    /**
     * Sets only the name and sign, so uid stays null and getId returns null for users built this
     * way.
     */
    public User(String nickName, String sign) {
        this.nickName = nickName;
        this.sign = sign;

    }

    /**
     * Every read is guarded by isNull, so a missing key or a JSON null is skipped. A present value
     * that getInt, getLong or getDouble cannot convert throws JSONException, which stops the copy
     * and leaves every later field at its default.
     */
    public User(JSONObject jo) {
        try {
            if (!jo.isNull("uid")) {
                uid = jo.getString("uid");
            }
            if (!jo.isNull("password")) {
                password = jo.getString("password");
            }
            if (!jo.isNull("name")) {
                // The key "name" fills nickName, which getDisplayName returns.
                nickName = jo.getString("name");
            }
            if (!jo.isNull("phone")) {
                phone = jo.getString("phone");
            }
            if (!jo.isNull("head")) {
                // "head" fills mSmallHead, which getAvatarFilePath returns. "headlarge" goes to
                // mMiddleHead instead.
                mSmallHead = jo.getString("head");
            }
            if (!jo.isNull("headlarge")) {
                mMiddleHead = jo.getString("headlarge");
            }
            if (!jo.isNull("sign")) {
                sign = jo.getString("sign");
            }
            if (!jo.isNull("addtime")) {
                // addtime is stored as read, with no unit conversion.
                mCreateTime = jo.getLong("addtime");
            }
            if (!jo.isNull("gender")) {
                mGender = jo.getInt("gender");
            }
            if (!jo.isNull("isfriend")) {
                mIsFriend = jo.getInt("isfriend");
            }
            if (!jo.isNull("sort")) {
                mSort = jo.getString("sort");
            }
            if (!jo.isNull("identity")) {
                identity = jo.getInt("identity");
            }
            if (!jo.isNull("job")) {
                job = jo.getString("job");
            }
            if (!jo.isNull("role")) {
                role = jo.getInt("role");
            }
            if (!jo.isNull("type")) {
                voteParty = jo.getInt("type");
            }
            if (!jo.isNull("fans")) {
                fans = jo.getString("fans");
            }
            if (!jo.isNull("ismanger")) {
                isManager = jo.getInt("ismanger");
            }
            // A group object without "id" leaves mGroup null rather than holding an empty Group.
            if (!jo.isNull("group")) {
                JSONObject group = jo.getJSONObject("group");
                if (!group.isNull("id")) {
                    mGroup = new Group(group);
                }
            }

            if (!jo.isNull("interest")) {
                interestLabel = jo.getString("interest");
            }
            if (!jo.isNull("currentgroup")) {
                // The key "currentgroup" fills professional.
                professional = jo.getString("currentgroup");
            }
            if (!jo.isNull("seat")) {
                // "seat" fills seatNums, and "stand" fills the private stand field.
                seatNums = jo.getString("seat");
            }
            if (!jo.isNull("stand")) {
                stand = jo.getString("stand");
            }
            if (!jo.isNull("classtime")) {
                classTime = jo.getString("classtime");
            }
            if (!jo.isNull("tixian_type")) {
                tixian_type = jo.getInt("tixian_type");
            }
            if (!jo.isNull("tixian_name")) {
                tixian_name = jo.getString("tixian_name");
            }
            if (!jo.isNull("tixian_account")) {
                tixian_account = jo.getString("tixian_account");
            }
            if (!jo.isNull("big_head")) {
                big_head = jo.getString("big_head");
            }
            if (!jo.isNull("id")) {
                id = jo.getString("id");
            }
            if (!jo.isNull("buid")) {
                buid = jo.getString("buid");
            }
            if (!jo.isNull("img")) {
                img = jo.getString("img");
            }
            if (!jo.isNull("title")) {
                title = jo.getString("title");
            }
            if (!jo.isNull("content")) {
                content = jo.getString("content");
            }
            if (!jo.isNull("restrict")) {
                restrict = jo.getString("restrict");
            }
            if (!jo.isNull("engTitle")) {
                engTitle = jo.getString("engTitle");
            }
            if (!jo.isNull("merchantName")) {
                merchantName = jo.getString("merchantName");
            }
            if (!jo.isNull("price")) {
                price = jo.getDouble("price");
            }
            // "money" is read after "price", so when both are present price holds the money value.
            // With neither key, price stays 0.0.
            if (!jo.isNull("money")) {
                price = jo.getDouble("money");
            }
            if (!jo.isNull("uid_head")) {
                uid_head = jo.getString("uid_head");
            }
            if (!jo.isNull("starttime")) {
                starttime = jo.getLong("starttime");
            }
            if (!jo.isNull("endtime")) {
                endtime = jo.getLong("endtime");
            }
            if (!jo.isNull("isused")) {
                isused = jo.getInt("isused");
            }
            if (!jo.isNull("addr")) {
                addr = jo.getString("addr");
            }
            if (!jo.isNull("uid_name")) {
                uid_name = jo.getString("uid_name");
            }
        } catch (JSONException e) {
            // A parse failure is only printed. The object is still constructed, holding whatever
            // fields were set before the failing key.
            e.printStackTrace();
        }
    }

    /**
     * Get id
     *
     * @return id
     */
    @Override
    public String getId() {
        // The chat UI identifies users by uid, not by the separate id field filled from the "id"
        // key.
        return uid;
    }

    /**
     * Get display name
     *
     * @return display name
     */
    @Override
    public String getDisplayName() {
        return nickName;
    }

    /**
     * Get avatar file path
     *
     * @return Path of file in disk
     */
    @Override
    public String getAvatarFilePath() {
        return mSmallHead;
    }
}
