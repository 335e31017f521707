/*
 * Shows the auction rules page in a WebView loaded from an address fixed in code. It reuses the
 * help screen layout with the rules title, and tapping the back image runs the normal back action.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

public class RuleActivity extends BaseFragmengActivity implements View.OnClickListener {
	private static final String TAG = "RuleActivity";
	/**
	 * The only content view; the page is loaded once in initData.
	 */
	private WebView mWebView;
	private TextView titleTv;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, RuleActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		// The back image is looked up here and again in setListeners instead of being kept in a
		// field.
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.rule);

		mWebView = (WebView) findViewById(R.id.web_view);
	}

	private void initData() {
		// The page loads each time the activity is created. No WebViewClient or settings are
		// applied here, so the WebView's defaults govern how it loads and handles links.
		mWebView.loadUrl("http://app.rules-host.example/h/1441597414184.html");
	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			// onBackPressed gives the same result as the system back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
