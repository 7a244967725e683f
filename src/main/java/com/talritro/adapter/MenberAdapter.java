/*
 * Shows group members as rows with an avatar, a nickname and a signature. It can add a manager
 * label and draw separators between sections of the list. mUserList holds users, matched by uid,
 * whose nickname is painted in the orange color. Constructor flags fix the labels and separators
 * for the adapter's lifetime. getmData returns the backing list, or an empty list when none was
 * given.
 */
package com.talritro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.User;
import com.talritro.global.ImageLoader;
import com.talritro.global.LogUtil;
import com.talritro.global.Strings;
import com.talritro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenberAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private List<User> mData;
    private Context mContext;
    private ImageLoader mImageLoader;

    /**
     * When true, the names of users with isManager == 1 get the group_manager label appended.
     */
    private boolean mIsMember;

    /**
     * When true, getView decides for each row whether the separator view shows.
     */
    boolean mIsShowHighLightSP = false;

    /**
     * Never null: a null userList in the constructor leaves this empty list in place.
     */
    private List<User> mUserList = new ArrayList<User>();

    @Override
    public int getCount() {
        return mData.size();
    }

    public List<User> getmData() {
        if (mData == null) {
            // A fresh empty list that is not stored, so anything added to it never reaches the
            // adapter.
            return new ArrayList<User>();
        }
        return mData;
    }

    public MenberAdapter(Context context, List<User> data, boolean isMember, boolean isShowSP, List<User> userList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mData = data;

        mImageLoader = new ImageLoader();

        mIsMember = isMember;
        this.mIsShowHighLightSP = isShowSP;

        if (userList != null) {
            mUserList = userList;
        }
        Log.e("测试", mUserList.size() + "----");
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public HashMap<String, Bitmap> getImageBuffer() {
        return mImageLoader.getImageBuffer();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.menber_item, null);

            viewHolder = new ViewHolder();
            viewHolder.mHeaderView = (CircleImageView) convertView.findViewById(R.id.header);
            viewHolder.mNicknameTextView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mNameColors = viewHolder.mNicknameTextView.getTextColors();
            viewHolder.mSignTextView = (TextView) convertView.findViewById(R.id.sign);
            viewHolder.mSPView = convertView.findViewById(R.id.sp);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User user = mData.get(position);

        String name = user.nickName;
        if (mIsMember) {
            if (user.isManager == 1) {
                // Three spaces separate the nickname from the manager label.
                name = name + "   " + Strings.getString(R.string.group_manager);
            }
        }
        // A row shows the separator when it is a manager and the next row is not, or when its
        // identity is 0 and the next row's is not 0. Example: with managers at rows 0 and 1 and a
        // member at row 2, only row 1 shows it. The last row has no next user, so it never does.
        if (mIsShowHighLightSP) {

            if (position + 1 >= mData.size()) {
                viewHolder.mSPView.setVisibility(View.GONE);
            } else {
                User nextData = mData.get(position + 1);

                if (user.isManager == 1 && nextData.isManager != 1) {
                    viewHolder.mSPView.setVisibility(View.VISIBLE);
                } else if (user.identity == 0 && nextData.identity != 0) {
                    viewHolder.mSPView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mSPView.setVisibility(View.GONE);
                }

            }
        }
        viewHolder.mNicknameTextView.setText(name);
        LogUtil.e("======来自member :::"+user.isNearby);
        // The selected state follows user.isNearby on every bind.
        viewHolder.mNicknameTextView.setSelected(user.isNearby);
        // Linear scan of mUserList by uid; a match paints the name with R.color.orange, and the
        // loop does not stop at the first match.
        viewHolder.mNicknameTextView.setTextColor(viewHolder.mNameColors);
        for (int i = 0; i < mUserList.size(); i++) {
            if (mUserList.get(i).uid.equals(user.uid)) {
                viewHolder.mNicknameTextView.setTextColor(mContext.getResources().getColor(R.color.orange));
            }
        }
        // A null or empty sign clears the text, so a recycled row does not show another user's
        // signature.
        if (!TextUtils.isEmpty(user.sign)) {
            viewHolder.mSignTextView.setText(user.sign);
        } else {
            viewHolder.mSignTextView.setText("");
        }

        // Same avatar steps as the group lists: tag the view with the URL, show
        // chat_default_header while nothing is buffered, then call getBitmap.
        if (!TextUtils.isEmpty(user.mSmallHead)) {
            viewHolder.mHeaderView.setTag(user.mSmallHead);

            if (mImageLoader.getImageBuffer().get(user.mSmallHead) == null) {
                viewHolder.mHeaderView.setImageBitmap(null);
                viewHolder.mHeaderView.setImageResource(R.drawable.chat_default_header);
            }

            mImageLoader.getBitmap(mContext, viewHolder.mHeaderView, null, user.mSmallHead, 0, false, false);

        } else {
            viewHolder.mHeaderView.setTag("");
            viewHolder.mHeaderView.setImageResource(R.drawable.chat_default_header);
        }

        return convertView;
    }

    static final class ViewHolder {
        private CircleImageView mHeaderView;
        private TextView mNicknameTextView;
        private ColorStateList mNameColors;
        private TextView mSignTextView;
        private View mSPView;

        @Override
        public int hashCode() {
            return mHeaderView.hashCode() + mNicknameTextView.hashCode() + mSignTextView.hashCode();
        }
    }
}
