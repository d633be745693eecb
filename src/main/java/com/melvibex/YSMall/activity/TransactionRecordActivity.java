/*
 * Shows the wallet's transaction record page in a WebView, syncing the session cookie for that URL
 * before loading it. A loading dialog opens before the load and closes when the page finishes.
 */
package com.melvibex.YSMall.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseWebActivity;

public class TransactionRecordActivity extends BaseWebActivity {
	
	WebView webView;
	private String url = "";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_record);
		initViews();
		initWebView();
	}

	/**
	 * 设置标题栏
	 */
	private void initViews() {
		initTitleBar("交易记录", "");
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebView() {
		// Closed by onPageFinished below.
		showLoadingDialog();
		webView = (WebView) findViewById(R.id.wv_webview_content);
		url = "https://shop.example/wallet.html#/";
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Mixed content can only be configured from API 21 upward; here plain HTTP resources are
		// blocked on secure pages.
		if(Build.VERSION.SDK_INT >= 21) {
			//设置 setMixedContentMode
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		settings.setUseWideViewPort(true);

		settings.setLoadWithOverviewMode(true);

		settings.setSupportZoom(true);

		settings.setBuiltInZoomControls(false);
		// Clearing the cache makes each visit fetch fresh records.
		webView.clearCache(true);
		//webview 同步cookie
		syncSessionCookie(url);
		//加载需要显示的网页
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning false keeps every link inside this WebView rather than passing it to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingDialog();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}
}
