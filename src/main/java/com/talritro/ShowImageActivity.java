/*
 * Shows one picture enlarged on a black screen: the "imageurl" extra, a web address or a file
 * path. A tap anywhere closes it.
 */
package com.talritro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talritro.global.ImageLoaderHelper;

public class ShowImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_layout);
		initComponent();
	}

	@Override
	void initComponent() {
		ImageView imageView = (ImageView) findViewById(R.id.show_image);
		String url = getIntent().getStringExtra("imageurl");
		if (!TextUtils.isEmpty(url)) {
			ImageLoaderHelper.getInstance(mContext).loadImage(url, imageView);
		}
		findViewById(R.id.show_image_root).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
