/*
 * Screen for the user's auctions: it sets the title, places a header layout above a
 * pull-to-refresh list, and lets the back image leave the page through the normal back action.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

public class MyAuctionActivity extends BaseFragmengActivity implements View.OnClickListener {
	private ImageView backIv;
	private TextView titleBarTv;
	private PullToRefreshListView ptrLv;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MyAuctionActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_auction);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		// The back image's visibility is not changed here, so it shows only if the layout makes it
		// visible.
		backIv = (ImageView) findViewById(R.id.left_img);
		titleBarTv = (TextView) findViewById(R.id.title_tv);
		titleBarTv.setText(R.string.my_auction);

		// Inflated with a null parent, so layout params on the header's root element are not
		// applied. The header is added before any adapter is set on the list.
		View headerView = LayoutInflater.from(this).inflate(R.layout.layout_my_auction_header, null);
		ptrLv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		ptrLv.getRefreshableView().addHeaderView(headerView);
	}

	private void initData() {

	}

	private void setListeners() {
		backIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			// onBackPressed runs the standard back handling rather than calling finish directly.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
