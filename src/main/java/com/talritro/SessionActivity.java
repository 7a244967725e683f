/*
 * The conversation list as a screen of its own (MeFragment's messages entry): a title bar with a
 * back button over SessionFragment, which the layout holds.
 */
package com.talritro;

import android.os.Bundle;
import android.view.View;

import com.talritro.global.Strings;

public class SessionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_activity_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.message));
		mLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
