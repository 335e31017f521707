/*
 * Shows one kind of coin history record, chosen by the type passed to startActivity, in a
 * pull-to-refresh list that loads pages from the server. onCreate builds the views, reads the
 * type, sets the title and adapter, then requests page 1. Pulling down reloads page 1, and
 * reaching the last item asks for mPage. Each response goes to handleUserCoinHistory, which
 * replaces or appends to mData (the list the adapter shares) and advances mPage. mIsRefresh tells
 * the handler which kind of request a response belongs to, and mTotal decides whether more pages
 * may load.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.CangBiRecordAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UserCoinHistory;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 仓币记录页面
 */
public class CangBiRecordActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	private TextView titleTv;
	private ImageView backIv;
	/**
	 * Record type sent to the server as the first request parameter and used to pick the title;
	 * set once in initData.
	 */
	private int mType;
	private static final String EXTRA_TYPE = "extra_type";
	public static final int TYPE_BUY = 1; // 购币记录
	public static final int TYPE_QIANG_BAO = 2; // 抢包记录
	public static final int TYPE_PRESENT = 3; // 打赏记录
	public static final int TYPE_JIANGLI =5;  //得到的仓币记录 
	public static final int TYPE_RETURN=4;  //仓币号回升记录
	private List<UserCoinHistory.Coin> mData;
	private PullToRefreshListView mPtrLv;
	private CangBiRecordAdapter mAdapter;
	/**
	 * Next page to request when loading more; starts at 1 and only advances when a page arrives
	 * with a list.
	 */
	private int mPage = 1;
	/**
	 * True while a pull-down reload is pending, so the handler clears old rows instead of
	 * appending; set before each request.
	 */
	private boolean mIsRefresh;
	/**
	 * Total record count from the last response; stays 0 until a total parses, which keeps loading
	 * more switched off.
	 */
	private int mTotal;

	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, CangBiRecordActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cang_bi_record);
		initViews();
		initData();
		setListeners();
		userCoinHistory(mPage);
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		mPtrLv = (PullToRefreshListView) findViewById(R.id.coin_ptrlv);

	}

	private void initData() {
		// A missing extra falls back to TYPE_BUY.
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_BUY);
		setTile(mType);
		mData = new ArrayList<UserCoinHistory.Coin>();
		mAdapter = new CangBiRecordAdapter(this, mData);
		mPtrLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		mPtrLv.setOnRefreshListener(this);
		mPtrLv.setOnLastItemVisibleListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			CangBiRecordActivity.this.onBackPressed();
		default:
			break;
		}
	}

	/**
	 * Any type without a case here, such as TYPE_RETURN, leaves the title text untouched.
	 */
	private void setTile(int type) {
		switch (type) {
		case TYPE_BUY:
			titleTv.setText(R.string.record_buy);
			break;
		case TYPE_QIANG_BAO:
			titleTv.setText(R.string.qiang_bao_record);
			break;
		case TYPE_PRESENT:
			titleTv.setText(R.string.present_record);
			break;
		case	TYPE_JIANGLI:
			titleTv.setText(R.string.jiang_li_record);
			break;
		}
	}

	private void userCoinHistory(int page) {
		AjaxParams params = ParamsUtils.getUserCoinHistoryParams(mType + "",
				page + "");
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_USER_COIN_HISTORY, params, RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		if (result != null && result instanceof Response) {
			Response response = (Response) result;
			switch (whichRequest) {
			case Api.API_USER_COIN_HISTORY:
				handleUserCoinHistory(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_USER_COIN_HISTORY:
			// Both list indicators are finished on failure too; loading more stays enabled only if
			// some rows exist and fewer than mTotal are shown.
			mPtrLv.onRefreshComplete();
			boolean canLoad = false;
			if (mData != null && mData.size() > 0) {
				canLoad = mData.size() < mTotal;
			}
			mPtrLv.onLoadComplete(canLoad);
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		// mPage only advances after a page arrives, so a failed request retries the same page next
		// time.
		mIsRefresh = false;
		userCoinHistory(mPage);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads from page 1; the old rows stay visible until the new page arrives.
		mIsRefresh = true;
		userCoinHistory(1);
	}

	private void handleUserCoinHistory(Response response) {
		mPtrLv.onRefreshComplete();
		if (response != null && response.getResult() != null
				&& (response.getResult() instanceof UserCoinHistory)) {
			UserCoinHistory userCoinHistory = (UserCoinHistory) response
					.getResult();
			try {
				// If the total cannot be parsed, mTotal keeps its previous value.
				mTotal = Integer.valueOf(userCoinHistory.getTotal());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (userCoinHistory.getList() != null) {
				// After a reload page 1 is on screen, so the next load asks for page 2; on an
				// append, a requested page 3 moves mPage to 4.
				if (mIsRefresh) {
					mData.clear();
					mPage = 2;
				} else {
					mPage++;
				}
				mData.addAll(userCoinHistory.getList());
				mAdapter.notifyDataSetChanged();
			}
		}
		// Example: 20 rows shown with mTotal 35 gives canLoad true; 35 of 35, or no rows at all,
		// turns loading more off.
		boolean canLoad = false;
		if (mData != null && mData.size() > 0) {
			canLoad = mData.size() < mTotal;
		}
		mPtrLv.onLoadComplete(canLoad);
	}

}
