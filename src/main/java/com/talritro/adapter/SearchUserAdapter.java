/*
 * Lists users found by a search or a user list (fans, invited users, people to invite or to send
 * a group message to): the rows of BlockUserAdapter (head, name, sign and, when
 * setIsShowCheckBox(true), a tick mirroring the user's isCheck) without its cancel button. The
 * screens toggle isCheck on a row tap and notify the adapter.
 */
package com.talritro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talritro.R;
import com.talritro.entity.User;

import java.util.List;

public class SearchUserAdapter extends BlockUserAdapter {

	public SearchUserAdapter(Context context, List<User> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.delBtn).setVisibility(View.GONE);
		return view;
	}
}
