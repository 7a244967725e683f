/*
 * Binds Group items to group_item_cell rows through BaseQuickAdapter, which calls convert for each
 * row it binds. Glide loads the logo and uses group_default_header2 as both placeholder and error
 * image. The name color depends on is_university, and the description falls back to the no_vote
 * string. A remaining-time label, computed from endTime in seconds, appears only when endTime is
 * non-zero.
 */
package com.talritro.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talritro.R;
import com.talritro.entity.Group;
import com.talritro.global.Strings;

public class CellGroupAdapter extends BaseQuickAdapter<Group, BaseViewHolder> {

    public CellGroupAdapter() {
        super(R.layout.group_item_cell);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Group group) {
        ImageView headerView = holder.getView(R.id.header);
        TextView nameTextView = holder.getView(R.id.group_name);

        Glide.with(getContext()).load(group.getGroupLogoSmall()).placeholder(R.drawable.group_default_header2).error(R.drawable.group_default_header2).into(headerView);
        nameTextView.setText(group.getGroupName());

        // Only an is_university of exactly 1 gets the orange color; every other value gets the
        // gray.
        if (group.is_university == 1)
            nameTextView.setTextColor(Color.parseColor("#fa6702"));
        else
            nameTextView.setTextColor(Color.parseColor("#4B4B4B"));

        String desc = group.displayName;

        // Null is turned into an empty string, so null and empty descriptions both end up showing
        // no_vote.
        if (desc == null) desc = "";
        holder.setText(R.id.group_desc, desc.equals("") ? Strings.getString(R.string.no_vote) : desc);
        holder.setText(R.id.person_count, group.getGroupMenberCount() + Strings.getString(R.string.person));

        //剩余时间处理
        LinearLayout leftLayout = holder.getView(R.id.leftLayout);
        // Visibility is set in both branches, so a recycled row never keeps another group's time
        // label.
        if (group.endTime == 0) {
            leftLayout.setVisibility(View.GONE);
        } else {
            leftLayout.setVisibility(View.VISIBLE);
            holder.setText(R.id.left_time, getLeftTime(group.endTime));
        }
    }

    private String getLeftTime(long endTime) {
        // endTime is in seconds, so the current time is converted to seconds before subtracting.
        long l = endTime - (System.currentTimeMillis() / 1000);

        // Zero or negative time left returns the has_expired string.
        if (l <= 0) return Strings.getString(R.string.has_expired);

        // For l = 90061: day = 1, hour = 1501 hours... no, 90061 / 3600 = 25, and 25 % 24 = 1;
        // minute = 1501 % 60 = 1; second = 1.
        int day = (int) (l / (24 * 60 * 60));
        int hour = (int) (l / (60 * 60) % 24);
        int minute = (int) (l / 60 % 60);
        int second = (int) (l % 60);

        // Under one hour shows minutes and seconds, e.g. l = 125 gives 2 and 5; otherwise days and
        // hours are shown and minutes are dropped, so 90061 gives 1 and 1.
        if (day == 0 && hour == 0) {
            return minute + Strings.getString(R.string.minutes) + second + Strings.getString(R.string.second);
        } else {
            return day + Strings.getString(R.string.heaven) + hour + Strings.getString(R.string.hour);
        }
    }
}
