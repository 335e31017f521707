/*
 * Shows an order awaiting receipt, with its logistics details, and lets the buyer confirm receipt.
 * It reuses the wait-pay layout, shows the logistics and refund views, and relabels the pay button
 * as the confirm-receipt action. onCreateView always posts the confirm-info request for the order
 * id, and the response fills the views through handleOrderDetails and setViews. Tapping the button
 * posts the buyer-confirm request. A status of "1" shows the server message, finishes the host,
 * and sends a refresh broadcast for MyOrderFragment plus an "action_page_change_finished"
 * broadcast. Both requests come back through onRequestCompleteListener, which dispatches them by
 * request id.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.OrderConfirmInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class WaitReceiveOrderDetailFragment extends BaseFragment implements View.OnClickListener,
		RequestCompleteListener<BaseEntity> {
	private static final String EXTRA_ORDER_ID = "extra_order_id";
	private Activity mActivity;
	private View addressLayout;
	private View wuLiuLayout;
	private TextView nameTv;
	private TextView mobileTv;
	private TextView addressTv;
	private ImageView orderIv;
	private TextView orderTitleTv;
	private TextView priceTv;
	private TextView payTv;
	private TextView orderNoTv;
	private TextView orderCreateTimeTv;
	private String mOrderId;
	/**
	 * Holds an OrderConfirmInfo despite its name; it stays null until the confirm-info request
	 * succeeds, and setViews does nothing while it is null.
	 */
	private OrderConfirmInfo mOrderPayInfo;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private TextView wuLiuNameTv;
	private TextView wuLiuNoTv;
	private TextView tuiKuanTv;

	public static WaitReceiveOrderDetailFragment newInstance(String orderId) {
		WaitReceiveOrderDetailFragment detailFragment = new WaitReceiveOrderDetailFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_ORDER_ID, orderId);
		detailFragment.setArguments(args);
		return detailFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same layout as the wait-pay screen; initViews shows the extra sections and relabels
		// the button.
		View view = inflater.inflate(R.layout.fragment_wait_pay_order_detail, container, false);
		initViews(view);
		initData();
		setListeners();
		// No details come in through the arguments, so they are always fetched from the server.
		orderDeliverInfo();
		return view;
	}

	private void initViews(View view) {
		addressLayout = view.findViewById(R.id.receive_address_layout);
		wuLiuLayout = view.findViewById(R.id.wuliu_layout);
		wuLiuLayout.setVisibility(View.VISIBLE);
		wuLiuNameTv = (TextView) view.findViewById(R.id.wuliu_name_tv);
		wuLiuNoTv = (TextView) view.findViewById(R.id.wuliu_no_tv);
		tuiKuanTv = (TextView) view.findViewById(R.id.tui_kuan_tv);
		// The refund text is made visible here; its content comes from the layout.
		tuiKuanTv.setVisibility(View.VISIBLE);
		nameTv = (TextView) view.findViewById(R.id.name_tv);
		mobileTv = (TextView) view.findViewById(R.id.mobile_tv);
		addressTv = (TextView) view.findViewById(R.id.address_tv);
		orderIv = (ImageView) view.findViewById(R.id.order_iv);
		orderTitleTv = (TextView) view.findViewById(R.id.order_title_tv);
		priceTv = (TextView) view.findViewById(R.id.price_tv);
		payTv = (TextView) view.findViewById(R.id.pay_tv);
		orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
		orderCreateTimeTv = (TextView) view.findViewById(R.id.order_create_time_tv);
		// The shared pay button is relabelled to confirm receipt.
		payTv.setText("确认收货");
	}

	private void initData() {
		mOrderId = getArguments().getString(EXTRA_ORDER_ID);
	}

	private void setListeners() {
		// The button works before the details load, because confirming uses only mOrderId.
		payTv.setOnClickListener(this);
	}

	private void setViews() {
		if (null == mOrderPayInfo) {
			return;
		}
		wuLiuNameTv.setText("" + mOrderPayInfo.getLogistics());
		wuLiuNoTv.setText("" + mOrderPayInfo.getLogistics_order());
		mImageLoader.displayImage(mOrderPayInfo.getPhoto(), orderIv, mOptions);
		nameTv.setText("收货人: " + mOrderPayInfo.getName());
		mobileTv.setText("" + mOrderPayInfo.getPhone());
		addressTv.setText("" + mOrderPayInfo.getAddress());
		orderTitleTv.setText("" + mOrderPayInfo.getCollection());
		orderNoTv.setText("" + mOrderPayInfo.getOrder());
		// Setting the date is wrapped so that an exception there is printed instead of stopping
		// the price from being filled.
		try {
			orderCreateTimeTv.setText("" + mOrderPayInfo.getDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the wait-pay screen, the price is shown without a currency sign.
		priceTv.setText("" + mOrderPayInfo.getPrice());
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {

	}

	@Override
	public void refreshDataImpl(String fragmentName) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_tv:
			buyerConfirmOrder();
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void orderDeliverInfo() {
		AjaxParams params = ParamsUtils.getOrderConfirmInfoParams(mOrderId);
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_ORDER_CONFIRM_INFO, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity baseEntity, int whichRequest) {
		if (null == baseEntity || !(baseEntity instanceof Response)) {
			return;
		}
		Response response = (Response) baseEntity;
		switch (whichRequest) {
		case Api.API_ORDER_CONFIRM_INFO:
			handleOrderDetails(response);
			break;
		// The confirm result arrives through the same callback and is told apart only by this
		// request id.
		case Api.API_BUYER_CONFIRM_ORDER:
			handleBuyerConfirmOrder(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// A failure of either request shows the server message as a toast and keeps the screen
		// open.
		ToastUtils.displayToast(mActivity, strMsg);
	}

	private void handleOrderDetails(Response response) {
		if (null == response || null == response.getResult()) {
			return;
		}
		if (response.getResult() instanceof OrderConfirmInfo) {
			OrderConfirmInfo payInfo = (OrderConfirmInfo) response.getResult();
			mOrderPayInfo = payInfo;
			setViews();
		}
	}

	private void buyerConfirmOrder() {
		AjaxParams params = ParamsUtils.getBuyerConfirmOrderParams(mOrderId);
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_BUYER_CONFIRM_ORDER, params, RequestMethod.POST);
		requestUtils.getData();
	}

	private void handleBuyerConfirmOrder(Response response) {
		// Only status "1" counts as success; any other status, or a null response, does nothing
		// and shows no message.
		if (response != null && "1".equals(response.getStatus())) {
			ToastUtils.displayToast(mActivity, "" + response.getMessage());
			// finish only asks for the activity to close, so mActivity can still send the two
			// broadcasts that follow.
			mActivity.finish();
			// Asks the order list registered under MyOrderFragment's simple name to reload, so the
			// confirmed order moves out of its current tab.
			CommonUtils.sendRefreshDataBroadcast(mActivity, MyOrderFragment.class.getSimpleName());
			mActivity.sendBroadcast(new Intent("action_page_change_finished"));
		}
	}
}
