/*
 * Opens the resume address passed as extra_data in a WebView. The title bar's left button closes
 * the screen, and anything the page offers as a download goes to CheckResumeDownloadListener.
 */
package com.quabenor.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quabenor.android.R;
import com.quabenor.android.activity.base.BaseActivity;

/**
 * 查看附件简历：网页打开extra_data的地址，附件由下载管理器保存
 */
public class CheckResumeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_resume);
		((TextView) findViewById(R.id.tvTitle)).setText("查看简历");
		findViewById(R.id.tvLeft).setOnClickListener(new CloseOnClickListener(this));
		WebView webView = (WebView) findViewById(R.id.webview);
		// 页面内的链接留在本页打开，下载时带上本页的cookie
		webView.setWebViewClient(new WebViewClient());
		// Content the WebView reports as a download reaches this listener instead of being loaded
		// as a page.
		webView.setDownloadListener(new CheckResumeDownloadListener(this));
		webView.loadUrl(getIntent().getStringExtra("extra_data"));
	}
}
