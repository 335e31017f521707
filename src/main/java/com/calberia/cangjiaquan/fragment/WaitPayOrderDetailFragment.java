/*
 * Shows the details of an order awaiting payment and lets the buyer go on to pay. newInstance
 * stores the order id and optional pay info in the arguments, and onCreateView reads them through
 * initData. If pay info was passed, the views are filled at once. If not, the pay button is
 * disabled and the order-pay-info request is posted, and its response fills the views through
 * handleOrderDetails and setViews. Tapping pay once the info is present opens PayActivity and
 * finishes the host activity.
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

public class WaitPayOrderDetailFragment extends BaseFragment implements View.OnClickListener,
		RequestCompleteListener<BaseEntity> {
	private static final String EXTRA_ORDER_ID = "extra_order_id";
	private static final String EXTRA_ORDER_PAY_INFO = "extra_order_pay_info";
	private Activity mActivity;
	private View addressLayout;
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
	 * Null until it is passed in or loaded; while it is null, the pay button stays disabled and
	 * pay clicks are ignored.
	 */
	private OrderPayInfo mOrderPayInfo;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	public static WaitPayOrderDetailFragment newInstance(String orderId, OrderPayInfo ordPayInfo) {
		WaitPayOrderDetailFragment fragment = new WaitPayOrderDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_ORDER_PAY_INFO, ordPayInfo);
		// The id is stored with putSerializable but read back with getString, which returns it
		// because the stored object is a String.
		bundle.putSerializable(EXTRA_ORDER_ID, orderId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// One placeholder covers loading, an empty URL and a failed load, and images are cached in
		// memory and on disk.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wait_pay_order_detail, container, false);
		// initViews must run first, because initData, setListeners and setViews all use the views
		// it looks up.
		initViews(view);
		initData();
		setListeners();
		// With no pay info in the arguments, the button is disabled until the request returns a
		// result.
		if (null == mOrderPayInfo) {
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
		priceTv = (TextView) view.findViewById(R.id.price_tv);
		payTv = (TextView) view.findViewById(R.id.pay_tv);
		orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
		orderCreateTimeTv = (TextView) view.findViewById(R.id.order_create_time_tv);
		// The receiver-address section is made visible for this screen.
		addressLayout.setVisibility(View.VISIBLE);
	}

	private void initData() {
		mOrderId = getArguments().getString(EXTRA_ORDER_ID);
		if (getArguments().getSerializable(EXTRA_ORDER_PAY_INFO) != null) {
			mOrderPayInfo = (OrderPayInfo) getArguments().getSerializable(EXTRA_ORDER_PAY_INFO);
		}
	}

	private void setListeners() {
		addressLayout.setOnClickListener(this);
		payTv.setOnClickListener(this);
	}

	private void setViews() {
		// This guard also covers a direct call made before any info has arrived.
		if (null == mOrderPayInfo) {
			payTv.setEnabled(false);
			return;
		}
		payTv.setEnabled(true);
		mImageLoader.displayImage(mOrderPayInfo.getPhoto(), orderIv, mOptions);
		nameTv.setText("收货人: " + mOrderPayInfo.getName());
		// Concatenating with "" turns a null field into the text "null" instead of throwing.
		mobileTv.setText("" + mOrderPayInfo.getPhone());
		addressTv.setText("" + mOrderPayInfo.getAddress());
		orderTitleTv.setText("" + mOrderPayInfo.getCollection());
		orderNoTv.setText("" + mOrderPayInfo.getOrder());
		orderCreateTimeTv.setText("" + mOrderPayInfo.getDate());
		// The price is shown with a yuan sign in front.
		priceTv.setText("¥" + mOrderPayInfo.getPrice());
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
			if (null == mOrderPayInfo) {
				break;
			}
			// Passes the order number, the price and the order id along. Finishing the host means
			// going back from the payment screen does not return to this page.
			PayActivity.startActivity(mActivity, "1", mOrderPayInfo.getOrder(),
					mOrderPayInfo.getPrice(), mOrderId);
			mActivity.finish();
			break;
		}
	}

	private void orderPayInfo() {
		AjaxParams params = ParamsUtils.getOrderPayInfoParams(mOrderId);
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_ORDER_PAY_INFO, params, RequestMethod.POST);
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
	public void onRequestCompleteListener(BaseEntity baseEntity, int whichRequest) {
		// Null results and results that are not a Response are dropped before dispatch.
		if (null == baseEntity || !(baseEntity instanceof Response)) {
			return;
		}
		Response response = (Response) baseEntity;
		switch (whichRequest) {
		case Api.API_ORDER_PAY_INFO:
			handleOrderDetails(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// Any failed request shows the server message as a toast; after a failed load the pay
		// button stays disabled.
		ToastUtils.displayToast(mActivity, strMsg);
	}

	private void handleOrderDetails(Response response) {
		if (null == response || null == response.getResult()) {
			return;
		}
		// Results of any other type leave the screen unchanged.
		if (response.getResult() instanceof OrderPayInfo) {
			OrderPayInfo payInfo = (OrderPayInfo) response.getResult();
			mOrderPayInfo = payInfo;
			setViews();
		}
	}
}
