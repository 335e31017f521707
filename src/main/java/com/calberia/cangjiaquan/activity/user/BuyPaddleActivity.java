/*
 * Lets the user pick a number from a server-supplied grid and buy it, with two on/off options.
 * getBrand requests the available numbers on creation and whenever the switch text is tapped.
 * handleBuyPaddle swaps in the new list, rebuilds the adapter and clears mSelectedId. Tapping a
 * grid item stores the selection and tells the adapter to mark it. The buy button posts the
 * selection with both checkbox states, and an order reply opens PayActivity and returns RESULT_OK
 * to the caller. Both requests report through one callback pair keyed by the Api request code.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.PaddleGridAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Id;
import com.calberia.cangjiaquan.entity.IdList;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UserCoinPay;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;

public class BuyPaddleActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity>, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "BuyPaddleActivity";

	private ImageView mBackImg;
	private TextView mTitleTv;
	private TextView mSwitchTv;
	private GridView mGridView;
	private PaddleGridAdapter mAdapter;
	/**
	 * Starts empty and is replaced, not appended to, on each successful reload.
	 */
	private ArrayList<Id> mIds = new ArrayList<Id>();
	/**
	 * Stays null until a grid item is tapped. handleBuy refuses to send anything while it is null.
	 * Reloading the list clears it.
	 */
	private Id mSelectedId;
	private LinearLayout mUseCangbiLayout;
	private CheckBox mUseCangbiChk;
	private LinearLayout mNimingLayout;
	private CheckBox mNimingChk;
	private Button mBuyBtn;

	/**
	 * Started for a result so the caller learns through RESULT_OK that a purchase order was
	 * created; leaving by the back image finishes without setting a result, which Android reports
	 * as RESULT_CANCELED.
	 */
	public static void startActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, BuyPaddleActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_paddle);
		init();
		getBrand();
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("竞购牌购买");

		mSwitchTv = (TextView) findViewById(R.id.switch_tv);

		mGridView = (GridView) findViewById(R.id.grid_view);

		mUseCangbiLayout = (LinearLayout) findViewById(R.id.use_cangbi_layout);
		mUseCangbiChk = (CheckBox) findViewById(R.id.cangbi_chk);

		mNimingLayout = (LinearLayout) findViewById(R.id.niming_layout);
		mNimingChk = (CheckBox) findViewById(R.id.niming_chk);

		mBuyBtn = (Button) findViewById(R.id.buy_btn);

		// Listeners are attached before any data arrives; until the first reply the grid has no
		// adapter and so no items to tap.
		initEvents();
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mSwitchTv.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mUseCangbiLayout.setOnClickListener(this);
		mUseCangbiChk.setOnCheckedChangeListener(this);
		mNimingChk.setOnCheckedChangeListener(this);
		mNimingLayout.setOnClickListener(this);
		mBuyBtn.setOnClickListener(this);
	}

	/**
	 * A new adapter is built on each reload instead of updating the old one, so the old adapter's
	 * selection is not carried over.
	 */
	private void initDisplay() {
		mAdapter = new PaddleGridAdapter(this, mIds);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			finish();
			break;

		case R.id.switch_tv:
			getBrand();
			break;

		case R.id.use_cangbi_layout:
			// Tapping the surrounding row toggles its checkbox, which also fires onCheckedChanged.
			mUseCangbiChk.setChecked(!mUseCangbiChk.isChecked() ? true : false);
			break;

		case R.id.niming_layout:
			mNimingChk.setChecked(!mNimingChk.isChecked() ? true : false);
			break;

		case R.id.buy_btn:
			handleBuy();
			break;

		default:
			break;
		}
	}

	/**
	 * Each option is sent as "1" when checked and "0" otherwise, together with the id string of
	 * the chosen item.
	 */
	private void handleBuy() {
		if (mSelectedId == null) {
			ToastUtils.displayToast(this, "请选择牌号");
		} else {
			String brand = mSelectedId.getId();
			String useCoin = mUseCangbiChk.isChecked() ? "1" : "0";
			String nm = mNimingChk.isChecked() ? "1" : "0";

			AjaxParams params = ParamsUtils.getBrandBuyParams(this, brand, useCoin, nm);
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_AUCTION_BRAND_BUY, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	// 获取可选牌号
	private void getBrand() {
		// Unlike the buy request, this one is built without a params object.
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_AUCTION_BRAND_GET, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		if (null != result && result instanceof Response) {
			Response response = (Response) result;
			switch (whichRequest) {
			case Api.API_AUCTION_BRAND_GET:
				handleBuyPaddle(response);
				break;

			case Api.API_AUCTION_BRAND_BUY:
				handleBuyBack(response);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable exception, int errorNo, String strMsg, int whichRequest) {
		ToastUtils.displayToast(this, strMsg + "");
	}

	private void handleBuyPaddle(Response response) {
		// If the list is null or empty, the current grid and selection are left as they were.
		IdList idList = (IdList) response.getResult();
		if (idList != null) {
			ArrayList<Id> ids = idList.getResult();
			if (ids != null && !ids.isEmpty()) {
				LogUtils.i(TAG, ids.toString());
				// A fresh adapter is built over the new list and the earlier selection is cleared,
				// so the grid and mSelectedId both show no selection.
				mSelectedId = null;
				mIds = ids;
				initDisplay();
			}
		}
	}

	private void handleBuyBack(Response response) {
		if (response != null && response.getResult() != null && response.getResult() instanceof UserCoinPay) {
			UserCoinPay coinPay = (UserCoinPay) response.getResult();
			// Payment opens with the fixed type argument "3", and RESULT_OK is set before
			// finishing so the caller sees that an order was created.
			PayActivity.startActivity(this, "3", coinPay.getOrder(), coinPay.getMoney()+"", "");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from the grid's own adapter, so it comes from the list the grid is
		// currently showing.
		Id model = (Id) ((Adapter) parent.getAdapter()).getItem(position);
		if (model != null) {
			mSelectedId = model;
			mAdapter.setSelectedId(mSelectedId);
			LogUtils.i(TAG, "选中项->" + mSelectedId);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checkbox changes are only logged; handleBuy reads their states at the moment of buying.
		switch (buttonView.getId()) {
		case R.id.cangbi_chk:
			LogUtils.i(TAG, "使用藏币 checkbox " + isChecked);
			break;

		case R.id.niming_chk:
			LogUtils.i(TAG, "是否匿名 checkbox " + isChecked);
			break;

		default:
			break;
		}
	}
}
