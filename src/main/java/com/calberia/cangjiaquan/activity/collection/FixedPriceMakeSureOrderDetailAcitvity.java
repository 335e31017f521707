/*
 * Hosts the fixed-price order flow for one collection in a single container. onCreate sends a POST
 * fixed-price info request for the collection id taken from the intent. If the reply carries
 * OrderPayInfo, the confirm-order fragment fills container_layout, the title is set and the notice
 * layout is hidden. makeOrderSuccess later swaps in the wait-pay fragment and shows the notice.
 * Activity results with request code 1020 are passed on to the confirm fragment, whose reference
 * is kept for that purpose.
 */
package com.calberia.cangjiaquan.activity.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.FixedPriceOrder;
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.FixedPriceMakeSureOrderDetailFragment;
import com.calberia.cangjiaquan.fragment.FixedPriceWaitPayOrderDetailFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class FixedPriceMakeSureOrderDetailAcitvity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {
	private ImageView backIv;
	private TextView titleTv;
	private static final String EXTRA_COLLECTION_ID="extra_collection_id";
	private FragmentManager mFragmentManager;
	private String mCollectionId;
	private View mNoticeLayout;
	private FixedPriceMakeSureOrderDetailFragment makeSureOrderDetailFragment;
	
	private static final String TAG="FixedPriceMakeSureOrderDetailAcitvity";
	
	public static void startActivity(Context context, String collectionId) {
		Intent intent = new Intent(context, FixedPriceMakeSureOrderDetailAcitvity.class);
		intent.putExtra(EXTRA_COLLECTION_ID, collectionId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_sure_order_detail);
		// Taken before the request is sent, because both reply handlers begin fragment
		// transactions with it.
		mFragmentManager = getSupportFragmentManager();
		initViews();
		initData();
		setListeners();
		// Sent last, after the views are bound, because the reply handler writes to titleTv and
		// mNoticeLayout.
		fixedPriceInfo();
	}
	
	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		mNoticeLayout = findViewById(R.id.notice_layout);
	}

	private void initData() {
		mCollectionId = getIntent().getStringExtra(EXTRA_COLLECTION_ID);
		LogUtils.i(TAG, "mCollectionId->"+mCollectionId);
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
	
	private void fixedPriceInfo() {
		AjaxParams params = ParamsUtils.getFixedPriceInfoParams(mCollectionId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_FIXED_PRICE_INFO, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	private void handleFixedPriceDetail(Response response) {
		// A reply without an OrderPayInfo result leaves the container empty, the title unset and
		// the notice visible.
		if (response != null && response.getResult() != null && response.getResult() instanceof OrderPayInfo) {
			OrderPayInfo orderPayInfo = (OrderPayInfo) response.getResult();
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			// Kept in a field so onActivityResult can forward results to this fragment.
			makeSureOrderDetailFragment = FixedPriceMakeSureOrderDetailFragment.newInstance(mCollectionId, orderPayInfo);
			transaction.replace(R.id.container_layout, makeSureOrderDetailFragment).commitAllowingStateLoss();
			titleTv.setText("确认订单");
			mNoticeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity response, int whichRequest) {
		if (response != null) {
			Response httpResponse = (Response) response;
			switch (whichRequest) {
			case Api.API_FIXED_PRICE_INFO:
				handleFixedPriceDetail(httpResponse);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable error, int errorNo,
			String strMsg, int whichRequest) {
		// Every failure toasts strMsg, whichever request it was; the container stays as it was.
		ToastUtils.displayToast(this, strMsg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1020:
			// Before the confirm fragment exists, a 1020 result is not forwarded anywhere.
			if (makeSureOrderDetailFragment!=null) {
				makeSureOrderDetailFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;

		default:
			break;
		}
		// super runs for every request code, 1020 included, after any forwarding.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called once the order exists. It replaces the confirm fragment with the wait-pay fragment
	 * for the new order id; a null order is ignored. It uses commitAllowingStateLoss, as the
	 * order reply can arrive after the activity's state was saved.
	 */
	public void makeOrderSuccess(FixedPriceOrder fixedPriceOrder) {
		if (fixedPriceOrder != null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			// The wait-pay fragment gets only the new order id; its second argument is passed as
			// null.
			FixedPriceWaitPayOrderDetailFragment waitPayOrderDetailFragment = FixedPriceWaitPayOrderDetailFragment.newInstance(fixedPriceOrder.getOrder_id(), null);
			transaction.replace(R.id.container_layout, waitPayOrderDetailFragment).commitAllowingStateLoss();
			titleTv.setText("待付款订单");
			mNoticeLayout.setVisibility(View.VISIBLE);
		}
	}
}
