/*
 * Shows the user's shipping addresses in a pull-to-refresh list, lets them add, delete or set a
 * default address, and in select mode returns the tapped address to the caller. Every onResume and
 * every pull posts the list request, and each response replaces mAddresses and rebuilds the
 * adapter over it. Set-default and delete are started from adapter callbacks. All three requests
 * report back to onRequestCompleteListener or onRequestFailListener, which route by request id to
 * the matching handler. A successful change reloads the list instead of editing it locally.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.AddressListAdapter;
import com.calberia.cangjiaquan.entity.Address;
import com.calberia.cangjiaquan.entity.AddressList;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ConfirmDialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;

/***
 * 地址管理界面(收货地址管理)
 * 
 */
public class AddressManageActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity>, PullToRefreshBase.OnRefreshListener<ListView>, AddressListAdapter.DefaultAdressListener, AddressListAdapter.DeleteAdressListener, AdapterView.OnItemClickListener {
    /**
     * Intent key read in onCreate. When true, tapping a row returns that address, and a confirmed
     * set-default returns the new default, via setResult instead of staying on this screen.
     */
    public static final String EXTRA_IS_SELECTED_MODE = "extra_is_selected_mode";
    private static final String TAG = "UserCenterActivity";
    private TextView mTitleTv;
    private ArrayList<Address> mAddresses = new ArrayList<Address>();
    private View mEmptyLayout;
    private View mEmptyAddLayout;
    private PullToRefreshListView mListView;
    private AddressListAdapter mAdapter;
    private View mHasDataLayout;
    private View mHasDataAddLayout;
    private ImageView mBackImg;
    /**
     * The first address whose isDefault is "1", found by setSelectedAddress and handed to the
     * adapter so that row can be marked.
     */
    private Address mSelectedAdress;// 指定的收货地址
    /**
     * The address whose set-default request was sent last, kept so handleSetDefaultAdress can
     * return it in select mode once the server confirms.
     */
    private Address mDefaultAddress;
    private boolean mIsSelectMode = false;// 是否是选择模式

    /***
	 * 
	 * @param activity
	 * @param requestCode
	 * @param isSelectMode
	 *            是否是选择模式
	 */
    public static void startActivityForResult(int requestCode, Activity activity, boolean isSelectMode) {
	// The caller gets RESULT_OK with the chosen Address under the key "address" (see backResult).
	Intent intent = new Intent(activity, AddressManageActivity.class);
	intent.putExtra(EXTRA_IS_SELECTED_MODE, isSelectMode);
	activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_address_manage);
	init();
	// Read after init, which is fine because the flag is only consulted in click and response
	// callbacks that run after onCreate returns.
	mIsSelectMode = getIntent().getBooleanExtra(EXTRA_IS_SELECTED_MODE, false);

    }

    @Override
    protected void onResume() {
	super.onResume();
	// Reloading on every resume makes addresses added in AddAddressActivity appear on return.
	// initDisplay runs before the response arrives, so it binds the adapter to whatever list is
	// currently held.
	getAddressList();
	initDisplay();
    }

    private void init() {
	mBackImg = (ImageView) findViewById(R.id.left_img);
	mBackImg.setVisibility(View.VISIBLE);
	mTitleTv = (TextView) findViewById(R.id.title_tv);
	mTitleTv.setText(R.string.address_manager);
	mListView = (PullToRefreshListView) findViewById(R.id.list_view);
	mEmptyLayout = findViewById(R.id.empty_layout);
	mEmptyAddLayout = findViewById(R.id.empty_add_address_layout);
	mHasDataLayout = findViewById(R.id.has_data_layout);
	mHasDataAddLayout = findViewById(R.id.has_data_add_address_layout);
	initEvents();
    }

    private void initDisplay() {
	// A new adapter is built on each call because handleAddressList replaces the mAddresses
	// reference, and an older adapter would still point at the previous list.
	mAdapter = new AddressListAdapter(this, mAddresses);
	mListView.setAdapter(mAdapter);
	mAdapter.setOnDefaultAdressListener(this);
	mAdapter.setOnDeleteAdressListener(this);
	setSelectedAddress();
    }

    private void initEvents() {
	mBackImg.setOnClickListener(this);
	mEmptyAddLayout.setOnClickListener(this);
	mHasDataAddLayout.setOnClickListener(this);
	mListView.setOnRefreshListener(this);
	mListView.setOnItemClickListener(this);
    }

    /***
     * 获取收获地址列表
     */
    private void getAddressList() {

	// Takes no params; the reply arrives in onRequestCompleteListener with whichRequest equal to
	// API_USER_ADDRESS_LIST.
	RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_ADDRESS_LIST, RequestMethod.POST);
	requestUtils.getData();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.empty_add_address_layout:
	case R.id.has_data_add_address_layout:
	    LogUtils.i(TAG, "add layout");
	    CommonUtils.launchActivity(this, AddAddressActivity.class);
	    break;
	case R.id.left_img:
	    finish();
	    break;
	}
    }

    @Override
    public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
	// Called for every request type, so a spinner started by a pull stops whichever response comes
	// back first.
	mListView.onRefreshComplete();
	// Results that are not a Response are ignored, and only the refresh indicator is reset.
	if (null != result && result instanceof Response) {
	    Response response = (Response) result;
	    switch (whichRequest) {
	    case Api.API_USER_ADDRESS_LIST:
		handleAddressList(response);
		break;
	    case Api.API_USER_ADDRESS_DEFAULT:
		handleSetDefaultAdress(response);
		break;
	    case Api.API_USER_ADDRESS_DELETE:
		handleDeleteAddress(response);
		break;
	    }
	}

    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
	mListView.onRefreshComplete();
	// A failed list load shows the empty layout and then falls through to the toast below. A
	// failed set-default reloads the list so the rows again match the server.
	switch (whichRequest) {
	case Api.API_USER_ADDRESS_LIST:
	    isEmpty(true);
	case Api.API_USER_ADDRESS_DELETE:
	    // Concatenating with "" turns a null message into the text "null" instead of passing null.
	    ToastUtils.displayToast(this, strMsg + "");
	    break;
	case Api.API_USER_ADDRESS_DEFAULT:
	    ToastUtils.displayToast(this, strMsg + "");
	    getAddressList();
	    break;
	}
    }

    private void handleAddressList(Response response) {
	String status = response.getStatus();
	// Status "0" means the server holds no addresses. Any other status expects an AddressList, and
	// a null result or a null or empty list is also shown as the empty layout.
	if ("0".equals(status)) {
	    isEmpty(true);
	    LogUtils.i(TAG, "暂无收获地址");
	} else {// 有收获地址，显示地址列表
	    AddressList result = (AddressList) response.getResult();
	    if (null == result) {
		isEmpty(true);
	    } else {

		// Replaces the list reference, so initDisplay below must rebuild the adapter for the new
		// data to show.
		mAddresses = result.getList();
		if (null == mAddresses || mAddresses.isEmpty()) {
		    isEmpty(true);
		} else {
		    isEmpty(false);
		    LogUtils.i(TAG, "有收获地址");
		    initDisplay();
		}
	    }

	}
    }

    private void handleSetDefaultAdress(Response response) {
	String status = response.getStatus();
	// Only status "1" counts as success; any other status is ignored with no message. In select
	// mode the new default is returned and the screen closes. Otherwise the list is reloaded so
	// the default marker moves.
	if ("1".equals(status)) {
	    if (mIsSelectMode) {
		backResult(mDefaultAddress);
	    } else {
		getAddressList();
		ToastUtils.displayToast(this, "设置成功");
	    }

	}
    }

    private void handleDeleteAddress(Response response) {
	String status = response.getStatus();
	// On success the list is reloaded from the server rather than the row being removed locally.
	if ("1".equals(status)) {
	    getAddressList();
	}
    }

    /**
     * Shows exactly one of the two layouts: the empty one or the list one.
     */
    private void isEmpty(boolean empty) {
	mEmptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
	mHasDataLayout.setVisibility(!empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	getAddressList();
    }

    private void setSelectedAddress() {
	if (null == mAddresses || mAddresses.isEmpty()) {
	    return;
	}

	// Stops at the first match. For example, if the isDefault flags are "0", "1", "1", the second
	// address is selected.
	for (Address address : mAddresses) {
	    if ("1".equals(address.getIsDefault())) {
		mSelectedAdress = address;
		break;
	    }
	}

	mAdapter.setSelectedAdress(mSelectedAdress);
    }

    @Override
    public void onSetDefaultAddress(Address adress) {
	setDefaultAddress(adress.getId());
	// Remembered for handleSetDefaultAdress, which returns it in select mode.
	mDefaultAddress = adress;
    }

    /***
     * 设置默认的收获地址
     * 
     * @param id
     */
    private void setDefaultAddress(String id) {
	AjaxParams params = ParamsUtils.getUserAddressDefaultParams(this, id);
	RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_ADDRESS_DEFAULT, params, RequestMethod.POST);
	requestUtils.setDialogMessage("设置中...");
	requestUtils.getData();
    }

    @Override
    public void onDeleteAddress(final String id) {
	// The delete request is sent only after the user confirms. The id is final so the anonymous
	// listener can capture it.
	ConfirmDialogUtils.showDialog(this, "提示", "您确认要删除该地址吗?", new ConfirmDialogUtils.DialogDismissListener() {

	    @Override
	    public void onDialogEventsOK() {
		deleteAddress(id);
	    }
	});

    }

    /****
     * 删除收获地址
     * 
     * @param id
     */
    private void deleteAddress(String id) {
	AjaxParams params = ParamsUtils.getUserAddressDeleteParams(this, id);
	// Its reply is routed by API_USER_ADDRESS_DELETE to handleDeleteAddress.
	RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_ADDRESS_DELETE, params, RequestMethod.POST);
	requestUtils.getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Outside select mode, tapping a row does nothing.
	if (mIsSelectMode) {
	    // The item is read through the adapter the ListView actually holds, so the position is
	    // resolved there. The null check skips positions that map to no address.
	    Address address = (Address) parent.getAdapter().getItem(position);
	    if (null != address) {
		backResult(address);
	    }
	}

    }

    private void backResult(Address address) {
	Intent intent = new Intent();
	// putExtra with an Address compiles only because Address is Serializable or Parcelable; the
	// caller reads it back under "address".
	intent.putExtra("address", address);
	setResult(Activity.RESULT_OK, intent);
	finish();
    }
}
