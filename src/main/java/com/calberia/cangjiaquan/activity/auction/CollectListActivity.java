/*
 * Lists the user's own collects and passes a pick back to its caller. onCreate builds the views,
 * binds mCollects to an AuctionPreviewAdapter and requests API_COLLECT_MINE. The response replaces
 * the list, and a failure turns the loading view into a retry button. Tapping a row opens
 * CollectCollectionListActivity with request code 1013. When that returns RESULT_OK, its data is
 * passed up unchanged as this activity's result and the activity finishes, so callers that use
 * startActivityForResult receive the final choice.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.AuctionPreviewAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.entity.CollectMinie;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.view.LoadingView;

import java.util.ArrayList;

public class CollectListActivity extends BaseFragmengActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RequestCompleteListener<BaseEntity> {

	private ImageView backIv;
	private TextView titleTv;

	private PullToRefreshListView collectPtrLv;
	private AuctionPreviewAdapter mAdapter;
	private ArrayList<Collect> mCollects;

	private LoadingView loadingView;

	/**
	 * Page sent with each API_COLLECT_MINE request; it starts at 1 and goes up by one after each
	 * response that parses as a CollectMinie.
	 */
	private int mColletMinePage = 1;


	public static void startActivityForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, CollectListActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collect_list);

		initViews();
		
		initData();

		setListeners();
		
		loadingView.loading();

		collectionMine();
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.my_collect_library);

		loadingView = (LoadingView) findViewById(R.id.loading_view);

		collectPtrLv = (PullToRefreshListView) findViewById(R.id.ptrlv);

	}

	private void initData() {
		mCollects = new ArrayList<Collect>();
		mAdapter = new AuctionPreviewAdapter(this, mCollects);
		collectPtrLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		backIv.setOnClickListener(this);

		collectPtrLv.setOnItemClickListener(this);

		loadingView.setOnFailedClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingView.loading();
				collectionMine();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before the lookup, so list position 1 maps to
		// adapter item 0. A null item or one whose id CommonUtils.isNull reports is ignored.
		Collect collect = mAdapter.getItem(position - 1);

		if (collect == null || CommonUtils.isNull(collect.getId())) {
			return;
		}
		CollectCollectionListActivity.startActivityForResult(this, 1013, collect.getId(), null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1013:
			if (resultCode == RESULT_OK) {
				// The data Intent from the child is forwarded unchanged, so the caller sees the
				// same result the child set.
				setResult(RESULT_OK, data);
				finish();
			}
			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		}
	}

	/**
	 * 我的收藏
	 */
	private void collectionMine() {
		AjaxParams params = ParamsUtils.getCollectMineParams(this,
				String.valueOf(mColletMinePage));
		RequestUtils mReqUtils = new RequestUtils(this, this,
				Api.API_COLLECT_MINE, params, RequestMethod.POST);
		mReqUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int requestCode) {
		if (result instanceof Response) {
			Response response = (Response) result;
			switch (requestCode) {
			case Api.API_COLLECT_MINE:
				handleCollectMine(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int requestCode) {
		switch (requestCode) {
		case Api.API_COLLECT_MINE:
			loadingView.loadFailed();
			break;
		}

	}

	private void handleCollectMine(Response response) {
		// The success state is set before the result is checked, so an unexpected result still
		// hides the loading view, just without updating the list.
		loadingView.loadSuccess();

		if (response != null
				&& response.getResult() instanceof CollectMinie) {
			CollectMinie collectMinie = (CollectMinie) response.getResult();
			if (collectMinie != null) {
				mColletMinePage++;
				// The list is cleared before adding, so each response replaces the previous items
				// rather than appending to them.
				mCollects.clear();
				mCollects.addAll(collectMinie.getCollects());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
