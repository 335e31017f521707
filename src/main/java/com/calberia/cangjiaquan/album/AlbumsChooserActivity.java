/*
 * Shows the photo albums (buckets) from AlbumHelper and returns the tapped one to the caller.
 * onCreate reads the current selection from the intent. A background thread then loads the bucket
 * list and signals mHandler, which sets the list adapter on the main thread. Tapping an album
 * finishes with RESULT_OK carrying its id, its name and the unchanged selection. The cancel text
 * finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.calberia.cangjiaquan.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.album.adapter.BucketListAdapter;
import com.calberia.cangjiaquan.album.utils.AlbumHelper;
import com.calberia.cangjiaquan.entity.BucketEntity;

import java.util.ArrayList;

public class AlbumsChooserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "AlbumsChooserActivity";
	
	private static final int ALBUM_LIST_COMPLETE = 1;
	
	private TextView mTitleTv;
	private TextView mCancelTv;
	private ListView mAlbumListView;
	private ArrayList<BucketEntity> mBucketList;
	/**
	 * Passed through untouched into the result. It is replaced by the intent extra, which leaves
	 * it null when the extra is absent.
	 */
	private ArrayList<String> mSelectedDataList = new ArrayList<String>();
	private BucketListAdapter mAdapter;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALBUM_LIST_COMPLETE:
				initDisplay();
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
		setContentView(R.layout.activity_albums_chooser);
		init();
		initEvents();
		loadAlbum();
	}
	
	private void init() {
		mTitleTv = (TextView)findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.choose_album);
		mCancelTv = (TextView)findViewById(R.id.right_tv);
		mAlbumListView = (ListView)findViewById(R.id.albums_listview);
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mSelectedDataList = (ArrayList<String>)intent.getSerializableExtra("selected_path_extra");
		}
	}
	
	private void initEvents() {
		mCancelTv.setOnClickListener(this);
		mAlbumListView.setOnItemClickListener(this);
	}
	
	private void loadAlbum() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBucketList = AlbumHelper.getBucketList(
						AlbumsChooserActivity.this,
						AlbumsChooserActivity.this.getContentResolver());
				// mBucketList is read only after this message is handled on the main thread.
				mHandler.sendEmptyMessage(ALBUM_LIST_COMPLETE);
			}
		}).start();
	}
	
	private void initDisplay() {
		mAdapter = new BucketListAdapter(this, mBucketList);
		mAlbumListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_tv:
			finish();
			// Called after finish so the closing uses the push_top_out exit animation with no
			// enter animation.
			overridePendingTransition(0, R.anim.push_top_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = parent.getAdapter();
		BucketEntity entity = (BucketEntity)adapter.getItem(position);
		if (entity != null) {
			launchAlbumActivity(entity);
		}
		
	}
	
	private void launchAlbumActivity(BucketEntity entity) {
		Intent intent = new Intent();
		// These keys are what the caller must read: bucket_Id_extra, selected_path_extra and
		// title_extra.
		intent.putExtra("bucket_Id_extra", entity.getBucketId());
		intent.putExtra("selected_path_extra", mSelectedDataList);
		intent.putExtra("title_extra", entity.getBucketName());
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.push_top_out);
	}
}
