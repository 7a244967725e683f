/*
 * Users who share an interest label (MoreInterestLabelActivity): the rows of SearchUserAdapter.
 */
package com.talritro.adapter;

import android.content.Context;

import com.talritro.entity.User;

import java.util.List;

public class SearchUserNewAdapter extends SearchUserAdapter {

	public SearchUserNewAdapter(Context context, List<User> data) {
		super(context, data);
	}
}
