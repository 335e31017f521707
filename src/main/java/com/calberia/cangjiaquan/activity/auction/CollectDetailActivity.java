/*
 * Shows one collect: a header with its name, end time and introduction sits above a grid of its
 * collections, filled by the API_COLLECT_INFO request. onCreate reads the intent extras, builds
 * the header, wires the views and shows the extras, then fetches the info unless the collect was
 * just created. The response overwrites the header and replaces mCollections, the list the grid
 * adapter draws from. The add button opens ChooseCollectionActivity with request code 1008, and a
 * RESULT_OK return fetches the info again. The ok button checks the header fields and sends
 * API_EDIT_COLLECT; both requests report back through the two request callbacks, which dispatch on
 * the request code.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.HeaderGridView;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshGridView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.adapter.CollectDetailGridAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CollectCollection;
import com.calberia.cangjiaquan.entity.CollectInfo;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.OnDateSelectedListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DateDialogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.CollectDetailPopupWindow;
import com.calberia.cangjiaquan.view.LoadingView;
import com.calberia.cangjiaquan.view.ShareDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 藏品集详情
 */
public class CollectDetailActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>,
		PullToRefreshBase.OnRefreshListener<HeaderGridView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		OnDateSelectedListener {

	private static final String TAG = "ChooseCollectionActivity";

	/**
	 * Intent extra keys; each starter below writes them and initData reads them. A missing boolean
	 * extra reads as false and a missing string extra reads as null.
	 */
	private static final String EXTRA_IS_FIRST_CREATED = "extra_is_first_created";
	private static final String EXTRA_COLLECT_ID = "extra_collect_id";
	private static final String EXTRA_COLLECT_NAME = "extra_collect_NAME";
	private static final String EXTRA_COLLECT_END_TIME = "extra_collect_end_time";
	private static final String EXTRA_COLLECT_INTRODUCTION = "extra_collect_introduction";

	private ImageView mBackImg;
	private TextView mTitleTv;
	private RelativeLayout mMoreLayout;
	private PullToRefreshGridView mListView;

	private TextView addCollectionTv;

	// ==header==
	private View headerView;
	private TextView collectNameEt;
	private TextView endTimeTv;
	private EditText introductionEt;
	// 点击文字显示隐藏介绍
	private View introduceLabelLayout;
	private ImageView introduceArrowIv;

	private View endTimeLayout;

	private View numLayout;
	private TextView numTv;

	private LoadingView mLoadingView;

	private CollectDetailGridAdapter mAdapter;

	/**
	 * This is the same list instance handed to mAdapter in init, so code that changes it must call
	 * notifyDataSetChanged to update the grid.
	 */
	private List<CollectCollection> mCollections;

	private int mPage = 1;
	private boolean mCanLoadMore;
	private boolean isRefresh = true;
	@SuppressWarnings("unused")
	private int mTotalSize;

	private String mCollectId; // 藏品集id

	// intent extra
	private String mCollectionName; // 藏品集名称
	private String mEndTime; // 藏品集结束时间
	private String mIntroduction; // 介绍

	/**
	 * When true, the info request is skipped in onCreate and the count line in the header stays
	 * hidden, including after any later info response.
	 */
	private boolean mIsFirstCreated;

	private ShareDialog mShareDialog;

	private TextView okTv;

	public static void startActivity(Context context, String collectId,
			String collectName, String endTime, String introduction) {
		Intent intent = new Intent(context, CollectDetailActivity.class);
		intent.putExtra(EXTRA_COLLECT_ID, collectId);
		intent.putExtra(EXTRA_COLLECT_NAME, collectName);
		intent.putExtra(EXTRA_COLLECT_END_TIME, endTime);
		intent.putExtra(EXTRA_COLLECT_INTRODUCTION, introduction);
		context.startActivity(intent);
	}

	public static void startActivityFirstCreated(Context context,
			boolean isFirstCreated, String collectId, String collectName,
			String endTime, String introduction) {
		Intent intent = new Intent(context, CollectDetailActivity.class);
		intent.putExtra(EXTRA_IS_FIRST_CREATED, isFirstCreated);
		intent.putExtra(EXTRA_COLLECT_ID, collectId);
		intent.putExtra(EXTRA_COLLECT_NAME, collectName);
		intent.putExtra(EXTRA_COLLECT_END_TIME, endTime);
		intent.putExtra(EXTRA_COLLECT_INTRODUCTION, introduction);
		context.startActivity(intent);
	}

	/**
	 * Only the id is passed, so name, end time and introduction are null until the info response
	 * fills the header.
	 */
	public static void startActivity(Context context, String collectId) {
		Intent intent = new Intent(context, CollectDetailActivity.class);
		intent.putExtra(EXTRA_COLLECT_ID, collectId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collect_detail);

		// The order is required. initHeaderView reads mIsFirstCreated set by initData, init adds
		// headerView to the grid and initEvents registers listeners on header views, so the header
		// must exist first. initDisplay runs last and replaces the title that init set from the
		// name.
		initData();
		initHeaderView();
		init();
		initDisplay();

		// The info is fetched unless the collect was just created: that one has no collections
		// yet, and the header shows the intent values.
		if (!mIsFirstCreated) {
			// 显示loadingview
			mLoadingView.loading();
			getCollectInfo();
		}
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("" + mCollectionName);

		mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		mMoreLayout.setVisibility(View.VISIBLE);

		addCollectionTv = (TextView) findViewById(R.id.add_collection_tv);

		mListView = (PullToRefreshGridView) findViewById(R.id.list_view);
		// The header has to be added before setAdapter further down; pull-to-refresh is disabled,
		// so no pull gesture starts onRefresh.
		mListView.getRefreshableView().addHeaderView(headerView);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);

		okTv = (TextView) findViewById(R.id.ok_tv);

		// mCanLoadMore is still its default false here, so this call only writes false back into
		// it.
		onLoadComplete(mCanLoadMore);

		initEvents();

		mCollections = new ArrayList<CollectCollection>();

		mAdapter = new CollectDetailGridAdapter(this, mCollections);
		mListView.setAdapter(mAdapter);

	}

	private void initData() {
		Intent intent = getIntent();
		mCollectId = intent.getStringExtra(EXTRA_COLLECT_ID);
		mCollectionName = intent.getStringExtra(EXTRA_COLLECT_NAME);
		mEndTime = intent.getStringExtra(EXTRA_COLLECT_END_TIME);
		mIntroduction = intent.getStringExtra(EXTRA_COLLECT_INTRODUCTION);

		mIsFirstCreated = intent.getBooleanExtra(EXTRA_IS_FIRST_CREATED, false);

	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		addCollectionTv.setOnClickListener(this);
		introduceLabelLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		okTv.setOnClickListener(this);

		mLoadingView.setOnFailedClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCollectInfo();
				mLoadingView.loading();
			}
		});
	}

	private void initDisplay() {
		mTitleTv.setText(R.string.collect_detail);
		// 藏品集名称
		collectNameEt.setText(mCollectionName + "");
		// 结束时间
		endTimeTv.setText(mEndTime + "");
		// 简介
		introductionEt.setText(mIntroduction + "");
	}

	private void initHeaderView() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.layout_collect_detail_header, null);

		collectNameEt = (TextView) headerView
				.findViewById(R.id.collect_name_edit);
		endTimeTv = (TextView) headerView.findViewById(R.id.end_time_tv);
		introductionEt = (EditText) headerView.findViewById(R.id.introduction_et);

		introduceLabelLayout = headerView
				.findViewById(R.id.introduce_label_layout);
		introduceArrowIv = (ImageView) headerView.findViewById(R.id.arrow_iv);

		endTimeLayout = headerView.findViewById(R.id.end_time_layout);

		numLayout = headerView.findViewById(R.id.num_layout);
		numTv = (TextView) headerView.findViewById(R.id.num_tv);

		if (mIsFirstCreated) {
			numLayout.setVisibility(View.GONE);
		}

		// All three header fields start disabled; only canEdit(true) in handEditCollect turns them
		// on.
		canEdit(false);
	}

	private void canEdit(boolean enabled) {
		collectNameEt.setEnabled(enabled);
		endTimeLayout.setEnabled(enabled);
		introductionEt.setEnabled(enabled);
	}

	private void getCollectInfo() {
		AjaxParams params = ParamsUtils.getCollectInfoParams(this, ""
				+ mCollectId);
		// No request dialog is shown; callers show progress through mLoadingView.loading()
		// instead.
		RequestUtils mRequestUtils = new RequestUtils(this, this,
				Api.API_COLLECT_INFO, params, RequestMethod.POST);
		mRequestUtils.setShowDialog(false);
		mRequestUtils.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_tv:
			editCollect();

			break;
		case R.id.add_collection_tv:
			// 跳转到添加藏品界面
			ChooseCollectionActivity.startActivityForResult(this,
					1008, "from_collect", mCollectId,
					Collection.convert(mCollections));
			break;
		case R.id.end_time_layout:
			// 显示选择日期layout
			showDateDialog();
			break;
		case R.id.introduce_label_layout:
			// 显示隐藏Introduce
			showOrHideIntroduce();
			break;
		case R.id.left_img:
			finish();
			break;
		case R.id.more_layout:
			handleMoreClick();
			break;
		}

	}

	private void showDateDialog() {
		DateDialogUtils util = new DateDialogUtils(this);
		util.showDateDialog(this);
		// The chosen date comes back through onDateSelected and only changes endTimeTv; nothing is
		// sent until editCollect runs.
		util.setOnDateSelectedListener(this);
	}

	private void showOrHideIntroduce() {
		if (introductionEt.getVisibility() == View.VISIBLE) {
			introductionEt.setVisibility(View.GONE);
			introduceArrowIv.setImageResource(R.drawable.arrow_close);
		} else {
			introductionEt.setVisibility(View.VISIBLE);
			introduceArrowIv.setImageResource(R.drawable.arrow_open);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int requestCode) {
		// This runs for every completed request, whatever its code; a result that is not a
		// Response is otherwise ignored and leaves the loading view as it was.
		mListView.onRefreshComplete();
		if (result != null && result instanceof Response) {
			Response response = (Response) result;
			switch (requestCode) {
			case Api.API_COLLECT_INFO:
				handCollectInfo(response);
				break;
			case Api.API_EDIT_COLLECT:
				handEditCollect(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int requestCode) {
		switch (requestCode) {
		case Api.API_COLLECT_INFO:
			// The failed state's click listener set in initEvents retries the request.
			mLoadingView.loadFailed();

			break;

		case Api.API_EDIT_COLLECT:
			// 失败
			ToastUtils.displayToast(this, R.string.edit_failed);
			break;
		}
	}

	private void handCollectInfo(Response response) {

		if (response != null) {
			Object result = response.getResult();
			if (result != null && result instanceof CollectInfo) {
				CollectInfo collectInfo = (CollectInfo) result;

				// 藏品集名称
				collectNameEt.setText(collectInfo.getName() + "");
				// 结束时间
				endTimeTv.setText(collectInfo.getEnd() + "");
				// 简介
				introductionEt.setText(collectInfo.getDesc() + "");

				// Both branches show the count line with owners and number, but only a non-empty
				// list replaces mCollections; with an empty or null list the grid keeps its
				// earlier items.
				if (collectInfo.getCollections() != null
						&& !collectInfo.getCollections().isEmpty()) {
					mCollections.clear();
					mCollections.addAll(collectInfo.getCollections());
					numLayout.setVisibility(View.VISIBLE);
					setNumTv(collectInfo.getOwners(), collectInfo.getNumber());
				} else {
					// 没有藏品时，是否显示"共有几件藏品，几个人参与"呢
					numLayout.setVisibility(View.VISIBLE);
					setNumTv(collectInfo.getOwners(), collectInfo.getNumber());
				}

				// 新创建的藏品集，没有“藏品集有几件藏品多少人参与”
				if (mIsFirstCreated) {
					numLayout.setVisibility(View.GONE);
				}

				// 清除掉空的藏品，即id为空的藏品
				Iterator<CollectCollection> iter = mCollections.iterator();
				// Items are removed through the iterator because removing from the list inside the
				// loop would throw ConcurrentModificationException. An item is dropped when
				// CommonUtils.isNull reports its id.
				while (iter.hasNext()) {
					CollectCollection c = iter.next();
					if (CommonUtils.isNull(c.getId())) {
						iter.remove();
					}
				}

				mAdapter.notifyDataSetChanged();
				// 显示加载成功
				mLoadingView.loadSuccess();
			}
		}

	}

	private void handEditCollect(Response response) {
		// Success is a status of exactly "1"; any other status, including null, shows nothing.
		if (response != null && "1".equals(response.getStatus())) {
			canEdit(true);
			// 成功
			ToastUtils.displayToast(this, R.string.edit_success);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		isRefresh = true;
		// No request is made here; the refresh is ended at once.
		mListView.onRefreshComplete();

		mListView.onLoadComplete(false);

	}

	@Override
	public void onLastItemVisible() {
		isRefresh = false;
		// Any later pull is turned off when the last grid item comes into view.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		showFooter();

	}

	private void showFooter() {

	}

	private void onLoadComplete(boolean canLoad) {
		mCanLoadMore = canLoad;
	}

	private void handleMoreClick() {
		CollectDetailPopupWindow popupWindow = new CollectDetailPopupWindow(this);
		popupWindow
				.setOnMenuClickListener(new CollectDetailPopupWindow.OnMenuClickListener() {

					@Override
					public void onMenuClick(int what) {
						// Only menu value 1 is handled: ActivitiesManager is asked to pop
						// activities except MainActivity. Any other value does nothing.
						switch (what) {
						case 1:
							// 回到首页
							ActivitiesManager.getInstance().popExceptActivity(
									MainActivity.class);
							break;
						}
					}

				});

		popupWindow.showAsDropDown(mMoreLayout);

	}

	@SuppressWarnings("unused")
	private void preEdit() {

		// 可编辑
		canEdit(true);
		// 隐藏"+添加藏品"
		addCollectionTv.setVisibility(View.INVISIBLE);

		okTv.setVisibility(View.VISIBLE);
	}

	private void editCollect() {
		// Checks run in order name, end time, start against end, introduction, and the first
		// failure shows a centred toast and returns before any request is sent.
		mCollectionName = collectNameEt.getText().toString();
		if (CommonUtils.isNull(mCollectionName)) {
			// 请输入拍场名称
			ToastUtils.displayCenterToast(this,
					R.string.input_auction_collect_name);
			return;
		}
		mEndTime = endTimeTv.getText().toString();
		if (CommonUtils.isNull(mEndTime)) {
			// 选择拍场结束时间
			ToastUtils.displayCenterToast(this, R.string.choose_end_time);
			return;
		}
		// The start time is the current time, formatted by CommonUtils.convertToTime2, and it is
		// sent as the collect's start.
		String startTime = CommonUtils
				.convertToTime2(System.currentTimeMillis());
		// The two texts are compared as strings, and an end equal to the start is rejected along
		// with earlier ones.
		if (startTime.compareTo(mEndTime) >= 0) {
			// 结束时间必须比开始时间大
			ToastUtils.displayCenterToast(this,
					R.string.end_must_bigger_than_start);
			return;
		}

		mIntroduction = introductionEt.getText().toString();
		if (CommonUtils.isNull(mIntroduction)) {
			// 请输入简要描述
			ToastUtils.displayCenterToast(this, R.string.please_input_brief_introduction);
			return;
		}

		String owner = "";

		AjaxParams params = ParamsUtils.getEditCollectParams(this, mCollectId,
				mCollectionName, mIntroduction, startTime, mEndTime, owner);

		RequestUtils mRequestUtils = new RequestUtils(this, this,
				Api.API_EDIT_COLLECT, params, RequestMethod.POST);
		mRequestUtils.getData();
	}

	@Override
	public void onDateSelected(String date) {
		endTimeTv.setText("" + date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 添加藏品返回
		case 1008:
			handleChooseCollectionBack(resultCode, data);
			break;
		}
		// super is called for every request code, after any handling of 1008.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleChooseCollectionBack(int resultCode, Intent data) {
		// A cancelled or failed return leaves the grid unchanged; only RESULT_OK fetches the info
		// again.
		if (resultCode != RESULT_OK) {
			return;
		}

		getCollectInfo();
	}

	/**
	 * 参加人数
	 */
	private void setNumTv(String owners, String num) {
		// Example: num "5" and owners "3" give the line 共5件藏品,3人参与, with both numbers wrapped in
		// font tags of color #e85357 that Html.fromHtml renders.
		String text = "目前此征集场共<font color='#e85357'>" + num + "</font>件藏品,<font color='#e85357'>" + owners
				+ "</font>人参与";
		numTv.setText(Html.fromHtml(text));
	}

	@SuppressWarnings("unused")
	private void showShareLayout() {
		if (mShareDialog == null) {
			mShareDialog = new ShareDialog(this);
		}
		mShareDialog.show();
	}

}
