/*
 * Shows a three-image swipe guide in a ViewPager and reveals a go button only on the last page.
 * Pressing the button saves the app's current version code in the session. It opens MainActivity
 * only when the screen was started with the from-splash extra set to true, and it finishes the
 * guide in either case. initData runs first because setViews attaches the adapter it builds.
 */
package com.calberia.cangjiaquan.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.GuideAdapter;
import com.calberia.cangjiaquan.utils.CommonUtils;

/**
 * 引导页
 */
public class GuideActivity extends BaseFragmengActivity
		implements
			View.OnClickListener {
	private ViewPager pager;
	/**
	 * Pages in display order; the array length also fixes the index of the page that shows the
	 * button.
	 */
	private int[] IMGS = {R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3};
	private Button goBtn;
	private static final String EXTRA_IS_FROM_SPLASH = "extra_is_from_splash";
	private GuideAdapter mAdapter;
	// 判断是否从splash进入
	private boolean mIsFromSplash = false;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, GuideActivity.class);
		context.startActivity(intent);
	}

	/**
	 * isFromSplash decides whether pressing the button continues to MainActivity or only closes
	 * the guide.
	 */
	public static void startActivity(Context context, boolean isFromSplash) {
		Intent intent = new Intent(context, GuideActivity.class);
		intent.putExtra(EXTRA_IS_FROM_SPLASH, isFromSplash);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initData();
		getViews();
		setViews();
		setListeners();
	}

	public void getViews() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		goBtn = (Button) findViewById(R.id.go_btn);
	}

	public void setViews() {
		pager.setAdapter(mAdapter);
	}

	public void setListeners() {
		goBtn.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// 最后一页显示进入按钮
				if (position == IMGS.length - 1) {
					goBtn.setVisibility(View.VISIBLE);
				} else {
					goBtn.setVisibility(View.INVISIBLE);
				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case ViewPager.SCROLL_STATE_IDLE :

						break;
					case ViewPager.SCROLL_STATE_DRAGGING :

						break;
					case ViewPager.SCROLL_STATE_SETTLING :

						break;
				}
			}
		});
	}

	public void initData() {
		mAdapter = new GuideAdapter(getSupportFragmentManager(), IMGS);
		// Defaults to false, so a guide opened through the one-argument startActivity only
		// finishes when the button is pressed.
		mIsFromSplash = getIntent()
				.getBooleanExtra(EXTRA_IS_FROM_SPLASH, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_btn :
				// 存储当前的版本号
				mSession.setLastVersionCode(CommonUtils.getVersionCode(this));
				if (mIsFromSplash) {
					MainActivity.startActivity(this);
				}
				finish();
				break;
		}
	}

}
