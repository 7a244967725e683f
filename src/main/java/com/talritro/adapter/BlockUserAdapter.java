/*
 * Lists users in block_fragment_item rows with a header image, nickname, signature, an optional
 * checkbox and a button. A single adapter-wide flag, set through setIsShowCheckBox, shows or hides
 * every row's checkbox, and each box mirrors the user's isCheck field, which this adapter only
 * reads. Button taps go to an ItemButtonClickListener registered via setItemBtnClickListener,
 * along with the row position; until one is registered, taps do nothing. Rows are recycled through
 * a ViewHolder kept in the view tag, and header images load through a per-adapter ImageLoader.
 */
package com.talritro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.User;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;

import java.util.HashMap;
import java.util.List;

public class BlockUserAdapter extends BaseAdapter
{
    private Context mContext = null;
    private List<User> mData = null;
    private final LayoutInflater mInflater;
    private ImageLoader mImageLoader = null;
    /**
     * Read on every bind, so a change only shows on rows bound after it.
     */
    private boolean mIsShowCheckBox = false;
    /**
     * Null until setItemBtnClickListener is called; clicks are ignored while it is null.
     */
    private ItemButtonClickListener mListener = null;

    public BlockUserAdapter(final Context context, final List<User> data)
    {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mData = data;
        this.mImageLoader = new ImageLoader();
    }
    
    public void setItemBtnClickListener(ItemButtonClickListener listener)
    {
        this.mListener = listener;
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
        return position;
    }

    public HashMap<String, Bitmap> getImageBuffer()
    {
        return this.mImageLoader.getImageBuffer();
    }
    
    /**
     * Applies to all rows alike; rows already on screen keep their old visibility until getView
     * binds them again.
     */
    public void setIsShowCheckBox(boolean isShow)
    {
        this.mIsShowCheckBox = isShow;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = this.mInflater.inflate(R.layout.block_fragment_item, null);
            holder = new ViewHolder();
            holder.mHeaderView = (ImageView)convertView.findViewById(R.id.header);
            holder.mUserNameTextView = (TextView)convertView.findViewById(R.id.title);
            holder.mDescTextView = (TextView)convertView.findViewById(R.id.sign);
            holder.mNumberTextView = (TextView)convertView.findViewById(R.id.number);
            holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.chooseCheckBox);
            holder.mDelButton = (Button)convertView.findViewById(R.id.delBtn);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // The number view is hidden on every bind, so it never appears in this list.
        holder.mNumberTextView.setVisibility(View.GONE);
        User user = this.mData.get(position);
        
        if (this.mIsShowCheckBox)
        {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mCheckBox.setVisibility(View.GONE);
        }
        // The checked state comes from the user; nothing here writes taps back into isCheck.
        holder.mCheckBox.setChecked(user.isCheck);
        
        // The button's label is reset to the cancel string on every bind.
        holder.mDelButton.setText(Strings.getString(R.string.cancel));
        holder.mUserNameTextView.setText(user.nickName);

        // A null or empty signature falls back to the default_sign string.
        if (!TextUtils.isEmpty(user.sign))
        {
            holder.mDescTextView.setText(user.sign);
        }
        else
        {
            holder.mDescTextView.setText(Strings.getString(R.string.default_sign));
        }

        if (!TextUtils.isEmpty(user.mSmallHead))
        {
            holder.mHeaderView.setTag(user.mSmallHead);
            // With no buffered bitmap, the header is reset to the default image so a recycled row
            // does not show the previous user's head while loading.
            if (this.mImageLoader.getImageBuffer().get(user.mSmallHead) == null)
            {
                holder.mHeaderView.setImageBitmap(null);
                holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
            }
            // Requested for buffered and unbuffered heads alike, keyed by mSmallHead.
            this.mImageLoader.getBitmap(this.mContext, holder.mHeaderView, null, user.mSmallHead, 0, false, false);
        }
        else
        {
            holder.mHeaderView.setTag("");
            holder.mHeaderView.setImageResource(R.drawable.chat_default_header);
        }
        
        Button delBtn = (Button)convertView.findViewById(R.id.delBtn);
        // Rebuilt on each bind so it captures this bind's position; a recycled row therefore
        // reports the position it currently shows.
        holder.mDelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mListener is read at click time, so a listener registered after binding still
                // receives clicks on existing rows.
                if (mListener != null)
                {
                    mListener.onItemBtnClick(v, position);
                }
            }
        });
        return convertView;
    }

    static final class ViewHolder
    {
        private ImageView mHeaderView;
        private TextView mUserNameTextView;
        private TextView mNumberTextView;
        private TextView mDescTextView;
        private CheckBox mCheckBox;
        private Button mDelButton;

        public int hashCode()
        {
            // Sums the header, name, number and sign views; the checkbox and button are left out,
            // and the listed views must be non-null.
            return mHeaderView.hashCode() + mUserNameTextView.hashCode() + mNumberTextView.hashCode()
                    + mDescTextView.hashCode();
        }
    }
}
