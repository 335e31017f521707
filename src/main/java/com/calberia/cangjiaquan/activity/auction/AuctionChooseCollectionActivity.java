/*
 * Lets the user pick an auction item from one of two sources, the collection library or the
 * collect folder, and shows the count of each. Every resume asks again for both counts; the first
 * request shows the LoadingView instead of a progress dialog. A zero count shows an upload prompt,
 * and a tap then opens the screen that creates an item; otherwise the tap opens a picker for a
 * result. An OK result from either picker is passed unchanged back to this activity's caller, and
 * then this activity finishes.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.entity.AuctionCollectionChoose;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.LoadingView;

/**
 * 选择藏品
 * 
 */
public class AuctionChooseCollectionActivity extends BaseFragmengActivity
		implements View.OnClickListener, RequestCompleteListener<BaseEntity> {
	/** 文本标题 */
	private TextView titleTv;
	/** 返回键 */
	private ImageView backIv;
	/** 藏品库布局 */
	private View myCollectionLibLayout;
	/** 藏品夹布局 */
	private View myCollectLibLayout;
	/** 藏品库库存文本 */
	private TextView myCollectionLibTv;
	/**
	 * Upload prompt for the library; its visibility also decides what a tap on the library row
	 * does.
	 */
	private TextView myCollectionTouploadTv;
	/** 藏品夹库存文本 */
	private TextView myCollectLibTv;
	/**
	 * Upload prompt for the collect folder, used the same way as the library prompt.
	 */
	private TextView myCollectToUploadTv;
	/** auction id */
	private String mAuctionId;
	/** 是否是第一次调用onResume */
	private boolean isFirst = true;
	/** 自定义加载画面 */
	private LoadingView loadingView;
	/** auction id */
	private static final String EXTRA_AUCTION_ID = "extra_auction_id";

	/**
	 * 启动该Activity
	 * 
	 * @param activity
	 *            启动Activity的上下文
	 * @param requestCode
	 *            请求码
	 */
	public static void startActivityForResult(Activity activity, int requestCode,
			String auctionId) {
		// The extra key is the same constant initData reads back.
		Intent intent = new Intent(activity, AuctionChooseCollectionActivity.class);
		intent.putExtra(EXTRA_AUCTION_ID, auctionId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_choose_collections);
		initViews();
		initData();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isFirst is cleared only after the request call, so getAuctionCollectionChoose still sees
		// true and skips the dialog over the loading view.
		if (isFirst) {
			loadingView.loading();
			getAuctionCollectionChoose();
			isFirst = false;
		} else {
			// Later resumes, such as returning from an upload screen, refresh the counts with the
			// default request dialog.
			getAuctionCollectionChoose();
		}
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.choose_clooection);

		myCollectionLibLayout = findViewById(R.id.my_collection_lib_layout);
		myCollectLibLayout = findViewById(R.id.my_collect_lib_layout);

		myCollectionLibTv = (TextView) findViewById(R.id.my_collection_lib_tv);
		myCollectLibTv = (TextView) findViewById(R.id.my_collect_lib_tv);

		myCollectionTouploadTv = (TextView) findViewById(R.id.my_collection_upload_tv);
		myCollectToUploadTv = (TextView) findViewById(R.id.my_collect_lib_upload_tv);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The auction id is only forwarded to ChooseCollectionActivity.
		mAuctionId = getIntent().getStringExtra(EXTRA_AUCTION_ID);
	}

	/**
	 * 为控件添加监听处理
	 */
	private void setListeners() {
		backIv.setOnClickListener(this);
		myCollectionLibLayout.setOnClickListener(this);
		myCollectLibLayout.setOnClickListener(this);
		loadingView.setOnFailedClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time this retry runs isFirst is already false, so the request dialog is
				// not suppressed.
				getAuctionCollectionChoose();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_collection_lib_layout:
			// A visible prompt means the last response gave a count of "0"; before any response it
			// keeps the layout's initial visibility.
			if(myCollectionTouploadTv.getVisibility()==View.VISIBLE){//去上传
				CollectionUploadActivity.startActivity(this);
			}else{
				// Request code 1011 is matched in onActivityResult.
				ChooseCollectionActivity.startActivityForResult(this,
						1011, "from_auction",
						mAuctionId,null);
			}
			break;
		case R.id.my_collect_lib_layout:
			if(myCollectToUploadTv.getVisibility()==View.VISIBLE){
				CreateAuctionCollectActivity.startActivity(this);
			}else{
				// Request code 1012 is matched in onActivityResult.
				CollectListActivity.startActivityForResult(this,
						1012);
			}
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1011:
			// An OK result is passed on as this activity's result before it finishes; a cancel
			// leaves this screen open.
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case 1012:
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 请求藏品库和藏品夹的藏品数量
	 */
	private void getAuctionCollectionChoose() {
		AjaxParams params = ParamsUtils.getAuctionCollectionChooseParams(this);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_AUCTION_COLLECTION_CHOOSE, params, RequestMethod.POST);
		if (isFirst) {
			requestUtils.setShowDialog(false);
		}
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity response, int whichRequest) {
		if (response != null && response instanceof Response) {
			Response tempResponse = (Response) response;
			switch (whichRequest) {
			case Api.API_AUCTION_COLLECTION_CHOOSE:
				handAuctionCollectionChoose(tempResponse);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable error, int errorNo,
			String strMsg, int whichRequest) {
		// Every failure, even on a later refresh, shows the toast and switches the loading view to
		// its failed state.
		ToastUtils.displayCenterToast(this, ""+strMsg);
		loadingView.loadFailed();
	}

	/**
	 * 处理服务端的返回数据，更新藏品库和藏品夹的库存信息
	 * 
	 * @param tempResponse
	 *            server response
	 */
	private void handAuctionCollectionChoose(Response tempResponse) {
		Object object = tempResponse.getResult();
		if (object != null && object instanceof AuctionCollectionChoose) {
			AuctionCollectionChoose choose = (AuctionCollectionChoose) object;
			String libCount = choose.getCollection();
			// A missing count is shown and treated as "0".
			if (CommonUtils.isNull(libCount)) {
				libCount = "0";
			}
			String collectCount = choose.getCollect();
			if (CommonUtils.isNull(collectCount)) {
				collectCount = "0";
			}
			myCollectionLibTv.setText(getResources().getString(
					R.string.my_collection_lib, "" + libCount));
			myCollectLibTv.setText(getResources().getString(
					R.string.my_collect_lib, "" + collectCount));
			// This is an exact string match: null becomes "0" and shows the prompt, while "3"
			// hides it.
			if("0".equals(libCount)){
				myCollectionTouploadTv.setVisibility(View.VISIBLE);
			}else{
				myCollectionTouploadTv.setVisibility(View.INVISIBLE);
			}
			if("0".equals(collectCount)){
				myCollectToUploadTv.setVisibility(View.VISIBLE);
			}else{
				myCollectToUploadTv.setVisibility(View.INVISIBLE);
			}
			loadingView.loadSuccess();
		} else {
			// A result of any other type is treated like a failed load.
			loadingView.loadFailed();
		}
	}
}
