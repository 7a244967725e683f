/*
 * Lists Group names in canvass_group_item_view rows. The layout's checkbox is hidden once at
 * inflation, and this adapter never shows it again. Rows are recycled through a ViewHolder kept in
 * the view tag, and only the name text is rewritten on each bind. The group list is held by
 * reference, not copied.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.entity.Group;

import java.util.List;

public class CanvassGroupAdapter extends BaseAdapter
{
    private Context mContext = null;
    private List<Group> mData = null;
    private final LayoutInflater mInflater;

    public CanvassGroupAdapter(final Context context, final List<Group> data)
    {
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mData = data;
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
        // Ids are positions, so they do not follow a group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = this.mInflater.inflate(R.layout.canvass_group_item_view, null);
            holder = new ViewHolder();
            holder.mNameTextView = (TextView)convertView.findViewById(R.id.user_name);
            holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.checkperson);
            // Hidden only at inflation; getView never touches the checkbox afterwards, so recycled
            // rows keep it hidden.
            holder.mCheckBox.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        Group group = this.mData.get(position);
        // The only per-row update, so every other view keeps whatever state it had at inflation.
        holder.mNameTextView.setText(group.getGroupName());
        return convertView;
    }

    static final class ViewHolder
    {
        TextView mNameTextView;
        CheckBox mCheckBox;

        public int hashCode()
        {
            // Sums the name and checkbox hash codes; both views must be non-null.
            return mNameTextView.hashCode() + mCheckBox.hashCode();
        }
    }
}
