package com.talritro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;

/**
 * 
 * 关于
 * 
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	/** 版本 */
	private TextView mVersionText;
	
	/** 版权 */
	private TextView mCopyRightTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		initComponent();
	}
	
	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.about));
		findViewById(R.id.left_btn).setOnClickListener(this);
		
		mVersionText = (TextView)findViewById(R.id.version);
		mCopyRightTextView = (TextView)findViewById(R.id.copyright);
		
		// The version line is the app name, then " V", then whatever
		// FeatureFunction.getAppVersionName returns for this activity.
		mVersionText.setText(Strings.getString(R.string.app_name) + " V" +FeatureFunction.getAppVersionName(this));
		mCopyRightTextView.setText(Strings.getString(R.string.copyright));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn){
			finish();
		}	
	}

}
