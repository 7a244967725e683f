/*
 * Binds a list of ChildBulletin announcements to reusable list rows for a BaseAdapter-backed list.
 * getView inflates a row only when none is recycled, keeps its child views in a ViewHolder stored
 * as the row's tag, and on every call rewrites the title, content, formatted creation time and
 * comment and share counts for the requested position. The row logo comes from the bulletin's
 * picture when it has a groupId and from its logo otherwise. Both are fetched through the
 * adapter's own ImageLoader, whose bitmap buffer callers can also read. The list is held by
 * reference, so changes callers make to it appear the next time rows are bound.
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
import com.talritro.entity.ChildBulletin;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class AnnoucementAdapter extends BaseAdapter
{
    private Context mContext = null;
    private List<ChildBulletin> mData = null;
    private final LayoutInflater mInflater;
    /**
     * One loader per adapter instance; its image buffer decides whether a row shows the
     * placeholder while its image is still missing.
     */
    private ImageLoader mImageLoader = null;

    public AnnoucementAdapter(final Context context, final List<ChildBulletin> data)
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
        // Ids are plain row positions, so they do not stay stable when items are inserted, removed
        // or reordered.
        return position;
    }

    /**
     * Returns the same buffer getView checks for already loaded bitmaps, keyed by the picture or
     * logo string.
     */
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
            // Inflated without a parent, so the inflater does not apply the row root's layout
            // parameters from the XML.
            convertView = this.mInflater.inflate(R.layout.annoucement_item, null);
            holder = new ViewHolder();
            holder.mAnnouceLogoImageView = (ImageView)convertView.findViewById(R.id.annouce_logo);
            holder.mAnnouceTitleTextView = (TextView)convertView.findViewById(R.id.annouce_name);
            holder.mAnnouceDescTextView = (TextView)convertView.findViewById(R.id.description);
            holder.mAnnouceTimeTextView = (TextView)convertView.findViewById(R.id.time);
            holder.mAnnouceCommentTextView = (TextView)convertView.findViewById(R.id.comment_count);
            holder.mAnnouceShareTextView = (TextView)convertView.findViewById(R.id.share_count);
            holder.mVedioIcon = (ImageView)convertView.findViewById(R.id.vedio_icon);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder)convertView.getTag();

        // Hidden on every bind, recycled rows included, so no row ever shows the video icon.
        holder.mVedioIcon.setVisibility(View.GONE);
        ChildBulletin childBulletin = this.mData.get(position);
        // trim() requires title to be non-null.
        holder.mAnnouceTitleTextView.setText(childBulletin.title.trim());
        holder.mAnnouceDescTextView.setText(childBulletin.content);
        // createtime is multiplied by 1000 to give milliseconds; the long literal makes the
        // product a long, so 1500000000 becomes 1500000000000 without int overflow.
        holder.mAnnouceTimeTextView.setText(FeatureFunction.getBirthday(childBulletin.createtime * 1000L));
        // Concatenating with an empty string turns the numeric counts into text.
        holder.mAnnouceCommentTextView.setText(childBulletin.comment + "");
        holder.mAnnouceShareTextView.setText(childBulletin.share + "");

        // A non-null, non-empty groupId selects picture as the image source; anything else falls
        // through to logo.
        if (childBulletin.groupId != null && !childBulletin.groupId.equals(""))
        {
            if (!TextUtils.isEmpty(childBulletin.picture))
            {
                // The tag records which image string this view was most recently asked to show.
                holder.mAnnouceLogoImageView.setTag(childBulletin.picture);
                // With no buffered bitmap yet, the old image is cleared and the placeholder set,
                // so a recycled row does not keep another bulletin's logo while loading.
                if (this.mImageLoader.getImageBuffer().get(childBulletin.picture) == null)
                {
                    holder.mAnnouceLogoImageView.setImageBitmap(null);
                    holder.mAnnouceLogoImageView.setImageResource(R.drawable.default_annoucement_logo);
                }
                // Called for both buffered and unbuffered images, not only on a miss.
                this.mImageLoader.getBitmap(this.mContext, holder.mAnnouceLogoImageView, null, childBulletin.picture, 0, false, false);
            } else {
                holder.mAnnouceLogoImageView.setTag("");
                holder.mAnnouceLogoImageView.setImageResource(R.drawable.default_annoucement_logo);
            }
        } else
        {
            if (!TextUtils.isEmpty(childBulletin.logo))
            {
                // Same placeholder and load sequence as the group branch, keyed by logo instead of
                // picture.
                holder.mAnnouceLogoImageView.setTag(childBulletin.logo);
                if (this.mImageLoader.getImageBuffer().get(childBulletin.logo) == null)
                {
                    holder.mAnnouceLogoImageView.setImageBitmap(null);
                    holder.mAnnouceLogoImageView.setImageResource(R.drawable.default_annoucement_logo);
                }
                this.mImageLoader.getBitmap(this.mContext, holder.mAnnouceLogoImageView, null, childBulletin.logo, 0, false, false);
            } else {
                holder.mAnnouceLogoImageView.setTag("");
                holder.mAnnouceLogoImageView.setImageResource(R.drawable.default_annoucement_logo);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    static final class ViewHolder
    {
        private ImageView mAnnouceLogoImageView;
        private ImageView mVedioIcon;
        private TextView mAnnouceTitleTextView;
        private TextView mAnnouceDescTextView;
        private TextView mAnnouceTimeTextView;
        private TextView mAnnouceCommentTextView;
        private TextView mAnnouceShareTextView;

        public int hashCode()
        {
            // Sums the hash codes of all held views; every one of them must be non-null.
            return mAnnouceLogoImageView.hashCode() + mAnnouceTitleTextView.hashCode()
                    + mAnnouceDescTextView.hashCode() + mAnnouceTimeTextView.hashCode()
                    + mAnnouceCommentTextView.hashCode() + mAnnouceShareTextView.hashCode()
                    + mVedioIcon.hashCode();
        }
    }
}
