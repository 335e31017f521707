/*
 * Callers open a URL inside the app through the static startActivity, which puts the title and URL
 * into the intent. onCreate reads both back to fill the title bar and load the page, and the title
 * bar's back icon behaves like the system back key.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

/**
 * Shows one web page under a title bar.
 */
public class CommonWebActivity extends BaseFragmengActivity implements View.OnClickListener {

	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_URL = "extra_url";

	private WebView mWebView;

	public static void startActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra(EXTRA_TITLE));
		findViewById(R.id.left_img).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.web_view);
		// A plain WebViewClient keeps links the page follows inside this WebView rather than
		// handing them to an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			// onBackPressed closes the screen; it does not step back through the WebView's own
			// page history.
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
