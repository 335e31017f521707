/*
 * Shows the selected photo paths full size in a swipeable pager, one BigPhotoFragment per path,
 * with an "n / total" title. The list and the starting index come from the intent; a missing or
 * empty list finishes the activity before any view is set up. The delete icon removes the current
 * path from the list. Leaving by back press, by the back icon or by deleting the last path returns
 * the remaining list with RESULT_OK under "selected_path_extra".
 */
package com.calberia.cangjiaquan.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 预览照片
 */
public class PreviewActivity extends BaseFragmengActivity implements
		View.OnClickListener {

	private static final String TAG = "PreviewActivity";
	private ViewPager mViewPager;
	private ArrayList<String> mSelectedList;
	private PhotoPagerAdapter mPagerAdapter;
	private ImageView mDelImg;
	private ImageView mBackImg;
	private TextView mTitleTv;
	private int mPosition = 0;
	private boolean mShowDelImg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview);
		initData();
		// initData may already have called finish for an empty list; returning here keeps init and
		// initDisplay from touching a null list.
		if (isFinishing()) return;
		init();
		initDisplay();
	}

	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mDelImg = (ImageView)findViewById(R.id.right_img);
		mDelImg.setImageResource(R.drawable.clear_cache);
		// Callers can pass show_del as false to preview without the delete icon.
		mDelImg.setVisibility(mShowDelImg ? View.VISIBLE : View.GONE);
		initEvents();
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mDelImg.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mSelectedList = (ArrayList<String>) intent
					.getSerializableExtra("selected_path_extra");
			mPosition = intent.getIntExtra("position_extra", 0);
			mShowDelImg = intent.getBooleanExtra("show_del", true);
			if (mSelectedList == null || mSelectedList.isEmpty())
				finish();
		}
	}

	private void initDisplay() {
		// Setting the adapter again and notifying it makes the pager rebuild its pages after the
		// list shrinks.
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.invalidate();
		mPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mPosition);
		int count = mSelectedList.size();
		// The title is 1-based: position_extra 2 with 5 paths shows "3 / 5".
		mTitleTv.setText(mPosition + 1 + " / " + count);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				int count = mSelectedList.size();
				mTitleTv.setText(mPosition + 1 + " / " + count);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every fragment gets the same list and its own index into it.
			BigPhotoFragment fragment = (BigPhotoFragment) Fragment
					.instantiate(PreviewActivity.this,
							BigPhotoFragment.class.getName());
			fragment.setPosition(position);
			fragment.setImages(mSelectedList);
			return fragment;
		}

		@Override
		public int getCount() {
			return mSelectedList == null ? 0 : mSelectedList.size();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {
		// Back skips the default behavior, so the remaining list is always returned as a result.
		setResultForAlbum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		case R.id.right_img:
			handleDeletePath();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理删除事件
	 */
	private void handleDeletePath() {
		// Example: with three paths and the third one shown, deleting it leaves two, and
		// refreshDisplay jumps to the first page, titled "1 / 2".
		String delPath = mSelectedList.get(mPosition);
		LogUtils.i(TAG, "要删除的path->" + delPath);
		removePath(delPath);
		if (mSelectedList == null || mSelectedList.isEmpty()) {
			setResultForAlbum();
		} else {
			refreshDisplay();
			testLog();
		}
	}
	
	/**
	 * Removes every copy of path. The pager adapter reads the same list, so getCount shrinks at
	 * once.
	 */
	private boolean removePath(String path) {
		if (mSelectedList.contains(path)) {
			Iterator<String> iterator = mSelectedList.iterator();
			while (iterator.hasNext()) {
				String currentPath = iterator.next();
				if (path.equals(currentPath))
					iterator.remove();
			}
			return true;
		}
		return false;
	}
	
	private void refreshDisplay() {
		mPosition = 0;
		initDisplay();
	}
	
	private void testLog() {
		LogUtils.i(TAG, "left size->" + mSelectedList.size());
		for (String path : mSelectedList) {
			LogUtils.i(TAG, "left path->" + path);
		}
	}

	private void setResultForAlbum() {
		Intent intent = new Intent();
		intent.putExtra("selected_path_extra", mSelectedList);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.push_top_out);
	}
}
