/*
 * Shows an unpaid fixed-price order and lets the user go on to payment. The fragment takes an
 * order id and an optional OrderPayInfo as arguments. If the pay info is present it is shown at
 * once. Otherwise the pay button is disabled and a pay-info request is sent, and its reply fills
 * the same views through setViews. The pay button passes the order number, price and id to
 * PayActivity and closes the host activity.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.user.PayActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class FixedPriceWaitPayOrderDetailFragment extends BaseFragment implements View.OnClickListener,
		RequestCompleteListener<BaseEntity> {
	
	private static final String TAG = "FixedPriceWaitPayOrderDetailFragment";
	private static final String EXTRA_ORDER_ID = "extra_order_id";
	private static final String EXTRA_ORDER_PAY_INFO = "extra_order_pay_info";

	private Activity mActivity;

	private String mOrderId;
	/**
	 * Null until it arrives in the arguments or in the server reply; both setViews and the pay
	 * button depend on it.
	 */
	private OrderPayInfo mOrderPayInfo;
	
	private View addressLayout;
	private TextView nameTv;
	private TextView mobileTv;
	private TextView addressTv;
	private TextView orderTitleTv;
	private TextView priceTv;
	private TextView mPriceLabelTv;
	private ImageView orderIv;
	private TextView payTv;
	private TextView orderNoTv;
	private TextView orderCreateTimeTv;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	
	public static FixedPriceWaitPayOrderDetailFragment newInstance(String orderId, OrderPayInfo ordPayInfo) {
		FixedPriceWaitPayOrderDetailFragment fragment = new FixedPriceWaitPayOrderDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_ORDER_PAY_INFO, ordPayInfo);
		// The id is a String stored with putSerializable, so initData can still read it back with
		// getString.
		bundle.putSerializable(EXTRA_ORDER_ID, orderId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Created before onCreateView so setViews can pass it to the loader. Each image failure
		// case falls back to the default icon.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wait_pay_order_detail, container, false);
		initViews(view);
		initData();
		setListeners();
		// With no pay info, the button is disabled so onClick cannot reach a null mOrderPayInfo.
		// setViews enables it again when the pay-info request returns.
		if(mOrderPayInfo == null) {
			payTv.setEnabled(false);
			orderPayInfo();
		} else {
			setViews();
		}
		return view;
	}
	
	private void initViews(View view) {
		addressLayout = view.findViewById(R.id.receive_address_layout);

		nameTv = (TextView) view.findViewById(R.id.name_tv);
		mobileTv = (TextView) view.findViewById(R.id.mobile_tv);
		addressTv = (TextView) view.findViewById(R.id.address_tv);

		orderIv = (ImageView) view.findViewById(R.id.order_iv);
		orderTitleTv = (TextView) view.findViewById(R.id.order_title_tv);
		mPriceLabelTv = (TextView) view.findViewById(R.id.price_label_tv);
		mPriceLabelTv.setText("一口价:");
		priceTv = (TextView) view.findViewById(R.id.price_tv);
		payTv = (TextView) view.findViewById(R.id.pay_tv);
		
		orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
		orderCreateTimeTv = (TextView) view.findViewById(R.id.order_create_time_tv);
		
		// The address card is always visible here; it is filled from the order's own address, not
		// from a selection.
		addressLayout.setVisibility(View.VISIBLE);
	}
	
	private void initData() {
		mOrderId = getArguments().getString(EXTRA_ORDER_ID);
		if(getArguments().getSerializable(EXTRA_ORDER_PAY_INFO) != null) {
			mOrderPayInfo = (OrderPayInfo) getArguments().getSerializable(EXTRA_ORDER_PAY_INFO);
		}
	}
	
	private void setListeners() {
		addressLayout.setOnClickListener(this);
		payTv.setOnClickListener(this);
	}
	
	private void setViews() {
		// Enables the pay button based on whether pay info exists, so this method can run both
		// from onCreateView and after the network reply.
		if(mOrderPayInfo == null) {
			payTv.setEnabled(false);
		} else {
			payTv.setEnabled(true);
			mImageLoader.displayImage(mOrderPayInfo.getPhoto(), orderIv, mOptions);
			nameTv.setText("收货人: " + mOrderPayInfo.getName());
			mobileTv.setText("" + mOrderPayInfo.getPhone());
			addressTv.setText("" + mOrderPayInfo.getAddress());
			orderTitleTv.setText("" + mOrderPayInfo.getCollection());
			
			orderNoTv.setText("" + mOrderPayInfo.getOrder());
			orderCreateTimeTv.setText("" + mOrderPayInfo.getDate());
			
			// This price is also the amount passed to PayActivity when the user pays.
			priceTv.setText("¥" + mOrderPayInfo.getPrice());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_tv:
			// The host activity is finished right after PayActivity starts, so it is no longer on
			// the back stack when payment ends.
			PayActivity.startActivity(mActivity, "1", mOrderPayInfo.getOrder(), mOrderPayInfo.getPrice(), mOrderId);
			mActivity.finish();
			break;
		default:
			break;
		}
	}
	
	private void orderPayInfo(){
		// Asks the server for the pay info of mOrderId; the reply returns to
		// onRequestCompleteListener under API_ORDER_PAY_INFO.
		AjaxParams ajaxParams = ParamsUtils.getOrderPayInfoParams(mOrderId);
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_ORDER_PAY_INFO, ajaxParams, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}
	
	@Override
	public void refreshDataImpl(String page) {
	}
	
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Only Response objects are handled, and only the pay-info request is routed to a handler.
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_ORDER_PAY_INFO:
			handleOrderDetails(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo,
			String strMsg, int whichRequest) {
		// A failed pay-info request only shows a toast, so the pay button stays disabled.
		ToastUtils.displayToast(mActivity, strMsg);
	}
	
	private void handleOrderDetails(Response response) {
		// A missing result, or one that is not an OrderPayInfo, leaves the screen as it was. The
		// response status is not checked here.
		if(response == null || response.getResult() == null ) {
			return;
		}
		if(response.getResult() instanceof OrderPayInfo) {
			OrderPayInfo info = (OrderPayInfo) response.getResult();
			mOrderPayInfo = info;
			setViews();
		}
	}

}
