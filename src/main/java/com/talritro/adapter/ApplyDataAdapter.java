/*
 * Shows ApplyData entries as member rows with a header image, nickname, signature and a checkbox
 * the user can toggle. Each entry's isShow field holds the checkbox state. getView copies it into
 * the box and installs a listener that writes changes back, so a selection outlives row recycling
 * and can be read from the list later. Header images go through a per-adapter ImageLoader, whose
 * buffer getImageBuffer exposes. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.talritro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.ApplyData;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class ApplyDataAdapter extends BaseAdapter
{
    private Context mContext = null;
    private List<ApplyData> mData = null;
    private final LayoutInflater mInflater;
    private ImageLoader mImageLoader = null;

    public ApplyDataAdapter(final Context context, final List<ApplyData> data)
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
        // Ids are positions, so they do not follow an entry when the list changes.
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
            convertView = this.mInflater.inflate(R.layout.menber_item, null);
            holder = new ViewHolder();
            holder.mHeaderView = (CircleImageView)convertView.findViewById(R.id.header);
            holder.mNicknameTextView = (TextView)convertView.findViewById(R.id.name);
            holder.mSignTextView = (TextView)convertView.findViewById(R.id.sign);
            holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.checkperson);
            // Set only at inflation; no later bind changes visibility or clickability, so they
            // stay on for recycled rows.
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mCheckBox.setClickable(true);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Declared final so the anonymous listener below can capture this position's entry.
        final ApplyData applyData = this.mData.get(position);
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(applyData.isShow);
        // A new listener replaces the earlier one on each bind, so taps on a recycled checkbox
        // update the entry it currently shows.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                applyData.isShow = isChecked;
            }
        });
        // Entries with a null mUser only get their checkbox bound; the name, sign and header views
        // are not updated.
        if (applyData.mUser != null)
        {
            holder.mNicknameTextView.setText(applyData.mUser.nickName);
            // A null or empty signature falls back to the default_sign string.
            if (applyData.mUser.sign != null && !TextUtils.isEmpty(applyData.mUser.sign))
            {
                holder.mSignTextView.setText(applyData.mUser.sign);
            }
            else
            {
                holder.mSignTextView.setText(Strings.getString(R.string.default_sign));
            }

            if (applyData.mUser.mSmallHead != null && !TextUtils.isEmpty(applyData.mUser.mSmallHead))
            {
                holder.mHeaderView.setTag(applyData.mUser.mSmallHead);
                // With no buffered bitmap, the header is cleared to the default so a recycled row
                // does not keep another user's picture while loading.
                if (this.mImageLoader.getImageBuffer().get(applyData.mUser.mSmallHead) == null)
                {
                    holder.mHeaderView.setImageBitmap(null);
                    holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
                }
                // Requested for buffered and unbuffered heads alike, keyed by mSmallHead.
                this.mImageLoader.getBitmap(this.mContext, holder.mHeaderView, null, applyData.mUser.mSmallHead, 0, false, false);
            }
            else
            {
                holder.mHeaderView.setTag("");
                holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
            }
        }

        return convertView;
    }

    static final class ViewHolder
    {
        private CircleImageView mHeaderView;
        private TextView mNicknameTextView;
        private TextView mSignTextView;
        CheckBox mCheckBox;

        public int hashCode()
        {
            // Sums only the header, nickname and sign views; the checkbox is not included, and all
            // three must be non-null.
            return mHeaderView.hashCode() + mNicknameTextView.hashCode()
                    + mSignTextView.hashCode();
        }
    }
}
