/*
 * Shows the screen for users the viewer follows, as a pull-to-refresh list. The adapter is built
 * from the context alone. No request is made here, so any rows come from
 * CollectionFocusedUserListAdapter itself. The only listener is on the back image, which calls
 * onBackPressed. initViews runs before initData because initData attaches the adapter to the list
 * found there.
 */
package com.calberia.cangjiaquan.activity.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.CollectionFocusedUserListAdapter;
import com.calberia.cangjiaquan.view.LoadingView;

/**
 * 收藏列表 关注用户列表
 */
public class CollectionFocusedUserListActivity extends BaseFragmengActivity implements
		View.OnClickListener {
	private ImageView backIv;
	private TextView titleTv;
	private LoadingView loadingView;
	private PullToRefreshListView ptrLv;
	private CollectionFocusedUserListAdapter mAdapter;
	
	/**
	 * Starts the screen with a bare intent; no extras are put on it.
	 */
	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, CollectionFocusedUserListActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_focused_user_list);
		initViews();
		initData();
		setListeners();
	}
	
	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.attentioned_user);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		ptrLv = (PullToRefreshListView) findViewById(R.id.collection_ptrlv);
	}

	private void initData() {
		mAdapter = new CollectionFocusedUserListAdapter(this);
		// Needs ptrLv from initViews, which is why onCreate calls initViews before initData.
		ptrLv.setAdapter(mAdapter);
	}
	
	private void setListeners() {
		backIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
