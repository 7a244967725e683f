/*
 * Maps numeric notification codes to a small set of display categories, each with a label.
 * getNotifyType folds many codes into one NOTIFY_TYPE and defaults to NOTIFY_OTHER. isNotify tests
 * a number against the categories' ordinal positions rather than their stored values, so the two
 * methods use different numbering.
 */
package com.talritro.entity;

import com.talritro.R;
import com.talritro.global.Strings;

public class NotifyType {
    //系统提示
    public static final int SYSTEM_MSG = 1;

    //通知类别
    //10001加好友请求
    public static final int APPLY_FRIEND = 10001;

    //10002同意加好友
    public static final int AGREE_ADD_FRIEND = 10002;

    //10003拒绝加好友
    public static final int REFUSE_ADD_FRIEND = 10003;

    //10004解除好友
    public static final int DELETE_FRIEND = 10004;

    //10005新话题通知
    public static final int GROUP_ADS_WELCOME_LETTER = 10005;

    //10006新投票话题通知
    public static final int GROUP_VOTE_WELCOME_LETTER = 10006;

    //10007申请参与投票权
    public static final int APPLY_VOTERS = 10007;
    //10008同意参与投票权
    public static final int AGREE_ADD_VOTERS = 10008;
    //10009拒绝参与投票权
    public static final int REFUSE_ADD_VOTERS = 10009;

    //	10010	邀请投票通知
    public static final int VOTE_NOTIFY = 10010;
    //	10011	邀请发言通知
    public static final int INVITED_TO_BE_VOTE_PERSON = 10011;
    //	10012	同意发言邀请
    public static final int AGREE_INVITED_TO_BE_VOTE_PERSON = 10012;
    //	10013	拒绝发言邀请
    public static final int REFUSE_INVITED_TO_BE_VOTE_PERSON = 10013;
    //	10014	评论结束通知
    public static final int VOTE_COMMENT_NOTIFY = 10014;
    //	10015	设置发言权通知
    public static final int SETTING_TO_BE_VOTE_PERSON = 10015;
    //	10016	取消发言权
    public static final int CANCEL_TO_BE_VOTE_PERSON = 10016;

    //	10017	游说好友或用户
    public static final int CANVASS_FRIEND_OR_USER = 10017;

    public static final int SUPPORT_FRIEND = 10018;
    public static final int NOT_SUPPORT_FRIEND = 10019;

    public static final int ZAN_GROUP_CHAT = 10020;

    //	10021 申请加入公开群
    public static final int APPLY_PERSONAL_GROUP = 10021;
    //	10022 同意加入群申请
    public static final int AGREE_APPLY_PERSONAL_GROUP = 10022;
    //	10023 拒绝加入群申请
    public static final int REFUSE_APPLY_PERSONAL_GROUP = 10023;


    //成功加入公开群
    public static final int JOINED_GROUP_SUCESS = 203;

    public static final int REFRESH_MANANGE_COUNT = 10052;//刷新管理权限数

    public static final int NOTIFY_PRICE = 10055; //财富值变动
    public static final int CHANGE_ROOM_SEAT = 10056; //麦序
    public static final int PushType_ANN = 10057; //新闻通知

    /**
     * The label is resolved through Strings.getString once, when the enum is first initialized, so
     * getName never sees later changes to what that call returns. Declaration order fixes the
     * ordinals that isNotify relies on: NOTIFY_HUATI is 0, NOTIFY_VOTE_HUATI 1, NOTIFY_SQYJLX 2,
     * NOTIFY_YQYJLX 3, NOTIFY_LP 4, NOTIFY_BLP 5, NOTIFY_YQRC 6, NOTIFY_YQ 7 and NOTIFY_OTHER 8.
     * Reordering or inserting a constant therefore changes isNotify's results.
     */
    public static enum NOTIFY_TYPE {
        NOTIFY_HUATI(11006, R.string.topic_message), NOTIFY_VOTE_HUATI(11007, R.string.votetopic_message),
        NOTIFY_SQYJLX(11001, R.string.sqyjlx_message), NOTIFY_YQYJLX(11002, R.string.yqyjlx_message),
        NOTIFY_LP(11004, R.string.lp_message), NOTIFY_BLP(11005, R.string.blp_message), NOTIFY_YQRC(11003, R.string.yqrc_message),
        NOTIFY_YQ(11008, R.string.yq_message), NOTIFY_OTHER(0, R.string.other_message);

        private int value;
        private String name;

        NOTIFY_TYPE(int value, int id) {
            this.value = value;
            this.name = Strings.getString(id);
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Grouped case labels fall through so that several codes share one category. Any code not
     * listed, such as SYSTEM_MSG, ZAN_GROUP_CHAT or 10052 to 10057, returns NOTIFY_OTHER. For
     * example, 10024 yields NOTIFY_LP and 203 yields NOTIFY_YQRC.
     */
    public static NOTIFY_TYPE getNotifyType(int type) {
        NOTIFY_TYPE mType = NOTIFY_TYPE.NOTIFY_OTHER;
        switch (type) {
            case APPLY_VOTERS:
            case AGREE_ADD_VOTERS:
            case REFUSE_ADD_VOTERS:
                mType = NOTIFY_TYPE.NOTIFY_SQYJLX;
                break;
            case INVITED_TO_BE_VOTE_PERSON:
            case AGREE_INVITED_TO_BE_VOTE_PERSON:
            case REFUSE_INVITED_TO_BE_VOTE_PERSON:
            case SETTING_TO_BE_VOTE_PERSON:
            case CANCEL_TO_BE_VOTE_PERSON:
                mType = NOTIFY_TYPE.NOTIFY_YQYJLX;
                break;
            // The literal codes in these groups have no named constant in this class, so searching
            // for a constant will not find them.
            case JOINED_GROUP_SUCESS:
            case 204:
            case 205:
            case 206:
            case 207:
            case 212:
                mType = NOTIFY_TYPE.NOTIFY_YQRC;
                break;
            case SUPPORT_FRIEND:
            case NOT_SUPPORT_FRIEND:
            case AGREE_APPLY_PERSONAL_GROUP:
            case REFUSE_APPLY_PERSONAL_GROUP:
            case 10024:
            case 10025:
            case 10026:
            case 10027:
                mType = NOTIFY_TYPE.NOTIFY_LP;
                break;
            case CANVASS_FRIEND_OR_USER:
                mType = NOTIFY_TYPE.NOTIFY_BLP;
                break;
            case APPLY_FRIEND:
            case AGREE_ADD_FRIEND:
            case REFUSE_ADD_FRIEND:
            case DELETE_FRIEND:
                mType = NOTIFY_TYPE.NOTIFY_YQ;
                break;
            case GROUP_ADS_WELCOME_LETTER:
            case 10051:
                mType = NOTIFY_TYPE.NOTIFY_HUATI;
                break;
            case 10050:
            case GROUP_VOTE_WELCOME_LETTER:
                mType = NOTIFY_TYPE.NOTIFY_VOTE_HUATI;
                break;
        }
        return mType;
    }

    /**
     * True only for 0 through 8, the ordinals of the nine categories, and not for their numeric
     * values. isNotify(6) is true because NOTIFY_YQRC sits at ordinal 6, but isNotify(11003),
     * NOTIFY_YQRC's own value, is false. The same holds for every constant above except
     * SYSTEM_MSG, which is 1.
     */
    public static boolean isNotify(int type) {
        boolean isNotify = false;
        if (type == NOTIFY_TYPE.NOTIFY_SQYJLX.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_YQYJLX.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_YQRC.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_LP.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_BLP.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_YQ.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_HUATI.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_VOTE_HUATI.ordinal()
                || type == NOTIFY_TYPE.NOTIFY_OTHER.ordinal()) {
            isNotify = true;
        }
        return isNotify;
    }
}
