/*
 * Confirms an order before payment. It shows the item photo, title and price from an OrderPayInfo,
 * lets the user pick a shipping address, and posts the order payment. The order id and pay info
 * arrive as arguments from newInstance and are read in onCreateView. onCreateView also starts an
 * address-list request so a default address can be filled in automatically. The chosen address
 * lives in mSelectAddress and is set either from that list or from AddressManageActivity through
 * request code 1020. Payment is sent only once it is set, and success is handed to the host
 * MakeSureOrderDetailAcitvity.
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
import com.calberia.cangjiaquan.activity.user.AddressManageActivity;
import com.calberia.cangjiaquan.activity.user.MakeSureOrderDetailAcitvity;
import com.calberia.cangjiaquan.entity.Address;
import com.calberia.cangjiaquan.entity.AddressList;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;

public class MakeSureOrderDetailFragment extends BaseFragment implements View.OnClickListener, 
		RequestCompleteListener<BaseEntity> {
	
	/**
	 * Argument keys shared by newInstance and initData; both must use the same strings.
	 */
	private static final String EXTRA_ORDER_PAY_INFO = "extra_order_pay_info";
	private static final String EXTRA_ORDER_ID = "extra_order_id";
	private Activity mActivity;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	
	private View writeAddressLayout;
	private View addressLayout;
	private TextView nameTv;
	private TextView mobileTv;
	private TextView addressTv;
	
	private ImageView orderIv;
	private TextView orderTitleTv;
	private TextView priceTv;
	
	private TextView payPriceTv;
	private TextView makeOrderTv;
	
	private OrderPayInfo mOrderPayInfo;
	private String mOrderId;
	/**
	 * Address sent with the payment. It stays null until one is chosen, and orderPayment sends the
	 * user to the picker instead of paying while it is null.
	 */
	private Address mSelectAddress;
	
	/**
	 * Sets the arguments that initData reads. A fragment built with the plain constructor has null
	 * arguments, and getString in initData then throws.
	 */
	public static MakeSureOrderDetailFragment newInstance(String orderId, OrderPayInfo orPayInfo) {
		MakeSureOrderDetailFragment fragment = new MakeSureOrderDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_ORDER_PAY_INFO, orPayInfo);
		bundle.putString(EXTRA_ORDER_ID, orderId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void refreshDataImpl(String phone) {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Every image state (loading, empty URI, failure) falls back to default_icon, and loaded
		// photos are cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_make_sure_order_detail, container, false);
		// Order matters: views must exist before listeners and texts are set, and initData must
		// fill mOrderPayInfo before setViews reads it. The address request goes last so its
		// response can replace the placeholder layout.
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
		
		payPriceTv = (TextView) view.findViewById(R.id.pay_price_tv);
		makeOrderTv = (TextView) view.findViewById(R.id.make_order_tv);
		
		// Starts in the write-address state; setAddress swaps these two layouts once an address is
		// known.
		writeAddressLayout.setVisibility(View.VISIBLE);
		addressLayout.setVisibility(View.GONE);
	}
	
	private void initData() {
		mOrderId = getArguments().getString(EXTRA_ORDER_ID);
		mOrderPayInfo = (OrderPayInfo) getArguments().getSerializable(EXTRA_ORDER_PAY_INFO);
	}
	
	private void setListeners() {
		writeAddressLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		makeOrderTv.setOnClickListener(this);
	}
	
	private void setViews() {
		mImageLoader.displayImage(mOrderPayInfo.getPhoto(), orderIv, mOptions);
		// Appending "" turns a null value into the text "null" instead of throwing.
		orderTitleTv.setText(mOrderPayInfo.getCollection() + "");
		priceTv.setText(mOrderPayInfo.getPrice() + "");
		payPriceTv.setText("支付: ¥" + mOrderPayInfo.getPrice());
		// Until an address is chosen, the mobile field shows the phone from the pay info;
		// setAddress later overwrites it with the address's phone.
		mobileTv.setText(mOrderPayInfo.getPhone() + "");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_address_layout:
			// Both address layouts and orderPayment launch the same picker with request code 1020,
			// which onActivityResult matches. Changing the code means changing all four places.
			AddressManageActivity.startActivityForResult(1020, mActivity, true);
			break;
		case R.id.receive_address_layout:
			AddressManageActivity.startActivityForResult(1020, mActivity, true);
			break;
		case R.id.make_order_tv:
			orderPayment();
			break;
		}
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		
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
		// Only RESULT_OK with code 1020 updates the address, so a cancelled picker keeps the
		// current choice.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1020:
				handleSelectAddressBack(data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void handleSelectAddressBack(Intent data) {
		if (data == null) {
			return;
		}
		// The picker result is read from the extra "address". A missing or null extra leaves the
		// selection unchanged.
		Address address = (Address) data.getSerializableExtra("address");
		if (address != null) {
			setAddress(address);
		}
	}
	
	private void setAddress(Address address) {
		mSelectAddress = address;
		writeAddressLayout.setVisibility(View.GONE);
		addressLayout.setVisibility(View.VISIBLE);
		nameTv.setText(address.getName() + "");
		mobileTv.setText(address.getPhone() + "");
		// City and street are joined with no separator, so city "A" and street "B" show "AB".
		addressTv.setText(address.getCity() + address.getStreet());
	}
	
	/**
	 * Sends the order id, the address id and the pay-info price; the reply comes back tagged
	 * API_ORDER_PAYMENT.
	 */
	private void orderPayment() {
		// No address chosen yet: let the user pick one first
		if (mSelectAddress == null) {
			AddressManageActivity.startActivityForResult(1020, mActivity, true);
			return;
		}
		AjaxParams params = ParamsUtils.getOrderPaymentParams(mOrderId, mSelectAddress.getId(), mOrderPayInfo.getPrice());
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_ORDER_PAYMENT, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_USER_ADDRESS_LIST:
			handleAddressList(response);
			break;
		case Api.API_ORDER_PAYMENT:
			handleOrderPayment(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// Every failed request, including the background address list, shows its message as a
		// toast.
		ToastUtils.displayToast(mActivity, strMsg);
	}
	
	private void handleOrderPayment(Response response) {
		// Status "1" counts as success. Any other status shows the server message, or "null" if
		// there is none.
		if ("1".equals(response.getStatus())) {
			((MakeSureOrderDetailAcitvity)mActivity).makeOrderSuccess();
			return;
		}
		ToastUtils.displayToast(mActivity, response.getMessage() + "");
	}
	
	private void getAddressList() {
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_USER_ADDRESS_LIST, RequestMethod.POST);
		requestUtils.getData();
	}
	
	private void handleAddressList(Response response) {
		AddressList addressList = (AddressList) response.getResult();
		// A missing or empty list leaves the write-address state in place.
		if (addressList == null || addressList.getList() == null || addressList.getList().size() <= 0) {
			return;
		}
		Address defaultAddress = null;
		// A single address is chosen even if it is not marked default. The loop then lets any
		// address marked "1" win, and with several marked the last one wins. So [A] picks A, [A,
		// B] with neither marked picks none, and [A marked, B marked] picks B.
		if (addressList.getList().size() == 1) {
			defaultAddress = addressList.getList().get(0);
		}
		ArrayList<Address> addresses = addressList.getList();
		for (Address address : addresses) {
			if ("1".equals(address.getIsDefault())) {
				defaultAddress = address;
			}
		}
		if (defaultAddress != null) {
			setAddress(defaultAddress);
		}
	}
}
