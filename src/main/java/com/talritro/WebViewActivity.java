/*
 * Shows a web page in a WebView that the activity builds in code and adds to the root layout. The
 * intent supplies type, url and title, and type 1 replaces both the title and the address with the
 * service-protocol page. A WebViewClient shows a progress dialog while a page loads and hides it
 * when loading ends or fails. When the activity is destroyed, the view is detached and destroyed.
 */
package com.talritro;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talritro.global.Strings;
import com.talritro.net.UniversityInfo;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The server address plus the protocol path, loaded instead of the intent's url when type is
	 * 1.
	 */
	public static final String LOGIN_SERVICE_PROTOCAL = UniversityInfo.SERVER+"/group/wap/regist";
    public static final String APPLICATION_WEBSITE = "http://www.baidu.com";
    
	private WebView mWebView;
	/**
	 * Defaults to 0 when the intent has no type extra, which keeps the intent's own url and title.
	 */
	private int mType = 0;
	private String mUrl;
	private String mTitle;
	private LinearLayout mRootLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.group_application_web);
		initComponent();
	}
	
	@Override
	public void initComponent() {
		mType = getIntent().getIntExtra("type", 0);
		
		mUrl = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		
		String title = mTitle;
		// type 为 1 时显示服务协议
		if (mType == 1) {
			title = Strings.getString(R.string.service_protocal);
		}
		setTitleContent(R.drawable.back_btn, 0, title);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		mRootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		// Created in code rather than from the layout, so onDestroy can remove it from rootlayout
		// and destroy it; it fills its parent.
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mRootLayout.addView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.getSettings().setUseWideViewPort(true);
		String url = mUrl;
		// Any type other than 1 loads the url extra unchanged.
		if (mType == 1) {
			url = LOGIN_SERVICE_PROTOCAL;
			
		} 
		mWebView.loadUrl(url);
		
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideProgressDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Opens a dialog only when none exists or it is hidden, so a page that fires
				// onPageStarted more than once does not stack dialogs.
				if (mProgressDialog == null  || !mProgressDialog.isShowing()) {
					showProgressDialog(Strings.getString(R.string.refreshloading));
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				baseHideProgressDialog();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {  
	            handler.cancel() ;  // 证书无效时拒绝加载
	        } 
			
	        
		});
	    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is hidden and removed from its parent before history and cache are cleared and
		// destroy is called, so it is no longer attached to the window when it is torn down.
		mWebView.setVisibility(View.GONE);
		mRootLayout.removeView(mWebView);
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.destroyDrawingCache();
		mWebView.destroy();
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button at btnLeft is registered with this listener.
		if (v.getId() == R.id.btnLeft) {
			finish();
		}
	}
}
