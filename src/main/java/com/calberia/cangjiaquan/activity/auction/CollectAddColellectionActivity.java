/*
 * Shows a title bar and an add button: add opens ChooseCollectionActivity, and back closes this
 * screen. The "collection_id" extra is read into mCollectionId and only logged.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

/**
 * 收藏的新增按钮，选择相应是藏品
 * 
 */
public class CollectAddColellectionActivity extends BaseFragmengActivity
		implements View.OnClickListener {

	private static final String TAG = "CollectAddColellectionActivity";

	private ImageView mBackImg;
	private TextView mTitleTv;

	private Button mAddBtn;

	/**
	 * getStringExtra replaces this default with null when the intent has no such extra.
	 */
	private String mCollectionId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_add_collection);
		init();
	}

	/**
	 * Views are looked up before initEvents attaches listeners to them.
	 */
	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.my_collect);
		mAddBtn = (Button) findViewById(R.id.add_btn);
		initData();
		initEvents();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mCollectionId = intent.getStringExtra("collection_id");
			LogUtils.i(TAG, "mCollectionId->" + mCollectionId);
		}
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// Launched without extras, so the chooser reads null for its collect id and origin.
			CommonUtils.launchActivity(this, ChooseCollectionActivity.class);
			break;
		case R.id.left_img:
			this.finish();
			break;
		default:
			break;
		}
	}
}
