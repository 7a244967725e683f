/*
 * Shows a web page whose address comes from the "url" intent extra, in a WebView with JavaScript
 * enabled and UTF-8 as the default text encoding. The "type" extra picks the title. A
 * WebViewClient shows a progress dialog when a page starts loading and hides it when the page
 * finishes. On a load error it posts 11113 to the inherited base handler.
 */
package com.talritro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talritro.global.Strings;

/**
 * 广告联盟详情
 */
public class AllianceWebActivity extends BaseActivity {

	/** H5页面 */
	private WebView mWebView;
	
	/** 页面地址 */
	private String mPageUrl;
	
	/** 网页类别，用于选择标题。0:广告联盟 1:xi_ads */
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.aliance_web);
		mPageUrl = getIntent().getStringExtra("url");
		mType = getIntent().getIntExtra("type", 0);
		initComponent();
	}
	
	@Override
	void initComponent() {
		// Type 0 picks aliance_title and 1 picks xi_ads. Any other value leaves the title empty,
		// and a missing extra counts as 0.
		setTitleContent(R.drawable.back_btn, 0, 
				mType == 0 ? Strings.getString(R.string.aliance_title) :
					mType == 1 ? Strings.getString(R.string.xi_ads) : "");
		mLeftBtn.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.web_viwe);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8"); 
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否支持js  
        // A null or empty address loads nothing, so the page stays blank and no dialog appears.
        if (null != mPageUrl && !mPageUrl.equals("")) {
        	mWebView.loadUrl(mPageUrl);//加载需要显示的网页  
		}
        mWebView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * H5动作的处理类
	 * 
	 * 
	 */
	private class MyWebViewClient extends WebViewClient { 
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default, so link navigation keeps the WebView's standard handling.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgressDialog();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Opens a dialog only when none is showing, so pages that start again through
			// redirects don't stack dialogs.
			if (null == mProgressDialog || !mProgressDialog.isShowing()) {
				showProgressDialog("数据加载中,请稍后...");
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mBaseHandler.sendEmptyMessage(11113);
		}
	}
}
