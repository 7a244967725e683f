/*
 * Shows the vote rules page from the server inside a WebView built in code and added to the root
 * layout. A progress dialog covers the load, shown when a page starts unless one is already
 * visible and hidden when it finishes or fails. Any SSL error cancels the load, and onDestroy
 * detaches and destroys the WebView.
 */
package com.talritro;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.talritro.global.Strings;
import com.talritro.net.UniversityInfo;

public class VoteRuleActivity extends BaseActivity {

	/**
	 * Built once from UniversityInfo.SERVER, so the page follows whatever server that constant
	 * names.
	 */
	private static final String VOTE_RULE_URL = UniversityInfo.SERVER
			+ "/group/wap/rule";
	private LinearLayout mRootLayout;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_rule_layout);
		initComponent();
	}

	@Override
	public void initComponent() {
		setTitleContent(R.drawable.back_btn, 0,
				Strings.getString(R.string.vote_rule));
		findViewById(R.id.left).setOnClickListener(this);

		mRootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		// Created in code rather than the layout so onDestroy can remove it from mRootLayout
		// before destroying it.
		mWebView = new WebView(mContext);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRootLayout.addView(mWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.loadUrl(VOTE_RULE_URL);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideProgressDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Avoids opening a second dialog when a redirect or a later page starts while the
				// first is still shown.
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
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
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the page instead of going on past the certificate problem; no
				// dialog is hidden on this path.
				handler.cancel();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is hidden and detached from its parent first, then its history and cache are
		// cleared before destroy frees it.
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
		super.onClick(v);
		if (v.getId() == R.id.left) {
			finish();
		}
	}

}
