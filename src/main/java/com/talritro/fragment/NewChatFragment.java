/*
 * setupViews is empty, so this fragment does no view setup of its own.
 */
package com.talritro.fragment;

import android.view.View;

public class NewChatFragment extends BaseFragment {
	@Override
	void setupViews(View view) {
	}
}
