/*
 * Shows a list of collections handed in by the caller so their auction prices can be edited, then
 * submits every price for one collect in a single POST. The caller starts it for a result with a
 * request code, a source tag, the collect id and the list. The list is given to EditAuctionAdapter
 * for display and is read again item by item when submit is tapped. On status "1" the list is put
 * back into the launching intent and returned with RESULT_OK; any other status only shows a toast
 * and keeps the screen open.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.EditAuctionAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;

public class EditAuctionPriceActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity> {

	/** 征集 */
	private static final String EXTRA_COLLECT_ID = "extra_collect_id";
	/** 拍品对象 */
	public static final String EXTRA_COLLECTIONS = "extra_collections";
	private static final String EXTRA_FROM = "extra_from";

	private ImageView backIv;
	private TextView titleBarTv;
	private TextView submitTv;
	private PullToRefreshListView ptrLv;

	private EditAuctionAdapter mAdapter;

	private String mCollectId;

	/** 拍品对象集合 */
	private ArrayList<Collection> mCollections;

	/** 来自哪个页面 */
	private String mFrom;

	/**
	 * which is the request code the caller later sees in onActivityResult. The list travels as a
	 * Serializable extra, so every Collection in it must be serializable.
	 */
	public static void startActivityForResult(Activity activity, int which, String from, String collectId,
			ArrayList<Collection> collections) {
		Intent intent = new Intent(activity, EditAuctionPriceActivity.class);
		intent.putExtra(EXTRA_COLLECT_ID, collectId);
		intent.putExtra(EXTRA_COLLECTIONS, collections);
		intent.putExtra(EXTRA_FROM, from);
		activity.startActivityForResult(intent, which);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_auction_price);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		titleBarTv = (TextView) findViewById(R.id.title_tv);
		submitTv = (TextView) findViewById(R.id.submit_tv);

		backIv.setVisibility(View.VISIBLE);
		titleBarTv.setText(R.string.edit_auction_price);

		ptrLv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		// Refresh is disabled and loading is marked complete at once, so the list only shows the
		// items it was given.
		ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
		ptrLv.onLoadComplete(false);
	}

	private void initData() {
		// A missing extra becomes an empty list, so the adapter never gets null and submit simply
		// returns.
		mCollections = (ArrayList<Collection>) getIntent().getSerializableExtra(EXTRA_COLLECTIONS);
		if (mCollections == null) {
			mCollections = new ArrayList<Collection>();
		}
		mCollectId = getIntent().getStringExtra(EXTRA_COLLECT_ID);
		mFrom = getIntent().getStringExtra(EXTRA_FROM);
		mAdapter = new EditAuctionAdapter(this, mCollections);
		ptrLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		submitTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_tv:
			collectCollection();
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑该征集下拍品
	 */
	private void collectCollection() {
		// Builds two comma-separated strings in list order, ids and prices, so the n-th price
		// belongs to the n-th id. An item's start price is used unless isNull reports it empty, in
		// which case its price is used. For example, (id 7, start 100) and (id 9, no start, price
		// 80) give "7,9" and "100,80".
		StringBuilder sbCollectId = new StringBuilder();
		StringBuilder sbPrice = new StringBuilder();
		// An empty list sends nothing and shows nothing.
		if (mCollections == null || mCollections.isEmpty()) {
			return;
		}
		for (Collection collection : mCollections) {
			sbCollectId.append(collection.getId()).append(",");
			if (!CommonUtils.isNull(collection.getStart_price())) {
				sbPrice.append(collection.getStart_price());
			} else {
				sbPrice.append(collection.getPrice());
			}
			sbPrice.append(",");
		}
		// The loop ran at least once, so each builder ends with exactly one trailing comma to
		// drop.
		sbCollectId.deleteCharAt(sbCollectId.length() - 1);
		sbPrice.deleteCharAt(sbPrice.length() - 1);
		AjaxParams params = ParamsUtils.getCollectCollectionParams(this, mCollectId, sbCollectId.toString(),
				sbPrice.toString());
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_COLLECT_COLLECTION, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// instanceof is false for null, so a null reply is ignored here.
		if (entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_COLLECT_COLLECTION:
				handleCollectCollection(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// Only failures of the price submit show a toast.
		switch (whichRequest) {
		case Api.API_COLLECT_COLLECTION:
			ToastUtils.displayToast(this, "" + strMsg);
			break;
		}
	}

	/**
	 * 编辑该征集下拍品返回
	 * 
	 * @param response
	 */
	private void handleCollectCollection(Response response) {
		if ("1".equals(response.getStatus())) {
			ToastUtils.displayToast(this, response.getMessage());
			// The result reuses the launching intent, so its original extras go back too, with the
			// edited list under EXTRA_COLLECTIONS.
			Intent intent = getIntent();
			intent.putExtra(EXTRA_COLLECTIONS, mCollections);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			ToastUtils.displayToast(this, "编辑竞购价失败");
		}
	}
}
