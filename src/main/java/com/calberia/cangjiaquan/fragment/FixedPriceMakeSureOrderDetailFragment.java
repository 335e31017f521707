/*
 * Shows a confirmation screen for buying a collection at its fixed price, and places the order
 * once a delivery address is set. The collection id and an OrderPayInfo arrive as arguments.
 * onCreateView fills the product section from the pay info and sends an address-list request whose
 * reply can preselect an address. The user can also pick one in AddressManageActivity, which
 * returns through onActivityResult under request code 1020. Both paths end in setAddress, which
 * stores mSelectAddress; the make-order button needs that address, and a successful order is
 * handed to the hosting activity.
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
import com.calberia.cangjiaquan.activity.collection.FixedPriceMakeSureOrderDetailAcitvity;
import com.calberia.cangjiaquan.activity.user.AddressManageActivity;
import com.calberia.cangjiaquan.entity.Address;
import com.calberia.cangjiaquan.entity.AddressList;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.FixedPriceOrder;
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;

public class FixedPriceMakeSureOrderDetailFragment extends BaseFragment implements View.OnClickListener,
		RequestCompleteListener<BaseEntity> {
	
	private static final String TAG = "FixedPriceMakeSureOrderDetailFragment";
	private static final String EXTRA_COLLECTION_ID = "extra_collection_id";
	private static final String EXTRA_ORDER_PAY_INFO = "extra_order_pay_info";

	private Activity mActivity;

	private String mCollectionId;
	private OrderPayInfo mOrderPayInfo;
	/**
	 * Stays null until setAddress runs, and fixedPriceOrder refuses to send a request while it is
	 * null.
	 */
	private Address mSelectAddress;
	
	private View writeAddressLayout;
	private View addressLayout;
	private TextView nameTv;
	private TextView mobileTv;
	private TextView addressTv;
	private TextView orderTitleTv;
	private TextView priceTv;
	private TextView mPriceLabelTv;
	private ImageView orderIv;
	private TextView payPriceTv;
	private TextView makeOrderTv;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	
	public static FixedPriceMakeSureOrderDetailFragment newInstance(String collectionId, OrderPayInfo orPayInfo) {
		FixedPriceMakeSureOrderDetailFragment fragment = new FixedPriceMakeSureOrderDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_ORDER_PAY_INFO, orPayInfo);
		bundle.putString(EXTRA_COLLECTION_ID, collectionId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Built in onAttach so it exists before setViews hands it to the image loader. The default
		// icon covers loading, empty URLs and failed loads, and images are cached in memory and on
		// disk.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_make_sure_order_detail, container, false);
		// The order of these calls matters. Views must be found before anything writes to them,
		// and mOrderPayInfo must be read from the arguments before setViews uses it.
		// getAddressList runs last because its reply calls setAddress, which writes into the
		// views.
		initViews(view);
		initData();
		setListeners();
		setViews();
		getAddressList();
		return view;
	}
	
	private void initViews(View view) {
		writeAddressLayout = view.findViewById(R.id.write_address_layout);
		addressLayout = view.findViewById(R.id.receive_address_layout);

		nameTv = (TextView) view.findViewById(R.id.name_tv);
		mobileTv = (TextView) view.findViewById(R.id.mobile_tv);
		addressTv = (TextView) view.findViewById(R.id.address_tv);

		orderIv = (ImageView) view.findViewById(R.id.order_iv);
		orderTitleTv = (TextView) view.findViewById(R.id.order_title_tv);
		priceTv = (TextView) view.findViewById(R.id.price_tv);
		mPriceLabelTv = (TextView) view.findViewById(R.id.price_label_tv);
		mPriceLabelTv.setText("一口价:");
		payPriceTv = (TextView) view.findViewById(R.id.pay_price_tv);
		makeOrderTv = (TextView) view.findViewById(R.id.make_order_tv);

		// Starts with the add-address prompt visible and the filled address card hidden;
		// setAddress swaps the two once an address is known.
		writeAddressLayout.setVisibility(View.VISIBLE);
		addressLayout.setVisibility(View.GONE);
	}
	
	private void initData() {
		// Arguments come from newInstance; if the fragment is created without them, getArguments()
		// returns null and this line throws.
		mCollectionId = getArguments().getString(EXTRA_COLLECTION_ID);
		mOrderPayInfo = (OrderPayInfo) getArguments().getSerializable(EXTRA_ORDER_PAY_INFO);
	}
	
	private void setListeners() {
		writeAddressLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		makeOrderTv.setOnClickListener(this);
	}
	
	private void setViews() {
		// Both the price and the pay total come from getFixed_price, so the two figures always
		// match on this screen.
		mImageLoader.displayImage(mOrderPayInfo.getPhoto(), orderIv, mOptions);
		orderTitleTv.setText("" + mOrderPayInfo.getName());
		priceTv.setText("¥" + mOrderPayInfo.getFixed_price());
		payPriceTv.setText("支付: ¥" + mOrderPayInfo.getFixed_price());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_address_layout:
			// Both address views open the address manager with request code 1020, the same code
			// that onActivityResult checks for.
			AddressManageActivity.startActivityForResult(1020, mActivity, true);
			break;
		case R.id.receive_address_layout:
			AddressManageActivity.startActivityForResult(1020, mActivity, true);
			break;
		case R.id.make_order_tv:
			fixedPriceOrder();
			break;
		default:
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick is ignored, so any address already chosen stays in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1020:
				LogUtils.i(TAG, "onActivityResult");
				handleSelectAddressBack(data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}
	
	/**
	 * A missing intent or a missing "address" extra leaves the current selection unchanged.
	 */
	private void handleSelectAddressBack(Intent data) {
		if (data != null) {
			Address address = (Address) data.getSerializableExtra("address");
			if (address != null) {
				setAddress(address);
			}
		}
		
	}
	
	private void setAddress(Address address) {
		// Both the user's pick and the server's default pass through here. Whichever call comes
		// last replaces the earlier selection.
		mSelectAddress = address;
		writeAddressLayout.setVisibility(View.GONE);
		addressLayout.setVisibility(View.VISIBLE);
		nameTv.setText("" + address.getName());
		mobileTv.setText("" + address.getPhone());
		// City and street are joined with no separator between them.
		addressTv.setText(address.getCity() + address.getStreet());
		
		LogUtils.i(TAG, "mSelectAddress->" + mSelectAddress);
	}
	
	@Override
	public void refreshDataImpl(String page) {
	}
	
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Null or non-Response replies are dropped without notice; otherwise the request id routes
		// the reply to its handler.
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_USER_ADDRESS_LIST:
			handleAddressList(response);
			break;
		case Api.API_FIXED_PRICE_ORDER:
			handleFixedPriceOrder(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo,
			String strMsg, int whichRequest) {
		// A failure in any request, whether the address list or the order, only shows the error
		// text as a toast.
		ToastUtils.displayToast(mActivity, strMsg);
	}
	
	private void fixedPriceOrder() {
		// An order cannot be placed without an address. The request sends the collection id
		// together with the selected address's id.
		if(mSelectAddress == null) {
			ToastUtils.displayToast(mActivity, R.string.please_write_receive_address);
			return;
		}
		AjaxParams ajaxParams = ParamsUtils.getFixedPriceOrderParams(mCollectionId, mSelectAddress.getId());
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_FIXED_PRICE_ORDER, ajaxParams, RequestMethod.POST);
		requestUtils.getData();
	}

	private void handleFixedPriceOrder(Response response) {
		// A status of "1" counts as success; any other status shows the server's message instead.
		if("1".equals(response.getStatus())) {
			// The host must be FixedPriceMakeSureOrderDetailAcitvity, or the cast throws; that
			// activity takes over with the created order.
			FixedPriceOrder fixedPriceOrder = (FixedPriceOrder) response.getResult();
			((FixedPriceMakeSureOrderDetailAcitvity) mActivity).makeOrderSuccess(fixedPriceOrder);
		} else {
			ToastUtils.displayToast(mActivity, "" + response.getMessage());
		}
	}
	
	private void getAddressList() {
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_USER_ADDRESS_LIST, RequestMethod.POST);
		requestUtils.getData();
	}

	private void handleAddressList(Response response) {
		// Chooses a default address. A one-entry list uses that entry, and any entry whose
		// isDefault is "1" overrides it, with the last such entry winning. For [A:0, B:1, C:1]
		// this picks C; for [A:0] it picks A; for [A:0, B:0] nothing is chosen and the add-address
		// prompt stays visible. A null or empty list also leaves the screen unchanged.
		AddressList addressList = (AddressList) response.getResult();
		Address defaultAddres = null;
		if(addressList != null && addressList.getList() != null && addressList.getList().size() > 0) {
			// 默认地址
			if(addressList.getList().size() == 1) {
				defaultAddres = addressList.getList().get(0);
			}
			ArrayList<Address> addresses = addressList.getList();
			for (Address address : addresses) {
				if("1".equals(address.getIsDefault())) {
					defaultAddres = address;
				}
			}
			if(defaultAddres != null) {
				setAddress(defaultAddres);
			}
		}
	}

}
