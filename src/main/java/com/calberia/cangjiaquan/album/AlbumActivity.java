/*
 * Lets the user pick up to 20 photo paths from a grid and hands them back to the calling activity.
 * On creation it starts two background loads: one for photo paths with a null bucket id, and one
 * for the album bucket list. Each load posts a message to mHandler, which builds the grid or the
 * album list on the main thread. Choosing an album in the bottom popup reloads the grid for that
 * bucket id. mSelectedDataList holds the selection: grid checks edit it, PreviewActivity may
 * replace it on return, and the OK button returns it under "selected_path_extra" with RESULT_OK.
 */
package com.calberia.cangjiaquan.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.album.adapter.AlbumGridViewAdapter;
import com.calberia.cangjiaquan.album.adapter.BucketListAdapter;
import com.calberia.cangjiaquan.album.utils.AlbumHelper;
import com.calberia.cangjiaquan.entity.BucketEntity;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 照片专辑
 */
public class AlbumActivity extends Activity implements
		View.OnClickListener, AlbumGridViewAdapter.OnItemClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "AlbumActivity";

	private static final int CAPTURE_PHOTO_COMPLETE = 1;
	
	private static final int ALBUM_LIST_COMPLETE = 2;

	private TextView mTitleTv;

	ImageView mBackImg;
	private TextView mOkTv;

	private GridView mPhotoGrid;
	/**
	 * Selected photo paths, shared with the grid adapter and returned to the caller. It is seeded
	 * from the intent only when from_publish is true, and the intent or the preview result may set
	 * it to null, which initDisplay and initOkPreviewBtnDisplay guard against.
	 */
	private ArrayList<String> mSelectedDataList = new ArrayList<String>();

	private ArrayList<String> mDataList;

	private AlbumGridViewAdapter mAdapter;

	private TextView mPreviewTv;

	private TextView mChooseAlbumTv;

	private String mTitle;

	private boolean mIsFromPublish = false;

	/**
	 * Written by the loadAlbum thread and read on the main thread only after ALBUM_LIST_COMPLETE
	 * is handled.
	 */
	private ArrayList<BucketEntity> mBucketList;

	private RelativeLayout mBottomBar;
	
	private PopupWindow mPopupWindow;
	
	private View mAlbumChooseView;
	
	private ListView mAlbumListView;
	
	private RelativeLayout mAlbumEmptyLayout;
	
	private BucketListAdapter mBucketListAdapter;

	/**
	 * Counter stamped on each photo load; handleMessage drops any result whose arg1 no longer
	 * matches. Example: picking album A (id 2) and then album B (id 3) quickly; if A's list
	 * arrives last, 2 != 3, so it is ignored and the grid keeps B.
	 */
	private int mPhotoLoadId = 0;
	
	/**
	 * Created on the main thread, so handleMessage runs there; the loader threads only store or
	 * pass results in a message, and all view work happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CAPTURE_PHOTO_COMPLETE:
				if (msg.arg1 != mPhotoLoadId)
					break;
				mDataList = (ArrayList<String>) msg.obj;
				initDisplay();
				break;
			case ALBUM_LIST_COMPLETE:
				initAlbumListDisplay();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		init();
		initEvents();
		// The first load passes a null bucket id; choosing an album later reloads with that
		// album's id.
		loadPhotos(null);
		loadAlbum();
	}

	private void init() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.picture);
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mOkTv = (TextView) findViewById(R.id.right_tv);
		mOkTv.setVisibility(View.VISIBLE);
		
		mPhotoGrid = (GridView) findViewById(R.id.photo_grid);
		mPreviewTv = (TextView) findViewById(R.id.preview_tv);
		mChooseAlbumTv = (TextView) findViewById(R.id.choose_album_tv);
		mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		mTitle = getString(R.string.picture);
		initAlbumChooserView();
		initData();
	}
	
	private void initAlbumChooserView() {
		mAlbumChooseView = LayoutInflater
				.from(this).inflate(R.layout.album_chooser_pop, null);
		mAlbumListView = (ListView)mAlbumChooseView.findViewById(R.id.albums_listview);
		mAlbumEmptyLayout = (RelativeLayout)mAlbumChooseView.findViewById(R.id.album_empty_layout);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The incoming selection is read only when the caller sets from_publish; otherwise the
			// selection starts empty.
			mIsFromPublish = intent.getBooleanExtra("from_publish", false);
			if (mIsFromPublish) {
				mSelectedDataList = (ArrayList<String>) intent
						.getSerializableExtra("selected_path_extra");
			}
		}
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mOkTv.setOnClickListener(this);
		mPreviewTv.setOnClickListener(this);
		mOkTv.setOnClickListener(this);
		mChooseAlbumTv.setOnClickListener(this);
		
		//当滑动的时候停止加载图片
		mPhotoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ImageLoader is one shared instance, so loading pauses for the whole app while
				// the grid scrolls and resumes once it is idle.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ImageLoader.getInstance().resume();
				} else {
					ImageLoader.getInstance().pause();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 根据相册id加载照片
	 * 
	 * @param bucketId
	 */
	private void loadPhotos(final String bucketId) {
		// Each call starts a new thread. Unless a newer call has started, the result replaces
		// mDataList and the grid is rebuilt when CAPTURE_PHOTO_COMPLETE arrives.
		final int loadId = ++mPhotoLoadId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> list = AlbumHelper.getPhotoPath(
						AlbumActivity.this.getContentResolver(), bucketId);
				mHandler.obtainMessage(CAPTURE_PHOTO_COMPLETE, loadId, 0, list).sendToTarget();
			}
		}).start();
	}

	private void loadAlbum() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBucketList = AlbumHelper.getBucketList(AlbumActivity.this,
						AlbumActivity.this.getContentResolver());
				mHandler.sendEmptyMessage(ALBUM_LIST_COMPLETE);
			}
		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resuming here keeps a stop in the middle of a scroll from leaving the shared loader
		// paused for other screens.
		ImageLoader.getInstance().resume();
	}

	/**
	 * 初始化相册里的图片的显示，并标出已选中的图片
	 */
	private void initDisplay() {
		// The intent or the preview result can leave the list null; a fresh list keeps the adapter
		// and the click handlers from dereferencing null.
		if (mSelectedDataList == null)
			mSelectedDataList = new ArrayList<String>();
		// A new adapter is built on each call, so a reloaded album or a selection changed in
		// preview replaces the whole grid state.
		mAdapter = new AlbumGridViewAdapter(this, mDataList, mSelectedDataList);
		mPhotoGrid.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
		initOkPreviewBtnDisplay();
	}
	
	private void initAlbumListDisplay() {
		// With no buckets the popup shows its empty layout, and no adapter or click listener is
		// attached.
		if (mBucketList == null || mBucketList.isEmpty()) {
			mAlbumEmptyLayout.setVisibility(View.VISIBLE);
			return;
		}
		mBucketListAdapter = new BucketListAdapter(this, mBucketList);
		mAlbumListView.setAdapter(mBucketListAdapter);
		mAlbumListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_album_tv:// 选择专辑
			showChooseAlbum();
			break;
		case R.id.preview_tv:// 预览
			launchPreviewActivity();
			break;
		case R.id.left_img:// 返回
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.right_tv:
            handleOkBtn();
			break;
		default:
			break;
		}
	}

	private void handleOkBtn() {
		Intent intent = new Intent();
		intent.putExtra("selected_path_extra", mSelectedDataList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	// 勾选
	@Override
	public void onItemClick(CheckBox toggleButton, int position, String path,
			boolean isChecked) {
		// At 20 selections no new path may be added. The checkbox is forced off; if the tapped
		// path was already selected it is removed, so deselection still works at the limit, and
		// otherwise a toast explains the limit. Example: with 20 selected, tapping a new photo
		// leaves 20 and shows the toast, while tapping a selected one drops the count to 19.
		if (mSelectedDataList.size() >= 20) {
			toggleButton.setChecked(false);
			if (!removePath(path)) {
				ToastUtils.displayCenterToast(this,
						R.string.album_choose_file_nums_tip);
			}
		} else {
			if (isChecked) {
				// The contains check keeps a path from being added twice if the checkbox reports
				// checked again.
				if (!mSelectedDataList.contains(path)) {
					mSelectedDataList.add(path);
					initOkPreviewBtnDisplay();
				}
			} else
				removePath(path);
		}
	}

	/**
	 * Removes every copy of path and refreshes the button labels. Returns false and changes
	 * nothing when path is not selected.
	 */
	private boolean removePath(String path) {
		if (mSelectedDataList.contains(path)) {
			Iterator<String> iterator = mSelectedDataList.iterator();
			while (iterator.hasNext()) {
				String currentPath = iterator.next();
				if (path.equals(currentPath))
					iterator.remove();
			}
			initOkPreviewBtnDisplay();
			return true;
		}
		return false;
	}

	/**
	 * 根据当前选中的个数，初始化确定和预览按钮的显示
	 */
	private void initOkPreviewBtnDisplay() {
		if (mSelectedDataList == null)
			return;
		// Example: 3 selected enables both buttons and passes "3" into the preview and ok strings;
		// 0 disables both and restores the plain labels and the other text color.
		int nums = mSelectedDataList.isEmpty() ? 0 : mSelectedDataList.size();
		if (nums > 0) {
			mPreviewTv.setEnabled(true);
			mPreviewTv.setText(getString(R.string.preview_s, nums + ""));
			mOkTv.setEnabled(true);
			mOkTv.setTextColor(Color.parseColor("#e85357"));
			mOkTv.setText(getString(R.string.ok_with_num, nums + ""));
		} else {
			mPreviewTv.setEnabled(false);
			mPreviewTv.setText(getString(R.string.preview));
			mOkTv.setEnabled(false);
			mOkTv.setTextColor(Color.parseColor("#828282"));
			mOkTv.setText(getString(R.string.compete));
		}
	}

	/**
	 * 跳转到预览界面
	 */
	private void launchPreviewActivity() {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("selected_path_extra", mSelectedDataList);
		// Request code 1001 routes the preview's result to handlePreviewBack through
		// onActivityResult.
		startActivityForResult(intent, 1001);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
    private void showChooseAlbum() {
    	// The popup is built once and reused. A background drawable together with focusable and
    	// outside-touchable lets a touch outside it, or back, dismiss it.
    	if (mPopupWindow == null) {
    		 mPopupWindow = new PopupWindow(mAlbumChooseView, ViewGroup.LayoutParams.FILL_PARENT, CommonUtils.dp2px(this, 280));
		     mPopupWindow.setAnimationStyle(R.style.bottom_up_down_style);
		     
		     ColorDrawable cd = new ColorDrawable(0);
		     mPopupWindow.setBackgroundDrawable(cd);
		     mPopupWindow.setFocusable(true);
		     mPopupWindow.setOutsideTouchable(true);
    	}
	     // Anchored to the bottom of the window and raised 50dp from the bottom edge.
	     mPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM, 0, CommonUtils.dp2px(this, 50));
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BucketEntity entity = (BucketEntity)parent.getAdapter().getItem(position);
		if (entity != null) {
			String bucketId = entity.getBucketId();
			String bucketName = entity.getBucketName();
			LogUtils.i(TAG, "选择的相册->" + bucketName + "," + bucketId);
			if (!CommonUtils.isNull(bucketName))
				mTitleTv.setText(bucketName);
			loadPhotos(bucketId);
			// mPopupWindow exists here because the album list can only be reached inside the
			// popup.
			mPopupWindow.dismiss();
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:// 来自于预览界面的返回
			handlePreviewBack(resultCode, data);
			break;
		default:
			break;
		}
	}

	private void handlePreviewBack(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {// 从预览界面返回
			if (data == null)
				return;
			// The preview may have deleted paths, so its list replaces the selection and the grid
			// is rebuilt to redraw the checks. A canceled or data-less return keeps the current
			// selection.
			mSelectedDataList = (ArrayList<String>) data
					.getSerializableExtra("selected_path_extra");
			initDisplay();
		}
	}
}
