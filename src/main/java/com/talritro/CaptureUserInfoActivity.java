/*
 * Shows a capture-user-info screen where the back button closes the screen and the join button
 * opens AddFriendsActivity.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talritro.global.Strings;

public class CaptureUserInfoActivity extends BaseActivity {
	private Button mJoinBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mContext = this;
		setContentView(R.layout.capture_userinfo_view);
		initComponent();
	}
	
	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.capture_user));
		mLeftBtn.setOnClickListener(this);
		mJoinBtn = (Button) findViewById(R.id.join_btn);
		mJoinBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// Starts AddFriendsActivity without extras and leaves this screen on the back stack.
		case R.id.join_btn:
			Intent intent = new Intent();
			intent.setClass(mContext, AddFriendsActivity.class);
			startActivity(intent);
			break;

		}
	}
}
