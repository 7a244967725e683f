/*
 * Shows ChildComment entries as comment_list_item rows with the author's header image, nickname,
 * formatted time and comment text. getView reuses recycled rows through a ViewHolder stored in the
 * view tag and rewrites all four views on every bind. Header images load through a per-adapter
 * ImageLoader, with chat_default_header shown while the image is missing or when there is none.
 * getImageBuffer exposes that loader's buffer.
 */
package com.talritro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.ChildComment;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{
    private Context mContext = null;
    private List<ChildComment> mData = null;
    private final LayoutInflater mInflater;
    private ImageLoader mImageLoader = null;

    public CommentAdapter(final Context context, final List<ChildComment> data)
    {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mData = data;
        this.mImageLoader = new ImageLoader();
    }

    @Override
    public int getCount()
    {
        return this.mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they do not follow a comment when the list changes.
        return position;
    }

    public HashMap<String, Bitmap> getImageBuffer()
    {
        return this.mImageLoader.getImageBuffer();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = this.mInflater.inflate(R.layout.comment_list_item, null);
            holder = new ViewHolder();
            holder.mHeader = (ImageView)convertView.findViewById(R.id.header);
            holder.mUserNameTextView = (TextView)convertView.findViewById(R.id.name);
            holder.mTimeTextView = (TextView)convertView.findViewById(R.id.time);
            holder.mContentTextView = (TextView)convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        ChildComment comment = this.mData.get(position);
        // comment.user must be non-null; both the nickname and the header image are read from it.
        holder.mUserNameTextView.setText(comment.user.nickName);
        // createtime is multiplied by 1000 to give milliseconds, and the long literal keeps the
        // product a long before getSecondTime formats it.
        holder.mTimeTextView.setText(FeatureFunction.getSecondTime(comment.createtime * 1000L));
        holder.mContentTextView.setText(comment.content);
        
        if (!TextUtils.isEmpty(comment.user.mSmallHead))
        {
            holder.mHeader.setTag(comment.user.mSmallHead);
            // With no buffered bitmap, the header is reset to the default so a recycled row does
            // not show the previous author's head while loading.
            if (this.mImageLoader.getImageBuffer().get(comment.user.mSmallHead) == null)
            {
                holder.mHeader.setImageBitmap(null);
                holder.mHeader.setImageResource(R.drawable.chat_default_header);
            }
            // Requested for buffered and unbuffered heads alike, keyed by the author's mSmallHead.
            this.mImageLoader.getBitmap(this.mContext, holder.mHeader, null, comment.user.mSmallHead, 0, false, false);
        }
        else
        {
            // An empty tag makes a load still pending for the previous author's head skip this
            // row.
            holder.mHeader.setTag("");
            holder.mHeader.setImageResource(R.drawable.chat_default_header);
        }
        
       return convertView; 
    }

    static final class ViewHolder
    {
        private ImageView mHeader;
        private TextView mUserNameTextView;
        private TextView mTimeTextView;
        private TextView mContentTextView;

        public int hashCode()
        {
            // Sums the hash codes of all four held views; each must be non-null.
            return mTimeTextView.hashCode() + mHeader.hashCode()
                    + mUserNameTextView.hashCode() + mContentTextView.hashCode();
        }
    }
}
