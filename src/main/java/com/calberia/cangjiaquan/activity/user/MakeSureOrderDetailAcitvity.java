/*
 * Order detail screen that fetches an order's payment info by id, then shows one of two fragments
 * in the same container. onCreate reads the id from the intent and fires the request; when the
 * reply carries OrderPayInfo, an empty address selects the confirm-order fragment and a non-empty
 * one the awaiting-payment fragment, with a matching title. makeOrderSuccess later replaces
 * whichever fragment is shown with an awaiting-payment fragment, and results with request code
 * 1020 are forwarded to the confirm fragment.
 */
package com.calberia.cangjiaquan.activity.user;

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
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.MakeSureOrderDetailFragment;
import com.calberia.cangjiaquan.fragment.WaitPayOrderDetailFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 待确定订单详情 待付款订单详情
 * 
 * 
 */
public class MakeSureOrderDetailAcitvity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {

	private static final String TAG = "MakeSureOrderDetailAcitvity";

	/**
	 * Intent key shared by startActivity and initData.
	 */
	private static final String EXTRA_ORDER_ID = "extra_order_id";

	private ImageView backIv;
	private TextView titleTv;
	
	
	private FragmentManager mFragmentManager;
	/**
	 * Set only in the confirm branch so onActivityResult can forward to it; stays null when the
	 * awaiting-payment fragment was shown first.
	 */
	private MakeSureOrderDetailFragment makeSureOrderDetailFragment;
	
	private String mOrderId;
	
	public static void startActivity(Context context, String orderId) {
		Intent intent = new Intent(context, MakeSureOrderDetailAcitvity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_sure_order_detail);
		mFragmentManager = getSupportFragmentManager();
		initViews();
		initData();
		setListeners();
		// Runs after initData because the request reads mOrderId set there; a missing extra leaves
		// mOrderId null and it is sent as null.
		orderPayInfo();
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		// The title keeps the layout's text until the order reply decides which fragment to show.
		titleTv = (TextView) findViewById(R.id.title_tv);
	}

	private void initData() {
		mOrderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		LogUtils.i(TAG, "orderId->" + mOrderId);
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
		}
	}
	
	
	/**
	 * 获取确定订单详情
	 */
	private void orderPayInfo() {
		AjaxParams params = ParamsUtils.getOrderPayInfoParams(this.mOrderId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_ORDER_PAY_INFO, params, RequestMethod.POST);
		requestUtils.getData();
	}

	private void handleOrderDetails(Response response) {
		// A null reply, a null result or a result of another type adds no fragment, leaving the
		// container empty.
		if (response != null && response.getResult() != null && response.getResult() instanceof OrderPayInfo) {
			OrderPayInfo orderInfo = (OrderPayInfo) response.getResult();
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			// Empty address picks the confirm fragment; any non-empty address picks the
			// awaiting-payment fragment.
			if (CommonUtils.isNull(orderInfo.getAddress())) {
				makeSureOrderDetailFragment = MakeSureOrderDetailFragment.newInstance(this.mOrderId, orderInfo);
				transaction.add(R.id.container_layout, makeSureOrderDetailFragment).commitAllowingStateLoss();
				titleTv.setText("确认订单");
			} else {
				WaitPayOrderDetailFragment w= WaitPayOrderDetailFragment.newInstance(this.mOrderId, orderInfo);
				transaction.add(R.id.container_layout, w).commitAllowingStateLoss();
				titleTv.setText("待付款订单");
			}
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		if (entity != null) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_ORDER_PAY_INFO:
				handleOrderDetails(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// Every failed request shows its message; the request id is not checked, as this screen
		// sends only one kind.
		ToastUtils.displayToast(this, strMsg);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only the confirm fragment gets the result, by a direct call to its onActivityResult
			// with the same arguments.
			case 1020:		// 请求付款
				if (makeSureOrderDetailFragment != null) {
					this.makeSureOrderDetailFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
		// The super call runs after forwarding, so the fragment sees the result first.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 确认付款成功后切换到 代付款界面
	 */
	public void makeOrderSuccess() {
		// replace removes whatever fragment is in the container; the new one gets null order info,
		// unlike the one built in handleOrderDetails.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		WaitPayOrderDetailFragment w= WaitPayOrderDetailFragment.newInstance(this.mOrderId, null);
		transaction.replace(R.id.container_layout, w).commitAllowingStateLoss();
		titleTv.setText("待付款订单");
	}

}
