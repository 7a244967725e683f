/*
 * Binds a list of TCMessage chat messages to list rows. Rows use the right-hand layout when the
 * sender id equals the current user's id and the left-hand layout otherwise. getView recycles each
 * row through a ViewHolder subclass stored as the row's tag, resets the photo, and hands off to
 * bindView. bindView sets the avatar, time and margins, then shows exactly one content view chosen
 * by the message type. Remote images and avatars go through the shared ImageLoader, while local
 * image files are decoded once into a path-keyed map of soft-referenced bitmaps. Voice rows
 * forward clicks to the AudioPlayListener, and only the row whose message tag matches the
 * listener's runs its animation.
 */
package com.talritro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.LocationActivity;
import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.ShowImageActivity;
import com.talritro.UniversityApp;
import com.talritro.ViewZanPersonListActivity;
import com.talritro.action.AudioPlayListener;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.ui.MeActivity;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserChatAdapter extends BaseAdapter {
    /**
     * Byte size units: 1024 bytes, and 1024 * 1024 = 1048576 bytes.
     */
    public static final long KB = 1024;
    public static final long MB = 1048576;

    /**
     * Upper and lower voice lengths in seconds; bindView widens the voice bubble linearly between
     * these bounds and clamps outside them.
     */
    private static final int MAX_SECOND = 10;

    private static final int MIN_SECOND = 2;

    /**
     * Must equal the number of distinct values getItemViewType returns (TYPE_RIGHT and TYPE_LEFT),
     * so the ListView keeps separate recycle pools and never hands a left row to a right message.
     */
    private static final int TYPE_COUNT = 2;

    private static final int TYPE_RIGHT = 0;

    private static final int TYPE_LEFT = 1;

    private Context mContext;

    /**
     * Read by index in getView and showPromptDialog, so its size must match what getCount reported
     * when the list last laid out.
     */
    public List<TCMessage> mData;

    private final LayoutInflater mInflater;

    private ItemButtonClickListener mListener;

    /**
     * Holds bitmaps decoded from local image paths, keyed by path; the soft references let the
     * garbage collector reclaim the bitmaps under memory pressure.
     */
    private HashMap<String, SoftReference<Bitmap>> mBitmapCache;

    private AudioPlayListener mPlayListener;

    /**
     * Loads avatars and remote message images; bindView checks its image buffer before asking it
     * to load.
     */
    private ImageLoader mImageLoader = new ImageLoader();

    /**
     * The context is kept for inflating rows, reading the current user id, resolving dimensions
     * and starting activities.
     */
    public UserChatAdapter(List<TCMessage> data, Context mContext, AudioPlayListener playlisteners) {
        super();
        this.mContext = mContext;
        mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = data;
        this.mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        this.mPlayListener = playlisteners;
    }

    /**
     * Returns the same map instance the adapter fills, not a copy.
     */
    public HashMap<String, SoftReference<Bitmap>> getBitmapCache() {
        return this.mBitmapCache;
    }

    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the list view shows
     * the new data only after that is called.
     */
    public void setData(List<TCMessage> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TCMessage getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when messages are inserted before a row.
        return position;
    }

    public void setItemBtnListener(ItemButtonClickListener listener) {
        this.mListener = listener;
    }

    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Own messages (fromId equal to Common.getUid) map to TYPE_RIGHT (0), and all others map to
     * TYPE_LEFT (1); this value picks both the layout and the holder class.
     */
    @Override
    public int getItemViewType(int position) {
        if (mData.get(position).getFromId().equals(Common.getUid(mContext)))
            return TYPE_RIGHT;
        else
            return TYPE_LEFT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is computed first so that a fresh row is inflated from the layout matching the
        // message side.
        int type = getItemViewType(position);
        ViewHolder holder = null;
        final TCMessage messageInfo = mData.get(position);
        if (convertView == null) {
            if (TYPE_LEFT == type) {
                convertView = mInflater.inflate(R.layout.chat_talk_left, null);
                holder = ViewHolderLeft.getInstance(convertView);
                convertView.setTag(holder);
            } else {
                convertView = mInflater.inflate(R.layout.chat_talk_right,
                        null);
                holder = ViewHolderRight.getInstance(convertView);
                convertView.setTag(holder);
            }
        } else {
            try {
                // The cast checks that the recycled row's tag is the holder class for this side.
                // If it is not, the catch inflates a fresh row instead of binding the message into
                // the wrong layout.
                holder = (TYPE_LEFT == type) ? (ViewHolderLeft) convertView.getTag() : (ViewHolderRight) convertView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
                if (TYPE_LEFT == type) {
                    convertView = mInflater.inflate(R.layout.chat_talk_left, null);
                    holder = ViewHolderLeft.getInstance(convertView);
                    convertView.setTag(holder);
                } else {
                    convertView = mInflater.inflate(R.layout.chat_talk_right,
                            null);
                    holder = ViewHolderRight.getInstance(convertView);
                    convertView.setTag(holder);
                }
            }
        }
        // Clears the photo to the placeholder before binding, so a recycled row does not briefly
        // show the previous message's image.
        holder.imgMsgPhoto.setImageBitmap(null);
        holder.imgMsgPhoto.setImageResource(R.drawable.normal);
        if (type == TYPE_RIGHT) {
            // Only right-hand rows get this listener; it reports the tapped send-state icon
            // together with the row position to the registered ItemButtonClickListener, if one is
            // set.
            holder.imgSendState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemBtnClick(v, position);

                }
            });

        }
        // The same four content views are given a long-click handler on every bind, so recycled
        // rows carry the current position.
        setOnLongClick(holder.imgMsgPhoto, position);
        setOnLongClick(holder.imgMsgVoice, position);
        setOnLongClick(holder.txtMsgMap, position);
        setOnLongClick(holder.txtMsg, position);
        // Binding runs last, after the holder, placeholder and listeners are in place for this
        // position.
        bindView(holder, messageInfo);
        return convertView;
    }

    /****
     * 设置元素长按事件
     *
     * @param v
     * @param position
     */
    private void setOnLongClick(View v, final int position) {
        // Returning true marks the long press as consumed, so no click is delivered after it and
        // nothing else happens.
        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Builds a bottom-anchored action dialog for the message at position; the buttons shown depend
     * on the reward setting and on whether that message is the user's own.
     */
    private void showPromptDialog(final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.chat_add_menu_dialog, null);
        // A minimum width far beyond any screen makes the sheet stretch to the full width the
        // dialog window allows.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);

        Button sendType = (Button) layout.findViewById(R.id.sendType);
        Button camera = (Button) layout.findViewById(R.id.camera);
        LinearLayout cameralayout = (LinearLayout) layout.findViewById(R.id.cameralayout);
        Button gallery = (Button) layout.findViewById(R.id.gallery);
        LinearLayout applyLayout = (LinearLayout) layout.findViewById(R.id.applyLayout);
        Button applyBtn = (Button) layout.findViewById(R.id.applyBtn);
        Button cancelbtn = (Button) layout.findViewById(R.id.cancelbtn);

        // The three reward-related buttons appear only while UniversityApp.isShowReward is set;
        // the chat button and cancel button always show.
        if (UniversityApp.isShowReward) {
            sendType.setVisibility(View.VISIBLE);
            camera.setVisibility(View.VISIBLE);
            applyBtn.setVisibility(View.VISIBLE);
        } else {
            sendType.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            applyBtn.setVisibility(View.GONE);
        }
        sendType.setText(Strings.getString(R.string.parise_me));
        camera.setText(Strings.getString(R.string.i_parise));
        gallery.setText(Strings.getString(R.string.send_chat));
        applyBtn.setText(Strings.getString(R.string.all_zan_me));

        TCMessage firstMessage = mData.get(position);

        // The second and third rows of actions are offered only when the selected message was sent
        // by the current user.
        if (firstMessage.getFromId().equals(Common.getUid(mContext))) {
            cameralayout.setVisibility(View.VISIBLE);
            applyLayout.setVisibility(View.VISIBLE);
        } else {
            cameralayout.setVisibility(View.GONE);
            applyLayout.setVisibility(View.GONE);
        }

        cancelbtn.setText(Strings.getString(R.string.cancel));

        sendType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ViewZanPersonListActivity.class);
                // Three of the buttons open the same ViewZanPersonListActivity and differ only in
                // the type extra they pass: 0, 1 or 2.
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ViewZanPersonListActivity.class);
                intent.putExtra("type", 1);
                mContext.startActivity(intent);
            }
        });

        // This button only closes the dialog.
        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent(mContext, ViewZanPersonListActivity.class);
                intent.putExtra("type", 2);
                mContext.startActivity(intent);
            }
        });

        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window dlgwin = dlg.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.x = 0;
        // A large negative y offset combined with bottom gravity keeps the sheet pressed against
        // the bottom edge, since the window is kept on screen.
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        // The window attributes are applied before the content is set and the dialog is shown, so
        // it first appears already at the bottom.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }


    /**
     * Fills one row for messageInfo; flag is true when someone else sent the message, which
     * selects the left-hand margins.
     */
    private void bindView(ViewHolder holder, final TCMessage messageInfo) {

        boolean flag = !messageInfo.getFromId().equals(Common.getUid(mContext));

        // The name view is always hidden, though its text is still updated.
        holder.mNameTextView.setVisibility(View.GONE);
        holder.mNameTextView.setText(messageInfo.getFromName());
        if (!flag) {
            // For own messages, send state 0 shows the send-state icon and any other state hides
            // it; left-hand rows never change it.
            if (messageInfo.getSendState() == 0) {
                holder.imgSendState.setVisibility(View.VISIBLE);
            } else {
                holder.imgSendState.setVisibility(View.GONE);
            }
        }
        //显示用户头像
        holder.imgHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageInfo.getFromId().equals(Common.getUid(mContext))) {
                    Intent it = new Intent(mContext, MeActivity.class);
                    mContext.startActivity(it);
                    return;
                }
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("fuid", messageInfo.getFromId());
                mContext.startActivity(intent);
            }
        });

        if (!TextUtils.isEmpty(messageInfo.getFromHead())) {
            // The head view is tagged with its URL before mImageLoader is asked to fill it; an
            // empty URL shows the default header instead.
            holder.imgHead.setTag(messageInfo.getFromHead());

            mImageLoader.getBitmap(mContext, holder.imgHead, null,
                    messageInfo.getFromHead(), 0, false, false);
        } else {
            holder.imgHead.setImageResource(R.drawable.chat_default_header);
        }

        //判断时长为语音设置宽度
        if (messageInfo.getMessageType() == 3) {
            int second = messageInfo.getVoiceMessageBody().getVoiceTime();
            float maxWidth = mContext.getResources().getDimension(R.dimen.voice_max_length);
            float minWidth = mContext.getResources().getDimension(R.dimen.voice_min_length);
            int width = (int) minWidth;
            if (second >= MIN_SECOND && second <= MAX_SECOND) {
                int mInterval = MAX_SECOND - MIN_SECOND;
                int velWidth = (int) ((maxWidth - minWidth) / mInterval);

                width += (second - MIN_SECOND) * velWidth;
            } else if (second > MAX_SECOND) {
                width = (int) maxWidth;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Own bubbles get a 5dp gap on the right and others on the left, with 5dp above and
            // below in both cases.
            if (!flag) {
                params.setMargins(0, FeatureFunction.dip2px(mContext, 5),
                        FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5));
            } else {
                params.setMargins(FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5),
                        0, FeatureFunction.dip2px(mContext, 5));
            }

            holder.mRootLayout.setLayoutParams(params);
        } else {
            // Non-voice rows reuse mParams, the layout's own params captured when the holder was
            // built. This restores a normal width after a voice binding on the same recycled row
            // replaced the params with a fixed width.
            int realImgWidth = FeatureFunction.dip2px(mContext, 5);
            if (!flag) {
                holder.mParams.setMargins(0, realImgWidth,
                        FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5));

            } else {
                holder.mParams.setMargins(FeatureFunction.dip2px(mContext, 5), realImgWidth,
                        0, FeatureFunction.dip2px(mContext, 5));
            }

            holder.mRootLayout.setLayoutParams(holder.mParams);
        }
        // Drops any play listener left from a previous voice binding; the voice case sets it again
        // when needed.
        holder.mRootLayout.setOnClickListener(null);
        // The send time is read as milliseconds for a Date and formatted by FeatureFunction for
        // the time label.
        String calculaterChatTime = FeatureFunction.calculaterChatTime(mContext, new Date(messageInfo.getSendTime()));
        holder.txtTime.setText(calculaterChatTime);

        // Each case hides the other content views so a recycled row shows only one; a type outside
        // 1, 2, 3, 4 and 6 leaves the views as the previous binding set them.
        int msgtype = messageInfo.getMessageType();
        switch (msgtype) {
            case 1: //文本
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.txtVoiceNum.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null)
                    holder.wiatProgressBar.setVisibility(View.GONE);
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.VISIBLE);
                // Tokens matching emoji_ followed by up to three digits are passed to EmojiUtil
                // for expression rendering in the text.
                holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext,
                        messageInfo.getTextMessageBody().getContent(), "emoji_[\\d]{0,3}"));
                break;
            case 6: //视频
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.txtMsgMap.setVisibility(View.GONE);
                // Send state 2 shows the progress bar in place of the video icon; every other
                // state shows the icon.
                if (2 == messageInfo.getSendState()) {
                    holder.mVideoIcon.setVisibility(View.GONE);
                    if (holder.wiatProgressBar != null)
                        holder.wiatProgressBar.setVisibility(View.VISIBLE);
                } else {
                    if (holder.wiatProgressBar != null)
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    holder.mVideoIcon.setVisibility(View.VISIBLE);
                }
                holder.mVideoIcon.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        int state = messageInfo.getSendState();
                        // With send state 1 the file URL is parsed as a URI string; otherwise it
                        // is treated as a local file path.
                        Uri uri = state == 1 ? Uri.parse(messageInfo.getVideoMessageBody().getFileUrl()) :
                                (Uri.fromFile(new File(messageInfo.getVideoMessageBody().getFileUrl())));
                        intent.setDataAndType(uri, "video/*");

                        mContext.startActivity(intent);
                    }
                });
                break;
            case 4: //位置
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                if (holder.wiatProgressBar != null)
                    holder.wiatProgressBar.setVisibility(View.GONE);
                holder.imgMsgVoice.setVisibility(View.GONE);
                holder.imgMsgPhoto.setVisibility(View.GONE);
                holder.txtMsg.setVisibility(View.GONE);
                holder.txtMsgMap.setVisibility(View.VISIBLE);
                //显示地理位置
                try {
                    if (!TextUtils.isEmpty(messageInfo.getLocationMessageBody().getLocationAddr())) {
                        holder.txtMsgMap.setText(messageInfo.getLocationMessageBody().getLocationAddr());
                    } else {
                        holder.txtMsgMap.setText("");
                    }
                    holder.txtMsgMap.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, LocationActivity.class);
                            intent.putExtra("show", true);
                            intent.putExtra("lat", messageInfo.getLocationMessageBody().getLocaitonLat());
                            intent.putExtra("lng", messageInfo.getLocationMessageBody().getLocaitonLng());
                            mContext.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                }
                // The map view is tagged with the whole message.
                holder.txtMsgMap.setTag(messageInfo);
                break;
            case 3: //语音
                holder.txtMsgMap.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                // With send state 2 the content views are hidden and the progress shown, but only
                // when this layout has a progress bar.
                if (2 == messageInfo.getSendState()) {
                    if (holder.wiatProgressBar != null) {
                        holder.imgMsgVoice.setVisibility(View.GONE);
                        holder.imgMsgPhoto.setVisibility(View.GONE);
                        holder.txtMsg.setVisibility(View.GONE);
                        holder.wiatProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.wiatProgressBar != null)
                        holder.wiatProgressBar.setVisibility(View.GONE);
                    holder.imgMsgPhoto.setVisibility(View.GONE);
                    holder.imgMsgVoice.setVisibility(View.VISIBLE);
                    holder.txtMsg.setVisibility(View.GONE);
                    // The row is tagged with its message because mPlayListener is one shared click
                    // listener and reads the message to play from the tapped view's tag.
                    holder.mRootLayout.setTag(messageInfo);
                    holder.mRootLayout.setOnClickListener(mPlayListener);
                    holder.txtVoiceNum.setVisibility(View.VISIBLE);
                    holder.txtVoiceNum.setText(messageInfo.getVoiceMessageBody()
                            .getVoiceTime() + "''");
                    try {
                        //播放中显示动画
                        AnimationDrawable imgDrawable = (AnimationDrawable) holder.imgMsgVoice
                                .getDrawable();
                        // Only the message whose tag matches the listener's current message
                        // animates; others stop and reset to frame 0. A drawable that is not an
                        // animation or a null tag throws, and the exception is swallowed.
                        boolean flg = mPlayListener.getMessageTag().equals(messageInfo.getMessageTag());
                        if (flg) {
                            imgDrawable.start();
                        } else {
                            imgDrawable.stop();
                            imgDrawable.selectDrawable(0);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 2: //图片
                holder.txtMsgMap.setVisibility(View.GONE);
                Bitmap bitmap = null;
                // The small image URL doubles as the key for both caches and as the photo view's
                // tag.
                final String path = messageInfo.getImageMessageBody().getImageUrlS();
                holder.txtVoiceNum.setVisibility(View.GONE);
                holder.mVideoIcon.setVisibility(View.GONE);
                holder.imgMsgPhoto.setTag(path);
                //网络图片
                if ((path.startsWith("http://") || path.startsWith("https://")) && 1 == messageInfo.getSendState()) {
                    if (holder.wiatProgressBar != null) {
                        holder.wiatProgressBar.setVisibility(View.VISIBLE);
                    }
                    holder.imgMsgVoice.setVisibility(View.GONE);
                    holder.txtMsg.setVisibility(View.GONE);
                    holder.imgMsgPhoto.setTag(path);
                    //初始化图片
                    if (!mImageLoader.getImageBuffer().containsKey(path)) {
                        holder.imgMsgPhoto.setImageBitmap(null);
                        holder.imgMsgPhoto.setImageResource(R.drawable.normal);
                        mImageLoader.getBitmap(mContext, holder.imgMsgPhoto,
                                holder.wiatProgressBar, path, 0, false, false);
                    } else {
                        if (holder.wiatProgressBar != null)
                            holder.wiatProgressBar.setVisibility(View.GONE);
                        holder.imgMsgPhoto.setImageBitmap((Bitmap) mImageLoader
                                .getImageBuffer().get(path));
                    }
                    holder.imgMsgPhoto.setVisibility(View.VISIBLE);
                    //点击查看大图
                    holder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(mContext,
                                    ShowImageActivity.class);
                            intent.putExtra("imageurl", messageInfo.getImageMessageBody().getImageUrlL());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    //加载缓存
                    if (!mBitmapCache.containsKey(path)
                            || (bitmap = mBitmapCache.get(path).get()) == null) {
                        bitmap = BitmapFactory.decodeFile(path);
                        mBitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
                    }
                    holder.imgMsgPhoto.setImageBitmap(bitmap);
                    holder.imgMsgPhoto.setVisibility(View.VISIBLE);
                    //等待进度条
                    if (holder.wiatProgressBar != null) {
                        holder.imgMsgVoice.setVisibility(View.GONE);
                        holder.txtMsg.setVisibility(View.GONE);
                        if (2 == messageInfo.getSendState())
                            holder.wiatProgressBar.setVisibility(View.VISIBLE);
                        else
                            holder.wiatProgressBar.setVisibility(View.GONE);
                    }
                    // Only send state 0 attaches the full-view click, which passes the local path
                    // itself as imageurl.
                    if (messageInfo.getSendState() == 0) {
                        //点击查看大图
                        holder.imgMsgPhoto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ShowImageActivity.class);
                                intent.putExtra("imageurl", path);
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        holder.imgMsgPhoto.setOnClickListener(null);
                    }
                }
                break;
        }

    }

    /**
     * Caches a row's child views so binding skips repeated findViewById calls; the left and right
     * subclasses only mark which layout the row came from.
     */
    static class ViewHolder {
        ImageView imgHead, imgMsgPhoto, imgMsgVoice, imgSendState;
        TextView txtMsg, txtTime, txtMsgMap, txtVoiceNum;
        RelativeLayout mRootLayout;
        ProgressBar wiatProgressBar;
        private TextView mNameTextView;
        private ImageView mVideoIcon;
        private LinearLayout mZanLayout;
        private LinearLayout.LayoutParams mParams;
        int flag = 0;

        /**
         * Fills the holder that the caller passes in and returns it, so each subclass gets back
         * its own type. The method also hides the zan and top layouts and sets the avatar's top
         * margin to 0, once per inflated row.
         */
        public static Object getInstance(View v, Object holder) {
            ViewHolder vh = (ViewHolder) holder;
            vh.mRootLayout = (RelativeLayout) v
                    .findViewById(R.id.chat_talk_msg_info);
            // The params object stored in mParams is the same instance the root layout uses, so
            // later setMargins calls on it change this row directly.
            vh.mParams = (LinearLayout.LayoutParams) vh.mRootLayout.getLayoutParams();
            vh.txtMsg = (TextView) v
                    .findViewById(R.id.chat_talk_msg_info_text);
            vh.txtMsgMap = (TextView) v
                    .findViewById(R.id.chat_talk_msg_map);
            vh.txtTime = (TextView) v
                    .findViewById(R.id.chat_talk_txt_time);
            vh.imgHead = (ImageView) v.findViewById(R.id.chat_talk_img_head);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.imgHead.getLayoutParams();
            params.topMargin = 0;

            vh.imgMsgPhoto = (ImageView) v
                    .findViewById(R.id.chat_talk_msg_info_msg_photo);
            vh.imgMsgVoice = (ImageView) v
                    .findViewById(R.id.chat_talk_msg_info_msg_voice);
            vh.imgSendState = (ImageView) v
                    .findViewById(R.id.chat_talk_msg_sendsate);
            vh.wiatProgressBar = (ProgressBar) v
                    .findViewById(R.id.chat_talk_msg_progressBar);
            vh.txtVoiceNum = (TextView) v
                    .findViewById(R.id.chat_talk_voice_num);
            vh.mNameTextView = (TextView) v.findViewById(R.id.name);
            vh.mZanLayout = (LinearLayout) v.findViewById(R.id.zanLayout);
            vh.mZanLayout.setVisibility(View.GONE);
            View topLayout = v.findViewById(R.id.top_layout);
            topLayout.setVisibility(View.GONE);
            vh.mVideoIcon = (ImageView) v.findViewById(R.id.chat_talk_msg_info_msg_video);
            return vh;
        }
    }

    static class ViewHolderRight extends ViewHolder {
        /**
         * A distinct holder class for right-hand rows lets the cast in getView detect a recycled
         * left-hand row.
         */
        public static ViewHolderRight getInstance(View v) {
            return (ViewHolderRight) ViewHolder.getInstance(v,
                    new ViewHolderRight());
        }
    }

    static class ViewHolderLeft extends ViewHolder {
        /**
         * The left-hand counterpart, created only for rows inflated from chat_talk_left.
         */
        public static ViewHolderLeft getInstance(View v) {
            return (ViewHolderLeft) ViewHolder.getInstance(v,
                    new ViewHolderLeft());
        }
    }
}
