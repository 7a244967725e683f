/*
 * Shows the add-friends screen by setting its title and the remark hint text. The only click
 * handled here is the title bar's left button, which finishes the activity.
 */
package com.talritro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talritro.global.Strings;

public class AddFriendsActivity extends BaseActivity{

	/** 备注提示 */
	private TextView mRemarkHintTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.add_friends_view);
		initComponent();
	}
	
	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.add_friends));
		mLeftBtn.setOnClickListener(this);
		
		mRemarkHintTextView = (TextView)findViewById(R.id.remarkHint);
		mRemarkHintTextView.setText(Strings.getString(R.string.remark));
	}
	
	@Override
	public void onClick(View v) {
		// The base class gets the click first, and the switch below only adds the left-button
		// case.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:{
			finish();
			break;
		}
		
		default:
			break;
		}
	}


	
}
