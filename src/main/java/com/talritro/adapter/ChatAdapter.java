/*
 * Binds a list of TCMessage chat messages to list rows, choosing between two row layouts by
 * whether the current user sent the message, and lays out text, image, voice, location and video
 * bodies inside one shared holder. getView picks or recycles the row and its holder and wires
 * long-press handlers; bindView then fills the sender label, the like and message counts from two
 * local tables, the avatar, the timestamp and the type-specific body. A long press opens a bottom
 * action sheet whose buttons open person-list screens, a share screen or a tipping flow. Tipping
 * runs through showReward, optional custom-amount and coupon dialogs, and then reward, which calls
 * the server on a worker thread and reports back through mHandler. The price labels built in the
 * constructor and the coupons from setVolumeData feed those tipping dialogs.
 */
package com.talritro.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talritro.CanvassActivity;
import com.talritro.GroupActivity;
import com.talritro.LocationActivity;
import com.talritro.MoreVolumeActivity;
import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.RechargeActivity;
import com.talritro.ShowImageActivity;
import com.talritro.ViewZanPersonListActivity;
import com.talritro.WebViewActivity;
import com.talritro.WithdrawActivity;
import com.talritro.action.AudioPlayListener;
import com.talritro.db.DBHelper;
import com.talritro.db.ZanMessageTable;
import com.talritro.db.ZanUserTable;
import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.entity.ZanChat;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.ImageLoaderHelper;
import com.talritro.global.ListViewUtlis;
import com.talritro.global.LogUtil;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.net.UniversityException;
import com.talritro.ui.GroupMeActivity;
import com.talritro.video.VideoStartActivity;
import com.talritro.widget.MyGridView;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天信息适配器
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * Messages shown, in display order. getCount, getItem and every position-based handler read
     * this list directly, so it must be non-null before the list is shown, and callers must notify
     * the adapter after changing it or after setData.
     */
    public List<TCMessage> mData;

    /**
     * Loader for sender avatars in bindView, also returned by getImageLoader.
     */
    public ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private Context mContext;
    public static final long KB = 1024;
    public static final long MB = KB * KB;
    private AudioPlayListener mPlayListener;
    /**
     * Maps a local image path to its decoded bitmap for image messages that are not loaded
     * remotely. Soft references let the runtime reclaim bitmaps under memory pressure, after which
     * get() returns null.
     */
    private HashMap<String, SoftReference<Bitmap>> mBitmapCache;
    /**
     * Receives taps on the send-state icon of the user's own messages, together with the row
     * position.
     */
    private ItemButtonClickListener mListener;
    private Group group;
    private String groupId;
    private String picUrl;
    /**
     * Users whose messages get an orange name and like count. It stays empty unless the
     * constructor receives a non-null list.
     */
    private List<User> mUserList;
    // 点赞
    SQLiteDatabase db;
    /**
     * Lookup tables read in bindView over the one writable database opened in the constructor:
     * msgTab is queried by group id and message id, userTab by group id and sender id.
     */
    ZanMessageTable msgTab;
    ZanUserTable userTab;
    public String mUniversity;
    /**
     * Two row layouts: TYPE_RIGHT for messages whose sender id equals the current uid, TYPE_LEFT
     * for all others. Because getViewTypeCount returns TYPE_COUNT, the list recycles a row only
     * for another row of the same type.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_RIGHT = 0;
    private static final int TYPE_LEFT = 1;
    /**
     * Join flag set in the constructor and by setIsJoInGroup; showPromptDialog reads it when it
     * chooses the action set.
     */
    private int mIsJoinGroup;
    private TextView balance_tv;
    /**
     * Admin sender id. Messages from this id get the alternate bubble backgrounds, and left rows
     * also get white text. It is compared with equals, so it must not be null.
     */
    String mAdminID = "";
    /**
     * Bounds in seconds for scaling the voice bubble in bindView. Clips of 2 to 10 seconds grow
     * linearly, shorter clips keep the minimum width and longer clips take the maximum.
     */
    private static final int MAX_SECOND = 10;
    private static final int MIN_SECOND = 2;
    /**
     * Coupon wrapper from the last setVolumeData call, passed whole to the more-coupons screen.
     */
    private UserList mVolumeEnity;
    /**
     * Coupons captured by setVolumeData. showReward copies them into mNowVolumes and adds one
     * trailing placeholder.
     */
    private List<User> mVolumes;//捕捉到的数据
    /**
     * Items currently bound to the coupon grid. showVolumeDialog indexes this list by grid
     * position, so it must not change while a tip dialog is open.
     */
    private List<User> mNowVolumes = new ArrayList<>();//跟新后的数据
    /**
     * Action-sheet mode written by showPromptDialog: 0 when the user has not joined, otherwise 1
     * for the user's own message, 2 for another member's. The sheet's button handlers read this
     * field at click time rather than a captured
     * copy.
     */
    private int type = 0;
    // 打赏结果回调
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that built the adapter, because the no-argument Handler
        // constructor binds to the current thread, so dialogs and toasts for tip results appear
        // there. reward sends 11120 for a zero result code and 11818 for anything else.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 11120 means the server accepted the tip, so the success variant of the result
                // dialog is shown.
                case 11120:
                    showRewardResultDialog(true);
                    break;
                // 11818 covers every other outcome. The AppState may be null, and a toast appears
                // only when it carries an error message.
                case 11818:
                    AppState state = (AppState) msg.obj;
                    if (state != null && state.errorMsg != null) {
                        Toast.makeText(mContext, state.errorMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };


    /**
     * Takes the message list, the voice click listener, the join flag, the admin id and the
     * highlighted users. It opens the shared writable database once and builds both like tables on
     * it, so those tables live as long as the adapter.
     */
    public ChatAdapter(List<TCMessage> data, Context context, AudioPlayListener playListener, String mUniversity,
                       int mIsJoinGroup, String id, List<User> list) {
        mImageLoader = new ImageLoader();
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // TODO:如果传进来的数据为空或null做容错处理
        mData = data;
        mUserList = new ArrayList<>();
        mVolumes = new ArrayList<>();
        mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        mPlayListener = playListener;
        db = DBHelper.getInstance(context).getWritableDatabase();
        msgTab = new ZanMessageTable(db);
        userTab = new ZanUserTable(db);
        this.mUniversity = mUniversity;
        this.mIsJoinGroup = mIsJoinGroup;
        mAdminID = id;
        // A null user list keeps the empty list created above, so bindView can iterate it without
        // a null check.
        if (list != null) {
            mUserList = list;
        }

        // Tip amount labels for showReward's price grid. Their order is a contract: positions 0 to
        // 7 must match the amounts in that grid's switch (1, 5, 8, 10, 25, 50, 100, 150), and
        // position 8 must be the custom-amount entry.
        price.clear();
        price.add("￥     1");
        price.add("￥     5");
        price.add("￥     8");
        price.add("￥    10");
        price.add("￥    25");
        price.add("￥    50");
        price.add("￥   100");
        price.add("￥   150");
        price.add(Strings.getString(R.string.ohter_price));

    }

    public Group getGroup() {
        return group;
    }

    /**
     * Group passed to the user's own group page when they tap their own avatar; null until set.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Picture URL forwarded to the share screen and logged with the share text.
     */
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Returns the live cache map, not a copy, so entries the caller removes are decoded again on
     * the next bind.
     */
    public HashMap<String, SoftReference<Bitmap>> getBitmapCache() {
        return mBitmapCache;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Replaces only the list reference; rows are not redrawn until the caller notifies the
     * adapter.
     */
    public void setData(List<TCMessage> data) {
        mData = data;
    }

    /**
     * A null wrapper, or one with a null user list, is ignored and the previous coupons stay.
     * Otherwise the users are copied into the existing mVolumes list object, so anything holding
     * that list sees the new contents.
     */
    public void setVolumeData(UserList volumeEnity) {
        if (volumeEnity != null) {
            if (volumeEnity.mUserList != null) {
                mVolumeEnity = volumeEnity;
                mVolumes.clear();
                mVolumes.addAll(volumeEnity.mUserList);
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public TCMessage getItem(int position) {
        return mData.get(position);
    }

    public void setItemBtnListener(ItemButtonClickListener listener) {
        // Listener for the send-state icon, stored for getView to call on taps; null disables
        // those taps.
        this.mListener = listener;
    }

    /**
     * Compares the sender id with Common.getUid on every call, so the sender id must be non-null.
     * bindView repeats the same comparison to set margins and send-state handling.
     */
    @Override
    public int getItemViewType(int position) {
        if (mData.get(position).getFromId().equals(Common.getUid(mContext))) {
            return TYPE_RIGHT;
        } else {
            return TYPE_LEFT;
        }
    }

    /**
     * Reuses convertView only when its tag casts to the holder class for this row's type.
     * Otherwise, and whenever there is no convertView, it inflates the matching layout and stores
     * a new holder as its tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder holder;
        final TCMessage messageInfo = mData.get(position);
        if (convertView == null) {
            if (TYPE_LEFT == type) {
                convertView = mInflater.inflate(R.layout.chat_talk_left, null);
                holder = ViewHolderLeft.getInstance(convertView);
                convertView.setTag(holder);
            } else {
                convertView = mInflater.inflate(R.layout.chat_talk_right, null);
                holder = ViewHolderRight.getInstance(convertView);
                convertView.setTag(holder);

            }
        } else {
            // A tag of the other holder class raises ClassCastException here. The catch then
            // inflates a fresh row of the right type instead of reusing the view.
            try {
                if (TYPE_LEFT == type) {
                    holder = (ViewHolderLeft) convertView.getTag();
                } else {
                    holder = (ViewHolderRight) convertView.getTag();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (TYPE_LEFT == type) {
                    convertView = mInflater.inflate(R.layout.chat_talk_left, null);
                    holder = ViewHolderLeft.getInstance(convertView);
                    convertView.setTag(holder);
                } else {
                    convertView = mInflater.inflate(R.layout.chat_talk_right, null);
                    holder = ViewHolderRight.getInstance(convertView);
                    convertView.setTag(holder);

                }
            }
        }

        // Clears any photo left over from the recycled row before new content is bound, so a slow
        // or missing load never shows another message's image.
        holder.imgMsgPhoto.setImageBitmap(null);
//清空
        if (type == TYPE_RIGHT) {// TYPE_RIGHT
            holder.imgSendState.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemBtnClick(v, position);
                    }
                }
            });
        }

        //图片消息正文背景为透明
        if (messageInfo.getMessageType() == 2) {
            holder.mRootLayout.setBackgroundResource(0);
        } else if (type == TYPE_LEFT) {
            if (mAdminID.equals(messageInfo.getFromId())) {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_left_a);
                holder.txtMsg.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_left);
                holder.txtMsg.setTextColor(mContext.getResources().getColor(R.color.black_text_color));
            }
        } else {
            if (mAdminID.equals(messageInfo.getFromId())) {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_right_a);
            } else {
                holder.mRootLayout.setBackgroundResource(R.drawable.chat_room_message_box_right);
            }
        }
        // Text and voice messages take the long press on the whole bubble. Other types put it on
        // the photo, the location text and the video icon, which sit over the bubble and would
        // otherwise receive the touch.
        if (messageInfo.getMessageType() == 1 || messageInfo.getMessageType() == 3) {
            setOnLongClick(holder.mRootLayout, position);
        } else {
            setOnLongClick(holder.imgMsgPhoto, position);
            setOnLongClick(holder.txtMsgMap, position);
            // 视频设置长按事件
            setOnLongClick(holder.mVideoIcon, position);
        }
        // bindView fills content only after the holder and listeners are settled. It resets
        // visibility for each message type, and recycled rows depend on that.
        bindView(holder, messageInfo);
        return convertView;
    }

    /**
     * 每个item 长按事件
     *
     * @param v
     * @param position
     */
    private void setOnLongClick(View v, final int position) {
        // The listener captures position, so it reads the current mData entry when pressed. Before
        // the sheet opens it saves the message id through Common.saveMessageId; msgType is 1 only
        // for text messages and 0 for all others.
        v.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int msgType = 0;

                if (mData.get(position).getMessageType() == 1) {
                    msgType = 1;
                }
                Common.saveMessageId(mData.get(position).getMessageID());
                showPromptDialog(position, msgType);
                return true;
            }
        });
    }

    private void share(int position) {
        // Opens CanvassActivity with the group id, the group name, the picture URL, the whole
        // message as a Serializable extra and a prebuilt share sentence.
        Intent mIntent = new Intent();
        TCMessage message = mData.get(position);
        mIntent.setClass(mContext, CanvassActivity.class);
        mIntent.putExtra("jump", 1);
        mIntent.putExtra("groupid", message.getToId());
        mIntent.putExtra("groupname", message.getToName());
        mIntent.putExtra("picUrl", getPicUrl());

        // 传递消息
        Bundle data = new Bundle();
        data.putSerializable("message", message);
        mIntent.putExtras(data);

        String share_content;

        // The sentence wraps the message text in the talking markers, then adds the current user's
        // nickname and the group name. A message without a text body, such as an image or voice
        // message, uses the no-share placeholder in place of the content, so a full sentence is
        // always produced.
        if (message.getTextMessageBody() != null) {
            share_content = Strings.getString(R.string.talking)
                    + message.getTextMessageBody().getContent()
                    + Strings.getString(R.string.talking_end)
                    + Common.getLoginResult(mContext).nickName
                    + Strings.getString(R.string.hurry_to) + message.getToName() + Strings.getString(R.string.book_tag);

        } else {
            share_content = Strings.getString(R.string.talking)
                    + Strings.getString(R.string.no_share_text)
                    + Strings.getString(R.string.talking_end)
                    + Common.getLoginResult(mContext).nickName
                    + Strings.getString(R.string.hurry_to) + message.getToName() + Strings.getString(R.string.book_tag);
        }
        mIntent.putExtra("share_content", share_content);
        LogUtil.e("adapter中分享内容是：" + share_content + "配图" + getPicUrl());
        mContext.startActivity(mIntent);
    }

    private void whoShare(int position) {
        // All person-list screens opened here are ViewZanPersonListActivity, differing only by the
        // type extra: 0 whoZan, 1 myToOhterZan, 2 the sheet's sixth button, 3 whoShare, 4 myShare.
        // Each also passes the group id and the message id.
        Intent nIntent = new Intent(mContext, ViewZanPersonListActivity.class);

        nIntent.putExtra("type", 3);
        nIntent.putExtra("groupid", mData.get(position).getToId());
        Log.e("messageid", "messageid:" + mData.get(position).getMessageID());
        nIntent.putExtra("messageid", mData.get(position).getMessageID());
        mContext.startActivity(nIntent);
    }

    /**
     * 我分享给谁
     *
     * @param position
     */
    private void myShare(int position) {
        Intent nIntent = new Intent(mContext, ViewZanPersonListActivity.class);

        nIntent.putExtra("type", 4);
        nIntent.putExtra("groupid", mData.get(position).getToId());
        Log.e("messageid", "messageid:" + mData.get(position).getMessageID());
        nIntent.putExtra("messageid", mData.get(position).getMessageID());
        mContext.startActivity(nIntent);
    }

    /**
     * 谁赞了我
     *
     * @param position
     */
    private void whoZan(int position) {
        Intent nIntent = new Intent(mContext, ViewZanPersonListActivity.class);

        nIntent.putExtra("type", 0);
        nIntent.putExtra("groupid", mData.get(position).getToId());
        nIntent.putExtra("messageid", mData.get(position).getMessageID());
        mContext.startActivity(nIntent);
    }

    /**
     * 打赏
     */
    private void reward(final int pos, final String price, final int type, final String couponId) {
        // Runs the tip request off the UI thread because praiseMsg is a server call. Type 0 sends
        // a cash amount with an empty coupon id; type 1 sends a coupon's price and id. Results go
        // back to mHandler; a UniversityException only prints its stack trace, so no dialog or
        // toast follows in that case.
        new Thread() {
            public void run() {
                try {
                    AppState mAppState = Common.getUniversityInfo().praiseMsg(
                            mData.get(pos).getToId(), mData.get(pos).getMessageID(), price, type, couponId);
                    // Only a non-null state with code 0 counts as success. A null state is still
                    // sent with 11818, and the handler accepts that.
                    if (mAppState != null && mAppState.code == 0) {
                        Common.sendMsg(mHandler, 11120, mAppState);
                        Log.e("聊天室点赞成功", "成功");
                    } else {
                        Common.sendMsg(mHandler, 11818, mAppState);
                    }
                } catch (UniversityException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 我赞了谁的分享
     *
     * @param position
     */
    private void myToOhterZan(int position) {
        Intent nIntent = new Intent(mContext, ViewZanPersonListActivity.class);

        nIntent.putExtra("type", 1);
        nIntent.putExtra("groupid", mData.get(position).getToId());
        Log.e("messageid", "messageid:" + mData.get(position).getMessageID());
        nIntent.putExtra("messageid", mData.get(position).getMessageID());
        mContext.startActivity(nIntent);

    }

    /**
     * 获取余额布局
     */
    public TextView getbalanceTextView() {
        return balance_tv;
    }


    // 打赏金额选项
    private List<String> price = new ArrayList<>();

    /**
     * 展示打赏页面
     */
    private void showReward(final int pos) {
        // Builds the tip dialog: balance, rule and agreement links, recharge and withdraw
        // shortcuts, a grid of fixed amounts and a grid of coupons. Content is set after show
        // because the AlertDialog installs its own layout while showing and would replace anything
        // set earlier.
        final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
        myDialog.getWindow().setContentView(R.layout.reward_dialog);

        final MyGridView price_GridView = (MyGridView) myDialog.getWindow().findViewById(
                R.id.price_gridView);
        final MyGridView volume_GridView = (MyGridView) myDialog.getWindow().findViewById(
                R.id.volume_gridView);
        TextView recharge_hint_tv = (TextView) myDialog.getWindow().findViewById(R.id.recharge_hint_tv);
        TextView need_recharge_tv = (TextView) myDialog.getWindow().findViewById(R.id.need_recharge_tv);
        TextView need_withdraw_tv = (TextView) myDialog.getWindow().findViewById(R.id.need_withdraw_tv);
        TextView balance_tv = (TextView) myDialog.getWindow().findViewById(R.id.balance_tv);
        TextView activity_rule_tv = (TextView) myDialog.getWindow().findViewById(R.id.activity_rule_tv);
        recharge_hint_tv.setText(Strings.getString(R.string.recharge_hint));
        need_recharge_tv.setText(Strings.getString(R.string.i_need_recharge));
        need_withdraw_tv.setText(Strings.getString(R.string.i_need_withdraw));
        activity_rule_tv.setText(Strings.getString(R.string.reward_activity_rule));
        // The balance is read once, from the cached login result, when the dialog opens. The
        // fixed-amount check below compares against this snapshot: a balance of 20.0 lets 1
        // through 10 pass, while 25 opens the insufficient-balance dialog.
        final double l = Common.getLoginResult(mContext).price;//1.获取自己的余额
        balance_tv.setText(Strings.getString(R.string.balance) + l + Strings.getString(R.string.yuan));

        // The agreement label is appended as a clickable span covering its whole text.
        // LinkMovementMethod is needed for the span to receive clicks, and the transparent
        // highlight hides the press color.
        String string = Strings.getString(R.string.activity_treaty);
        SpannableString spannableString = new SpannableString(string);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // TextPaint sizes are in pixels, so this span's text size does not scale with
                // display density.
                ds.setTextSize(25);
                ds.setFakeBoldText(false);//不要加粗效果
                ds.setColor(mContext.getResources().getColor(R.color.orange)); //设置文件颜色
                ds.setUnderlineText(false);      //不要下划线
            }

            @Override
            public void onClick(View widget) {
                // Opens the web screen with the agreement title and a page under the server base
                // from Common.getUniversityInfo.
                mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", Strings.getString(R.string.activity_treaty)).putExtra("url", Common.getUniversityInfo().SERVER + "/group/wap/regist"));

            }
        };
        spannableString.setSpan(clickableSpan, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        recharge_hint_tv.append(spannableString);
        recharge_hint_tv.setMovementMethod(LinkMovementMethod.getInstance());
        recharge_hint_tv.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
//        设置点击事件
        activity_rule_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", Strings.getString(R.string.reward_activity_rule)).putExtra("url", Common.getUniversityInfo().SERVER + "/group/wap/coupon"));
            }
        });
        need_recharge_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RechargeActivity.class));
            }
        });
        need_withdraw_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, WithdrawActivity.class));
            }
        });
//        设置金额数据源
        price_GridView.setAdapter(new CommonAdapter<String>(mContext, price, R.layout.price_grid_item) {
            @Override
            public void convert(com.talritro.adapter.ViewHolder holder, String item) {
                holder.setText(R.id.item_price_tv, item);
            }
        });
//        设置金额监听事件
        price_GridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 8 is the custom-amount label, and this index must match the
                // constructor's label order.
                if (position == 8) {//点击了其他金额

//                    1.自定义金额
                    showChoosePayPriceDialog(pos);
                } else {//1.选择固定金额
                    // Maps the grid position to an amount; for example, position 4 gives 25.
                    double y = 0;
                    switch (position) {
                        case 0:
                            y = 1;
                            break;
                        case 1:
                            y = 5;
                            break;
                        case 2:
                            y = 8;
                            break;
                        case 3:
                            y = 10;
                            break;
                        case 4:
                            y = 25;
                            break;
                        case 5:
                            y = 50;
                            break;
                        case 6:
                            y = 100;
                            break;
                        case 7:
                            y = 150;
                            break;
                    }

                    // The amount is sent as the string form of a double, so position 4 sends
                    // "25.0", with type 0 and no coupon.
                    if (l < y) { //余额不足显示余额不足dialog
                        showRewardResultDialog(false);
                    } else {
//                        余额足够，支付
                        reward(pos, y + "", 0, "");
                    }
                }
                // The tip dialog closes after any amount choice, including the custom entry, whose
                // own dialog is already open by then.
                myDialog.dismiss();
            }
        });
        ListViewUtlis.setListViewHeightBasedOnChildren(price_GridView);

        // Rebuilds the grid list each time the dialog opens: the captured coupons plus one blank
        // User, so the grid always has at least one tile. The isEnd and isGone flags set below are
        // written onto the same User objects held in mVolumes, so they stay set for later dialogs.
        mNowVolumes.clear();
        mNowVolumes.addAll(mVolumes);
        mNowVolumes.add(new User());
        Log.e("测试", " mNowVolumes.size()=" + mNowVolumes.size());
        if (mNowVolumes.size() < 1) {
            volume_GridView.setVisibility(View.GONE);
        } else {
            volume_GridView.setVisibility(View.VISIBLE);
        }

        // With more than five tiles, index 5 becomes the add-more tile and every later tile is
        // hidden: 7 coupons plus the blank make 8 tiles, index 5 shows add-more and indices 6 and
        // 7 are gone. Otherwise the last tile, the blank User, becomes add-more: 3 coupons give
        // tiles 0 to 2 as coupons and tile 3 as add-more.
        if (mNowVolumes.size() > 5) {
            for (int i = 0; i < mNowVolumes.size(); i++) {
                if (i == 5) {
                    mNowVolumes.get(i).isEnd = true;
                }
                if (i > 5) {
                    mNowVolumes.get(i).isGone = true;
                }
            }
        } else {
            for (int i = 0; i < mNowVolumes.size(); i++) {
                if (i == mNowVolumes.size() - 1) {
                    mNowVolumes.get(i).isEnd = true;
                }
            }
        }

        // Binds each tile from its flags. Hidden tiles collapse, the add-more tile shows text in
        // place of an image, and coupon tiles load item.img.
        volume_GridView.setAdapter(new CommonAdapter<User>(mContext, mNowVolumes, R.layout.volume_grid_item) {
            @Override
            public void convert(com.talritro.adapter.ViewHolder holder, User item) {
                TextView more_tv = holder.getView(R.id.more_tv);
                ImageView item_volume_iv = holder.getView(R.id.item_volume_iv);
                LinearLayout item_ll = holder.getView(R.id.item_ll);

                if (item.isGone) {
                    item_ll.setVisibility(View.GONE);
                } else {
                    item_ll.setVisibility(View.VISIBLE);
                    if (item.isEnd) {
                        more_tv.setVisibility(View.VISIBLE);
                        item_volume_iv.setVisibility(View.GONE);
                        more_tv.setText(Strings.getString(R.string.add_more));
                    } else {
                        more_tv.setVisibility(View.GONE);
                        item_volume_iv.setVisibility(View.VISIBLE);
                        holder.setImageByUrl(R.id.item_volume_iv, item.img, mContext);

                    }
                }
            }
        });

//        设置代金券监听事件
        volume_GridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses the dialog first. The add-more tile then opens the full coupon list
                // with the wrapper, group id and message id; any other tile shows one coupon's
                // details, its grid position indexing mNowVolumes.
                myDialog.dismiss();
                if (mNowVolumes.get(position).isEnd) { //查看更多
                    mContext.startActivity(new Intent(mContext, MoreVolumeActivity.class).putExtra("mVolumeEnity", mVolumeEnity).putExtra("groupid", mData.get(pos).getToId())
                            .putExtra("messageid", mData.get(pos).getMessageID()));
                } else {  //详情
                    showVolumeDialog(pos,position);
                }
            }

        });

        ListViewUtlis.setListViewHeightBasedOnChildren(volume_GridView);

    }


    /**
     * 选择支付金额
     *
     * @param pos
     */
    private void showChoosePayPriceDialog(final int pos) {

        // Custom-amount dialog. An EditText is set as the dialog view before show so the window is
        // created able to take soft-keyboard input; the real content from
        // input_reward_pirce_dialog is swapped in afterwards.
        final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
//        获取输入法上屏的edit
        final EditText edit = new EditText(mContext);
        myDialog.setView(edit);
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
//        2.显示输入金额dialog
        myDialog.getWindow().setContentView(R.layout.input_reward_pirce_dialog);
        final EditText price_et = (EditText) myDialog.getWindow().findViewById(R.id.price_et);
        final TextView ok_dialog = (TextView) myDialog.getWindow().findViewById(R.id.ok_dialog);

        price_et.setHint(Strings.getString(R.string.input_price));
        ok_dialog.setText(Strings.getString(R.string.reward));

        ok_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a hint toast and leaves the dialog open. Non-empty input
                // reads the balance again at click time.
                String price = price_et.getText().toString();
                if (TextUtils.isEmpty(price)) {
//                    3.判断充值金额是否为空。为空提示:输入金额
                    Toast.makeText(mContext, Strings.getString(R.string.input_price), Toast.LENGTH_LONG).show();
                } else {
                    double l = Common.getLoginResult(mContext).price;//1.获取自己的余额

                    // The input is parsed as a number: "30" against a balance of 20.0 opens
                    // the insufficient-balance dialog, while "15" sends a tip of "15" exactly as
                    // typed.
                    if (l < Double.valueOf(price)) { //余额不足显示余额不足dialog
                        showRewardResultDialog(false);
                    } else {
//                        余额足够支付
                        reward(pos, price, 0, "");
                    }
//                    4收起输入法
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput with HIDE_NOT_ALWAYS flips the keyboard state, here closing
                    // the keyboard opened for the amount before the dialog is dismissed.
                    inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
//                    5收起输入金额dialog
                    myDialog.dismiss();
                }
            }
        });
    }

    /**
     * 打赏结果提示dialog
     */
    private void showRewardResultDialog(final boolean isSuccess) {
        // One dialog serves both outcomes: success shows the success text, failure the
        // insufficient-balance text. Its button closes the dialog and, only on failure, opens the
        // recharge screen. The amount pickers call it on a low balance, and mHandler calls it on a
        // server success.
        final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
        myDialog.getWindow().setContentView(R.layout.reward_result_dialog);
        final TextView reward_result_tv = (TextView) myDialog.getWindow().findViewById(R.id.reward_result_tv);
        final TextView good_tv = (TextView) myDialog.getWindow().findViewById(R.id.good_tv);
        if (!isSuccess) {//打赏失败,余额不足
            reward_result_tv.setText(Strings.getString(R.string.account_lack));
        } else {
            reward_result_tv.setText(Strings.getString(R.string.reward_success));
        }
        good_tv.setText(Strings.getString(R.string.good));
        good_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSuccess) {
                    mContext.startActivity(new Intent(mContext, RechargeActivity.class));
                }
                myDialog.dismiss();
            }
        });

    }

    /**
     * 界面 选择代金券的dialog
     */
    private void showVolumeDialog(final int pos, int volumeIndex) {
        // Shows one coupon's title, price, English description, merchant details, rules and image,
        // all read from mNowVolumes at volumeIndex. Only a missing merchant name falls back to a
        // fixed label; every other field is set as it is.
        final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
        if (!myDialog.isShowing()) {
            myDialog.show();
        }
        myDialog.getWindow().setContentView(R.layout.reward_volume_dialog);
        ImageView volueme_iv = (ImageView) myDialog.getWindow().findViewById(R.id.volueme_iv);
        TextView volume_name = (TextView) myDialog.getWindow().findViewById(R.id.volume_name);
        TextView volume_price = (TextView) myDialog.getWindow().findViewById(R.id.volume_price);
        TextView content_tv = (TextView) myDialog.getWindow().findViewById(R.id.content_tv);
        TextView restrictTv = (TextView) myDialog.getWindow().findViewById(R.id.restrictTv);
        TextView shop_name = (TextView) myDialog.getWindow().findViewById(R.id.shop_name);
        TextView shop_mobile = (TextView) myDialog.getWindow().findViewById(R.id.shop_mobile);
        TextView shop_address = (TextView) myDialog.getWindow().findViewById(R.id.shop_address);
        final TextView reward_tv = (TextView) myDialog.getWindow().findViewById(R.id.reward_tv);//打赏按钮

//        拿到数据填充界面
        final User user = mNowVolumes.get(volumeIndex);
        //        拿代金券名字
        volume_name.setText(user.title);
//        拿代金券价格
        volume_price.setText(String.valueOf(user.price));
//        5.拿代金券英文描述

        content_tv.setText(user.engTitle);

//        7.拿商户名
        shop_name.setText(user.merchantName != null ? user.merchantName : "商户名");
//        8.拿商户电话
        shop_mobile.setText(user.phone);
//        9.拿商户地址
        shop_address.setText(user.addr);
//        10.使用规则
        restrictTv.setText(user.restrict);
//        11.拿代金券图片
        ImageLoaderHelper.getInstance(mContext).loadImage(user.img, volueme_iv);

        reward_tv.setText(Strings.getString(R.string.reward));
//12.打赏逻辑
        reward_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tips with the coupon for the message at pos, sending the coupon's price as a
                // string, type 1 and the coupon id.
                reward(pos, user.price + "", 1, user.id);
                myDialog.dismiss();
            }
        });
    }

    /**
     * 显示可选择操作
     *
     * @param position
     * @param msgType  1：文本 0：其他
     */
    private void showPromptDialog(final int position, final int msgType) {
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chat_long_click_dialog, null);
        // A minimum width far larger than any screen makes the sheet's content stretch across the
        // full dialog width.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        LinearLayout oneLl = (LinearLayout) layout.findViewById(R.id.item_one_ll);
        Button oneBtn = (Button) layout.findViewById(R.id.item_one_tv);// 分享
        LinearLayout twoLl = (LinearLayout) layout.findViewById(R.id.item_two_ll);
        Button twoBtn = (Button) layout.findViewById(R.id.item_two_tv);// 谁分享给过
        LinearLayout threeLl = (LinearLayout) layout.findViewById(R.id.item_three_ll);
        Button threeBtn = (Button) layout.findViewById(R.id.item_three_tv);
        LinearLayout fourLl = (LinearLayout) layout.findViewById(R.id.item_four_ll);
        Button fourBtn = (Button) layout.findViewById(R.id.item_four_tv);
        LinearLayout fiveLl = (LinearLayout) layout.findViewById(R.id.item_five_ll);
        Button fiveBtn = (Button) layout.findViewById(R.id.item_five_tv);
        LinearLayout sixLl = (LinearLayout) layout.findViewById(R.id.item_six_ll);
        Button sixBtn = (Button) layout.findViewById(R.id.item_six_tv);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
        oneLl.setVisibility(View.VISIBLE);
        twoLl.setVisibility(View.VISIBLE);
        threeLl.setVisibility(View.VISIBLE);
        fourLl.setVisibility(View.VISIBLE);
        fiveLl.setVisibility(View.VISIBLE);
        sixLl.setVisibility(View.VISIBLE);
        // 分享
        oneBtn.setText(Strings.getString(R.string.share));
        // 谁分享给过我
        twoBtn.setText(Strings.getString(R.string.who_share_msg));
        threeBtn.setText(Strings.getString(R.string.my_share_msg));

        // The sender check sets the mode for every button handler below, and a user who has not
        // joined then gets mode 0, with only the who-shared, my-shares and who-liked lists. It is
        // written to the shared field, so the handlers act on the value from the most recently
        // opened sheet.
        if (mData.get(position).getFromId().equals(Common.getUid(mContext))) {
            type = 1;
            fourBtn.setText(Strings.getString(R.string.who_parised));
            // 我赞了TA
            fiveBtn.setText(Strings.getString(R.string.view_zan_ta));
            // 查看谁赞给我
            sixBtn.setText(Strings.getString(R.string.view_zan_me));
            sixBtn.setVisibility(View.VISIBLE);

        } else {
            type = 2;
            // 赞他
            fourBtn.setText(Strings.getString(R.string.parise));
            fiveBtn.setText(Strings.getString(R.string.who_parised));
            sixBtn.setVisibility(View.GONE);
        }
        if (mIsJoinGroup == 0) {
            type = 0;
            oneBtn.setText(Strings.getString(R.string.who_share_msg));
            twoBtn.setText(Strings.getString(R.string.my_share_msg));
            threeBtn.setText(Strings.getString(R.string.who_parised));
            fourLl.setVisibility(View.GONE);
            fiveLl.setVisibility(View.GONE);
            sixLl.setVisibility(View.GONE);
        }
        // 取消
        cancelBtn.setText(Strings.getString(R.string.cancel));
        // 分享
        oneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Modes 1 and 2 open the share screen, and mode 0 opens the who-shared list.
                switch (type) {
                    case 0:
                        whoShare(position);
                        break;
                    case 1:
                    case 2:
                        share(position);
                        break;
                }

            }
        });
        // 谁分享给过
        twoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Modes 1 and 2 open the who-shared list, and mode 0 opens the my-shares list.
                switch (type) {
                    case 0:
                        myShare(position);
                        break;
                    case 1:
                    case 2:
                        whoShare(position);
                        break;
                }

            }
        });

        // 我分享给谁
        threeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Modes 1 and 2 open the my-shares list, and mode 0 opens the who-liked list.
                switch (type) {
                    case 0:
                        whoZan(position);
                        break;
                    case 1:
                    case 2:
                        myShare(position);
                        break;
                }

            }
        });
        fourBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Fourth button: for own messages it lists who liked the message; for others'
                // messages it opens the tip dialog.
                switch (type) {
                    case 1:
                        whoZan(position);
                        break;
                    case 2:
                        showReward(position);
                        break;
                }

            }
        });
        fiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Fifth button: for own messages it lists whom the user liked; for others'
                // messages it lists who liked the message.
                switch (type) {
                    case 1:
                        myToOhterZan(position);
                        break;
                    case 2:
                        whoZan(position);
                        break;
                }

            }
        });
        // 如果是自己
        sixBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                // The sixth button is visible only for own messages. It opens the person list with
                // type 2 for this group and message.
                Intent nIntent = new Intent(mContext, ViewZanPersonListActivity.class);

                nIntent.putExtra("type", 2);
                nIntent.putExtra("groupid", mData.get(position).getToId());
                nIntent.putExtra("messageid", mData.get(position).getMessageID());
                mContext.startActivity(nIntent);
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Anchors the sheet to the bottom of the screen with no horizontal offset, and the large
        // negative y is applied together with bottom gravity. Attributes and content are set
        // before show; tapping outside or pressing back cancels the sheet.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();

    }


    /**
     * Fills one row: the sender label, like counts, send state, avatar, bubble size and margins,
     * time, then the body for the message type. Every color, visibility and listener that varies
     * is set on each call because rows are recycled between messages.
     */
    private void bindView(final ViewHolder holder, final TCMessage messageInfo) {
//        1.如果消息fromid 不等于自己id
        final int type = !messageInfo.getFromId().equals(Common.getUid(mContext)) ? TYPE_LEFT : TYPE_RIGHT;
        // Suffix appended after the sender name, built from the sender's extension map.
        String fData = "";

//        2.从消息拿到扩展信息map(粉丝数，职位，座位号，台码)
        HashMap<String, String> messageMap = messageInfo.getFromExtendMap();
//        3.打印输出map信息
        LogUtil.e("===获取到的messageMap:" +messageMap);
//        4.拿到昵称
        String fName = messageInfo.getFromName();
//        5.拼接昵称后的信息
        if (!messageMap.isEmpty()) {
            // The map must be non-null. A fan count takes precedence over a job title, and the fan
            // count is skipped when the name already contains the fan label. A seat number
            // follows, or a stand number with its prefix when GroupActivity.isSetStand is true.
            // Fans "12" and seatnum "A3" give "12" plus the fan label, then a space and "A3".
            String storage = messageMap.get("fans");
            if (storage != null && !TextUtils.isEmpty(storage)) {
                String fence = Strings.getString(R.string.has_fans);

                if (!fName.contains(fence)) {
                    fData += storage + fence;
                }
            } else if (messageMap.get("job") != null && !TextUtils.isEmpty(messageMap.get("job").toString())) {
                fData += (String) messageMap.get("job");
            }

            if (!GroupActivity.isSetStand) {
                if (messageMap.get("seatnum") != null && !TextUtils.isEmpty(messageMap.get("seatnum").toString())) {
                    fData += " ";
                    fData += (String) messageMap.get("seatnum");
                }
            } else {
                if (messageMap.get("standnum") != null && !TextUtils.isEmpty(messageMap.get("standnum").toString())) {
                    fData += " ";
                    fData += "台码" + (String) messageMap.get("standnum");
                }
            }
        }
        LogUtil.e("======来自adapter :::" + messageInfo.isNearby());
//        6.根据是否附近的人设置名字的选中状态
        holder.mNameTextView.setSelected(messageInfo.isNearby());
//        7.设置名字
        holder.mNameTextView.setText(fName + " " + fData);
//        8.设置zancountview 的颜色是灰色
        holder.mZancountTextView.setTextColor(mContext.getResources().getColor(R.color.content_gray_color));
        holder.mNameTextView.setTextColor(mContext.getResources().getColorStateList(R.color.menber_name_color));
        // Gray and the name's selector are set first because a recycled row may still be orange.
        // A sender found in mUserList then turns both the name and the count orange; each user's
        // uid must be non-null for this comparison.
        for (int i = 0; i < mUserList.size(); i++) {
            if (mUserList.get(i).uid.equals(messageInfo.getFromId())) {
                holder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
                holder.mZancountTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
            }
        }
        // Two lookups per bind: the message count stored for this message in the group, and the
        // like count stored for this sender in the group. A missing row counts as 0, so the label
        // reads, for example, "3/7" when both rows exist and "0/7" when there is no message row.
        ZanChat msgChat = msgTab.query(messageInfo.getToId(),
                messageInfo.getMessageID());
        ZanChat userChat = userTab.query(messageInfo.getToId(),
                messageInfo.getFromId());
//        9.拼接字符串 消息数/点赞数
        String string = "";
        if (msgChat != null) {
            string += msgChat.messageCount + "/";
        } else {
            string += 0 + "/";
        }
        if (userChat != null) {
            string += userChat.zanCount;
        } else {
            string += 0;
        }
//        10.显示点赞
        if (string != null && !string.equals("")) {
            holder.mZancountTextView.setText(string);
        } else {
            string = "0/0";
            holder.mZancountTextView.setText(string);
        }
//        11.设置发送状态
        if (type == TYPE_RIGHT) {
            if (messageInfo.getSendState() == 0) {
                holder.imgSendState.setVisibility(View.VISIBLE);
            } else {
                holder.imgSendState.setVisibility(View.GONE);
            }
        }
//        12.设置头像监听事件
        holder.imgHead.setOnClickListener(new OnClickListener() {
            // Tapping one's own avatar opens the user's group page for the group set through
            // setGroup. Any other avatar opens ProfileActivity with the group id and careseat 1;
            // such senders are always left rows, so fuid is always set in that branch.
            @Override
            public void onClick(View v) {
//                点击自己的头像进自己的主页，点其他人的头像进入群成员主页面
                if (messageInfo.getFromId().equals(Common.getUid(mContext))) {
                    GroupMeActivity.launch(mContext, group);
                } else {
                    Intent i = new Intent(mContext, ProfileActivity.class);
                    if (type == TYPE_LEFT) {
                        i.putExtra("fuid", messageInfo.getFromId());
                    }
                    // 传群id 到群成员主页面
                    i.putExtra("groupid", messageInfo.getToId());
                    i.putExtra("careseat", 1);

                    mContext.startActivity(i);
                }
            }
        });
//        13.设置头像的图片
        if (!TextUtils.isEmpty(messageInfo.getFromHead())) {
            // The avatar URL is stored as the view's tag before the load is requested. Rows
            // without a URL get the default header at once.
            holder.imgHead.setTag(messageInfo.getFromHead());
            mImageLoader.getBitmap(mContext, holder.imgHead, null,
                    messageInfo.getFromHead(), 0, false, false);
        } else {
            holder.imgHead.setImageResource(R.drawable.chat_default_header);
        }
//        14.音频消息内容大小设置
        if (messageInfo.getMessageType() == 3) {
//            3.1获取音频长度
            int mVoiceLength = messageInfo.getVoiceMessageBody().getVoiceTime();
//            3.2获取最大值
            float maxValue = mContext.getResources().getDimension(
                    R.dimen.voice_max_length);
//            3.3获取最小值
            float minValue = mContext.getResources().getDimension(
                    R.dimen.voice_min_length);
//            3.4定义初始长度
            int mListContentWidth = (int) minValue;
//            3.5计算音频长度(2<=音频长度<=10秒)
            if (mVoiceLength <= MAX_SECOND && mVoiceLength >= MIN_SECOND) {
//                3.5.1最长是10秒，最短是2秒
                mListContentWidth += (mVoiceLength - MIN_SECOND)
                        * (int) ((maxValue - minValue) / (MAX_SECOND - MIN_SECOND));

            } else if (mVoiceLength > MAX_SECOND) {//10秒
//                3.6(音频长度>10秒)
//                音频长度 =  最大长度值
                mListContentWidth = (int) maxValue;
            }
//            3.7设置倒橙色背景动图的长度
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    mListContentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
//            3.8设置倒橙色背景动图的上下左右间距
            if (type == TYPE_RIGHT) {
                // The voice bubble width above is the minimum width plus (seconds - 2) times a
                // whole-pixel step of (max - min) / 8. With min 60 px and max 180 px the step is
                // 15, so 6 s gives 60 + 4 * 15 = 120 px, 1 s keeps 60 px and 12 s takes 180 px.
                // The step is truncated, so with a 185 px max, 10 s gives 180 px. Right rows get
                // no left margin and left rows get no right margin; the other sides get 5 dp.
                mParams.setMargins(0, FeatureFunction.dip2px(mContext, 5),
                        FeatureFunction.dip2px(mContext, 5),
                        FeatureFunction.dip2px(mContext, 5));
            } else {
                mParams.setMargins(FeatureFunction.dip2px(mContext, 5),
                        FeatureFunction.dip2px(mContext, 5), 0,
                        FeatureFunction.dip2px(mContext, 5));
            }
//            3.9设置参数到父容器（橙色背景动图的relativelayout
            holder.mRootLayout.setLayoutParams(mParams);
        } else {//如果不是音频，还原到初始状态
//            3.9设置初始上下左右间距
            int padding = FeatureFunction.dip2px(mContext, 5);
            // Non-voice rows go back to the layout params captured when the holder was created,
            // because a voice bind replaces the root layout's params with a fixed-width object.
            // The margins are set again on that stored object on every bind.
            if (type == TYPE_RIGHT) {
                holder.mParams.setMargins(0, padding,
                        FeatureFunction.dip2px(mContext, 5),
                        FeatureFunction.dip2px(mContext, 5));
            } else {
                holder.mParams.setMargins(FeatureFunction.dip2px(mContext, 5),
                        padding, 0, FeatureFunction.dip2px(mContext, 5));
            }
//            3.10还原到初始状态
            holder.mRootLayout.setLayoutParams(holder.mParams);

        }
        // Clears any voice play listener left on a recycled row; the voice case sets it again.
        holder.mRootLayout.setOnClickListener(null);
        // 时间
//        15.显示时间
        String timestamp = FeatureFunction.calculaterChatTime(mContext,
                new Date(messageInfo.getSendTime()));
        // The time text is the send time converted to a Date and formatted by
        // FeatureFunction.calculaterChatTime.
        holder.txtTime.setText(timestamp);
//        16.显示文字消息
        switch (messageInfo.getMessageType()) {
            // Text: hides every other body view, including the progress bar when the layout has
            // one, and passes the content to EmojiUtil with a pattern of emoji_ followed by up to
            // three digits.
            case 1: {// 文本
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null) {
                    holder.wiatProgressBar.setVisibility(View.GONE);
                }
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.VISIBLE);
                holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext,
                        messageInfo.getTextMessageBody().getContent(),
                        "emoji_[\\d]{0,3}"));


                break;
            }
//            17.显示图片消息
            case 2: {// 图片
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                // Image: the small-image URL also serves as the local file path before upload. It
                // is stored as the photo's tag, and an empty path stops here, leaving the photo
                // empty from the reset in getView.
                String path = messageInfo.getImageMessageBody().getImageUrlS();
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.imgMsgPhoto.setTag(path);
                if (TextUtils.isEmpty(path)) {
                    break;
                }
                if ((path.startsWith("http://") || path.startsWith("https://"))
                        && 1 == messageInfo
                        .getSendState()) {
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    holder.imgMsgVoice.setVisibility(View.GONE);
                    holder.txtMsg.setVisibility(View.GONE);
                    holder.imgMsgPhoto.setTag(path);

                    Glide.with(mContext)
                            .asBitmap()
                            .load(path)
                            .placeholder(R.drawable.normal)
                            .error(R.drawable.normal)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (!path.equals(holder.imgMsgPhoto.getTag())) {
                                        return;
                                    }
                                    holder.wiatProgressBar.setVisibility(View.GONE);
                                    holder.imgMsgPhoto.setImageBitmap(resource);
                                }
                            });

                    holder.imgMsgPhoto.setVisibility(View.VISIBLE);
                    holder.imgMsgPhoto.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent nIntent = new Intent(mContext,
                                    ShowImageActivity.class);
                            nIntent.putExtra("imageurl", messageInfo
                                    .getImageMessageBody().getImageUrlL());
                            mContext.startActivity(nIntent);
                        }
                    });
                } else {

                    // Local images are decoded once per path and held as soft references. A
                    // cleared reference is decoded again; a failed decode yields null, which
                    // shows an empty photo.
                    Bitmap bm = null;
                    // 从缓存加载, else 重新加载
                    if (!mBitmapCache.containsKey(path)
                            || (bm = mBitmapCache.get(path).get()) == null) {
                        bm = BitmapFactory.decodeFile(path);
                        mBitmapCache.put(path, new SoftReference<Bitmap>(bm));
                    }

                    holder.imgMsgPhoto.setImageBitmap(bm);
                    holder.imgMsgPhoto.setVisibility(View.VISIBLE);
                    // Send state 2 shows the progress bar over the local image; any other state
                    // hides it.
                    if (holder.wiatProgressBar != null) {
                        holder.imgMsgVoice.setVisibility(View.GONE);
                        holder.txtMsg.setVisibility(View.GONE);
                        if (2 == messageInfo
                                .getSendState()) {
                            holder.wiatProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.wiatProgressBar.setVisibility(View.GONE);
                        }
                    }

                    // Only send state 0 attaches the viewer click, which passes the local path as
                    // the image URL.
                    if (messageInfo.getSendState() == 0) {
                        holder.imgMsgPhoto.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent nIntent = new Intent(mContext,
                                        ShowImageActivity.class);
                                nIntent.putExtra("imageurl", path);
                                mContext.startActivity(nIntent);
                            }
                        });

                    } else {
                        holder.imgMsgPhoto.setOnClickListener(null);
                    }
                }

                break;
            }
//            18.显示视频消息
            case 6: {
                // Video: send state 2 hides the icon and shows the progress bar during upload. In
                // any other state Glide loads the video file URL into the icon through a custom
                // target that shows the progress bar when loading starts and hides it once the
                // frame is set.
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.txtMsgMap.setVisibility(View.GONE);
                if (2 == messageInfo
                        .getSendState()) {
                    holder.mVideoIcon.setVisibility(View.GONE);
                    // 视频上传时转菊花
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    holder.mVideoIcon.setVisibility(View.VISIBLE);
                    Log.i("===========", messageInfo.getVideoMessageBody().toString());
                    //视频缩略图
                    Glide.with(mContext)
                            .load(messageInfo.getVideoMessageBody().getFileUrl())
                            .placeholder(R.drawable.right_chat_video_icon)
                            .into(new ImageViewTarget<Drawable>(holder.mVideoIcon) {
                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                    holder.wiatProgressBar.setVisibility(View.VISIBLE);
                                    Log.i("========", "开始加载图片...");
                                }

                                @Override
                                protected void setResource(@Nullable Drawable resource) {
                                    holder.wiatProgressBar.setVisibility(View.GONE);
                                    Log.i("========", "加载图片成功...");
                                    holder.mVideoIcon.setImageDrawable(resource);
                                }
                            });


                }

                holder.mVideoIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A content: URI is turned into a file path before playback starts.
                            // Any failure on the way, including a null URL or a URI that cannot be
                            // resolved, shows a short toast.
                            String Url = messageInfo.getVideoMessageBody().getFileUrl();
                            if (Url.startsWith("content:")) {
                                Url = UriUtils.uri2File(Uri.parse(Url)).getPath();
                            }
                            VideoStartActivity.Companion.toStartVideo(mContext, Url);
                        } catch (Exception e) {
                            ToastUtils.showShort("文件路径Url获取失败");
                        }
                    }
                });
                break;
            }
//            19.显示语音信息
            case 3: {// 语音
                // Voice: send state 2 shows only the progress bar, and only when the layout has
                // one. Any other state shows the wave icon and the duration, and sends bubble
                // clicks to mPlayListener with the message as the bubble's tag.
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                if (2 == messageInfo
                        .getSendState()) {
                    if (holder.wiatProgressBar != null) {
//                        20.语音是否上传完毕
                        holder.imgMsgVoice.setVisibility(View.GONE);
                        holder.imgMsgPhoto.setVisibility(View.GONE);
                        holder.txtMsg.setVisibility(View.GONE);
                        holder.wiatProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    holder.imgMsgPhoto.setVisibility(View.GONE);
                    holder.imgMsgVoice.setVisibility(View.VISIBLE);
                    holder.txtMsg.setVisibility(View.GONE);
//                    21.监听
                    holder.mRootLayout.setTag(messageInfo);
//                    22.语音的播放的播放和停止功能
                    holder.mRootLayout.setOnClickListener(mPlayListener);
//                    23.音频的时间

                    holder.txtVoiceNum.setVisibility(View.VISIBLE);

                    // The duration is shown in seconds followed by two apostrophes, so 7 becomes
                    // 7''.
                    holder.txtVoiceNum.setText(messageInfo.getVoiceMessageBody()
                            .getVoiceTime() + "''");


                    // Recycled rows must follow the player: the animation runs only on the row
                    // whose message tag equals the listener's current tag, and every other row
                    // stops and rewinds to frame 0. Any exception, such as a drawable that is not
                    // an AnimationDrawable or a null tag, is ignored and leaves the icon
                    // unchanged.
                    try {
                        // 播放语音对画变更
                        AnimationDrawable frameAnim = (AnimationDrawable) holder.imgMsgVoice
                                .getDrawable();
                        if (mPlayListener.getMessageTag().equals(
                                messageInfo.getMessageTag())) {
                            frameAnim.start();
                        } else {
                            frameAnim.stop();
                            frameAnim.selectDrawable(0);
                        }
                    } catch (Exception e) {

                    }

                }

                break;
            }
            // Location: shows the address text when it is non-empty and, on tap, opens
            // LocationActivity in show mode with the latitude and longitude. An exception while
            // reading the location body is ignored, and the message is still stored as the view's
            // tag.
            case 4: {
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null) {
                    holder.wiatProgressBar.setVisibility(View.GONE);
                }
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.txtMsgMap.setVisibility(View.VISIBLE);
                try {
                    if (!TextUtils
                            .isEmpty(messageInfo.getLocationMessageBody().getLocationAddr())) {
                        holder.txtMsgMap
                                .setText(messageInfo
                                        .getLocationMessageBody()
                                        .getLocationAddr());
                    } else {
                        holder.txtMsgMap.setText("");
                    }
                    holder.txtMsgMap
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent locationIntent = new Intent(
                                            mContext,
                                            LocationActivity.class);
                                    locationIntent.putExtra("show", true);
                                    locationIntent.putExtra("lat",
                                            messageInfo
                                                    .getLocationMessageBody()
                                                    .getLocaitonLat());
                                    locationIntent.putExtra("lng",
                                            messageInfo
                                                    .getLocationMessageBody()
                                                    .getLocaitonLng());
                                    mContext.startActivity(locationIntent);
                                }
                            });
                } catch (Exception e) {
                }
                holder.txtMsgMap.setTag(messageInfo);
                break;
            }
        }
    }

    /**
     * 设置是否已加入群
     */
    public void setIsJoInGroup(int selectPosition) {
        // Updates the join flag that the next showPromptDialog reads.
        mIsJoinGroup = selectPosition;
    }

    /**
     * Views of one row, shared by both layouts, so both layouts must contain the same ids.
     * Subclasses pass a new instance of their own class to getInstance, which fills it, and the
     * class of the stored tag is what the casts in getView check.
     */
    static class ViewHolder {

        RelativeLayout mRootLayout;
        TextView txtMsg;
        TextView txtMsgMap;
        TextView txtTime;
        ImageView imgHead;
        ImageView imgMsgPhoto;
        ImageView imgMsgVoice;
        ImageView imgSendState;
        int flag = 0;
        /**
         * May be null for a layout without the progress bar; bindView checks it before most uses.
         */
        public ProgressBar wiatProgressBar;
        TextView txtVoiceNum;
        private ImageView mVideoIcon;
        /**
         * The bubble's original layout params. The bubble's parent must be a LinearLayout for the
         * cast in getInstance.
         */
        private LinearLayout.LayoutParams mParams;
        // 姓名
        private TextView mNameTextView;
        // 点赞数
        private TextView mZancountTextView;

        public static Object getInstance(View v, Object viewHoldler) {
            ViewHolder holder = (ViewHolder) viewHoldler;
            holder.mRootLayout = (RelativeLayout) v
                    .findViewById(R.id.chat_talk_msg_info);
            // Captured before any bind changes them, so non-voice binds can restore the original
            // params after a voice bind.
            holder.mParams = (LinearLayout.LayoutParams) holder.mRootLayout
                    .getLayoutParams();
            holder.txtMsg = (TextView) v
                    .findViewById(R.id.chat_talk_msg_info_text);
            holder.txtMsgMap = (TextView) v
                    .findViewById(R.id.chat_talk_msg_map);
            holder.txtTime = (TextView) v.findViewById(R.id.chat_talk_txt_time);
            holder.imgHead = (ImageView) v.findViewById(R.id.chat_talk_img_head);
            holder.imgMsgPhoto = (ImageView) v
                    .findViewById(R.id.chat_talk_msg_info_msg_photo);
            holder.imgMsgVoice = (ImageView) v
                    .findViewById(R.id.chat_talk_msg_info_msg_voice);
            holder.imgSendState = (ImageView) v
                    .findViewById(R.id.chat_talk_msg_sendsate);
            holder.wiatProgressBar = (ProgressBar) v
                    .findViewById(R.id.chat_talk_msg_progressBar);
            holder.txtVoiceNum = (TextView) v
                    .findViewById(R.id.chat_talk_voice_num);
            holder.mNameTextView = (TextView) v.findViewById(R.id.name);
            holder.mZancountTextView = (TextView) v.findViewById(R.id.zanCount);
            holder.mVideoIcon = (ImageView) v.findViewById(R.id.chat_talk_msg_info_msg_video);
            return holder;
        }

    }

    static class ViewHolderRight extends ViewHolder {
        /**
         * Creates a right-side holder; its class is what getView's cast for right rows expects.
         */
        public static ViewHolderRight getInstance(View v) {
            return (ViewHolderRight) getInstance(v, new ViewHolderRight());
        }
    }

    static class ViewHolderLeft extends ViewHolder {
        /**
         * Creates a left-side holder; its class is what getView's cast for left rows expects.
         */
        public static ViewHolderLeft getInstance(View v) {
            return (ViewHolderLeft) getInstance(v, new ViewHolderLeft());
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both TYPE_RIGHT (0) and TYPE_LEFT (1); getItemViewType must return values
        // below this count.
        return TYPE_COUNT;
    }

}
