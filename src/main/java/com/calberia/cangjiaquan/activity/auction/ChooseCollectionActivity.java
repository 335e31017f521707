/*
 * Lets the user pick collection items from a paged grid loaded from the server, keeping a
 * selection list that the caller can pre-fill through the launch intent. onCreate reads the
 * extras, wires the views and adapter, then requests page 1; every reply comes back through
 * onRequestCompleteListener, which either merges a page or handles an existence check. Pull-down
 * reloads page 1, and reaching the last item requests mPage, with isRefresh deciding whether the
 * reply replaces or extends the list. On confirm, the selected ids are joined and checked against
 * the collect or auction session named by mFrom. If none already exists there, or the check
 * request fails, the price editor opens with request code 1007, and its OK result is passed back
 * to this screen's caller.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.HeaderGridView;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshGridView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.adapter.CollectChoseCollectionGridAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.CollectionExist;
import com.calberia.cangjiaquan.entity.MyCollection;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择藏品
 * 
 */
public class ChooseCollectionActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>,
		PullToRefreshBase.OnRefreshListener<HeaderGridView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		CollectChoseCollectionGridAdapter.UploadCollectionListener,
		CollectChoseCollectionGridAdapter.OnItemClickListener {

	private static final String TAG = "ChooseCollectionActivity";

	private static final String EXTRA_COLLECT_ID = "extra_collect_id";

	private static final String EXTRA_COLLECTIONS = "extra_collections";

	private static final String EXTRA_FROM = "extra_from";

	private ImageView mBackImg;
	private TextView mTitleTv;
	private RelativeLayout mMoreLayout;

	private PullToRefreshGridView mListView;
	private View footerView;

	private CollectChoseCollectionGridAdapter mAdapter;
	private List<Collection> mCollections;

	private TextView mCountTv;
	private TextView mOkTv;

	/**
	 * Set only by onLoadComplete; true switches the grid to BOTH mode so pulling up can load the
	 * next page.
	 */
	private boolean mCanLoadMore;

	/**
	 * Next page number to request on load-more; handCollection sets it to 2 after a refresh that
	 * returned items.
	 */
	private int mPage = 1;
	/**
	 * True means the next non-empty page replaces mCollections; false means it is appended.
	 */
	private boolean isRefresh = true;

	/**
	 * Total count reported by the server, compared with mCollections.size() to decide whether more
	 * pages remain.
	 */
	private int mTotalSize;

	private String mCollectId;

	/**
	 * Replaced by the launch extra when one is given; the adapter gets this same list object in
	 * initDisplay.
	 */
	private ArrayList<Collection> mSelectedCollections = new ArrayList<Collection>();

	private String mFrom;

	public static final String FROM_COLLECT = "from_collect";

	public static final String FROM_AUCTION = "from_auction";

	/**
	 * Pass FROM_COLLECT or FROM_AUCTION as from, since handleOkTv sends no request for any other
	 * value.
	 */
	public static void startActivityForResult(Activity activity,
			int requestCode, String from, String collectId,
			ArrayList<Collection> selectedList) {
		Intent intent = new Intent(activity, ChooseCollectionActivity.class);
		intent.putExtra(EXTRA_COLLECT_ID, collectId);
		intent.putExtra(EXTRA_COLLECTIONS, selectedList);
		intent.putExtra(EXTRA_FROM, from);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_collection);
		initData();
		init();
		initDisplay();
		// The request must come after initDisplay, because the reply writes into mCollections and
		// mAdapter, which initDisplay creates.
		getCollectionList(mPage);
	}

	private void initData() {
		Serializable object = getIntent().getSerializableExtra(
				EXTRA_COLLECTIONS);
		if (object != null) {
			mSelectedCollections = (ArrayList<Collection>) object;
		}
		mCollectId = getIntent().getStringExtra(EXTRA_COLLECT_ID);
		mFrom = getIntent().getStringExtra(EXTRA_FROM);
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.my_connection);
		mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		mMoreLayout.setVisibility(View.VISIBLE);
		mListView = (PullToRefreshGridView) findViewById(R.id.list_view);
		footerView = (View) findViewById(R.id.fl_footer_inner);
		mCountTv = (TextView) findViewById(R.id.count_tv);
		mOkTv = (TextView) findViewById(R.id.ok_tv);
		initEvents();
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		mOkTv.setOnClickListener(this);
	}

	private void initDisplay() {
		// mCanLoadMore is still false at this point, so the onLoadComplete call below puts one
		// null marker into the empty list and sets pull-down-only mode.
		mListView.onLoadComplete(false);
		mCollections = new ArrayList<Collection>();
		mAdapter = new CollectChoseCollectionGridAdapter(this, mCollections,
				mSelectedCollections);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnUploadCollectionListener(this);
		mAdapter.setOnItemClickListener(this);
		initOkBtnDisplay();
		onLoadComplete(mCanLoadMore);
	}

	private void getCollectionList(int page) {
		// The page goes to the server as a string, e.g. page 2 becomes "2".
		AjaxParams params = ParamsUtils.getMyCollectionParams(this, "" + page);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_MY_COLLECTION, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_tv:
			handleOkTv();
			break;
		case R.id.left_img:
			this.finish();
			break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity baseEntity,
			int whichRequest) {
		// The refresh indicator is stopped for every reply, whichever request it answers.
		mListView.onRefreshComplete();
		if (null != baseEntity && baseEntity instanceof Response) {
			Response response = (Response) baseEntity;
			Object result = response.getResult();
			switch (whichRequest) {
			case Api.API_MY_COLLECTION:
				if (result instanceof MyCollection) {
					MyCollection myCollection = (MyCollection) result;
					// The server sends the total as a string, which is parsed here.
					mTotalSize = Integer.valueOf(myCollection.getTotal());
					List<Collection> collections = myCollection.getList();
					handCollection(collections);
				}
				break;
			case Api.API_COLLECT_COLLECTION_EXIST:
				handExistCollect(response);
				break;
			case Api.API_AUCTION_COLLECTION_EXIST:
				handExistAuction(response);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onRequestFailListener(Throwable error, int errorNo,
			String strMsg, int whichRequest) {
		// A failure restores pull-down mode, which load-more had disabled, and recomputes
		// load-more from the current counts.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.onLoadComplete(mCollections.size() < mTotalSize);
		onLoadComplete(mCollections.size() < mTotalSize);
		switch (whichRequest) {
		case Api.API_COLLECT_COLLECTION_EXIST:
		case Api.API_AUCTION_COLLECTION_EXIST:
			// The price editor is opened with the current selection even though the existence
			// check failed.
			EditAuctionPriceActivity.startActivityForResult(this, 1007, mFrom,
					mCollectId, mSelectedCollections);
			break;
		default:
			break;
		}

	}

	/**
	 * Trace: first load with mPage 1 and isRefresh true gives 2, then clears (dropping the null
	 * marker), sets 2 and adds the items. A later load-more with mPage 2 gives 3 and appends. An
	 * empty or null page leaves both mPage and the list unchanged.
	 */
	private void handCollection(List<Collection> collections) {
		if (collections != null && !collections.isEmpty()) {
			mPage++;
			if (isRefresh) {
				mCollections.clear();
				mPage = 2;
			}
			mCollections.addAll(collections);
		}
		mAdapter.notifyDataSetChanged();
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.onLoadComplete(mCollections.size() < mTotalSize);
		// Same test as size < total: with total 25, 20 loaded gives true (BOTH mode), and 25
		// loaded gives false, which adds the end marker.
		onLoadComplete(mCollections.size() >= mTotalSize ? false : true);
	}

	// 刷新
	@Override
	public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
		isRefresh = true;
		mListView.onRefreshComplete();
		mListView.onLoadComplete(false);
		// Page 1 is requested explicitly; mPage is reset in handCollection only once that page
		// returns items.
		getCollectionList(1);
	}

	// 加载更多
	@Override
	public void onLastItemVisible() {
		isRefresh = false;
		// Pulling is disabled while the next page loads; handCollection or the failure handler
		// restores it.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		getCollectionList(mPage);
		showFooter();
	}

	private void showFooter() {
		// Sets the footer to GONE, so it stays hidden during load-more as well.
		footerView.setVisibility(View.GONE);
	}

	/**
	 * When no more pages remain, appends a single null to mCollections as an end marker for the
	 * adapter. Checking the last element keeps repeated calls from stacking markers: [a, b]
	 * becomes [a, b, null] and stays that way.
	 */
	private void onLoadComplete(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (mCanLoadMore) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// 如果此次没有更多，也添加一个空对象
			if (mCollections != null) {
				int size = mCollections.size();
				if (size == 0) {
					mCollections.add(null);
				} else if (mCollections.get(size - 1) != null) {
					mCollections.add(null);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onUploadCollection() {
		CommonUtils.launchActivityForResult(this,
				CollectionUploadActivity.class, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled; cancelled uploads or price edits change nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1002:
				// 1002 is the upload screen launched by onUploadCollection; a new upload reloads
				// the list from page 1.
				handleUploadCollectionBack(resultCode, data);
				break;
			case 1007:
				handleEditStartPriceBack(resultCode, data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleUploadCollectionBack(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			isRefresh = true;
			mListView.onRefreshComplete();
			mListView.onLoadComplete(false);
			getCollectionList(1);
		}
	}

	private void handleEditStartPriceBack(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The price editor's data is forwarded unchanged to whoever started this screen.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onItemClick(CheckBox toggleButton, Collection collection,
			boolean isChecked) {
		if (isChecked) {
			// The contains check relies on Collection.equals and keeps the same item from being
			// added twice.
			if (!mSelectedCollections.contains(collection)) {
				mSelectedCollections.add(collection);
				initOkBtnDisplay();
			}
		} else {
			removeCollection(collection);
		}
	}

	/**
	 * Removes every entry equal to collection, not only the first; returns whether any was
	 * present, and the count label is refreshed only in that case.
	 */
	private boolean removeCollection(Collection collection) {
		if (mSelectedCollections.contains(collection)) {
			Iterator<Collection> iter = mSelectedCollections.iterator();
			while (iter.hasNext()) {
				Collection currentCollection = iter.next();
				if (collection.equals(currentCollection)) {
					iter.remove();
				}
			}
			initOkBtnDisplay();
			return true;
		}
		return false;
	}

	/**
	 * Writes the selected count into the label, e.g. 3 selected shows "3"; an empty list shows
	 * "0", and the initial -1 is always overwritten.
	 */
	private void initOkBtnDisplay() {
		if (mSelectedCollections != null) {
			int nums = -1;
			if (mSelectedCollections.isEmpty()) {
				nums = 0;
			} else {
				nums = mSelectedCollections.size();
			}
			if (nums > 0) {
				mCountTv.setText(getString(R.string.already_selected_s, nums
						+ ""));
			} else {
				mCountTv.setText(getString(R.string.already_selected_s, 0 + ""));
			}
		}
	}

	private void handleOkTv() {
		// 判断数组里的那是否已经有了藏品
		// 检测是否有选中的藏品
		if (mSelectedCollections == null || mSelectedCollections.isEmpty()) {
			ToastUtils.displayCenterToast(this, R.string.choose_collection_first);
		} else {
			testLog();
			// Ids are joined with commas, e.g. 5 and 8 give "5,8," and then "5,8". The list is
			// non-empty here, so there is always a trailing comma to delete.
			StringBuilder collectionIds = new StringBuilder();
			for (Collection collection : mSelectedCollections) {
				collectionIds.append(collection.getId()).append(",");
			}
			collectionIds.deleteCharAt(collectionIds.length() - 1);
			// If mFrom matches neither constant, no check request is sent and nothing happens on
			// confirm.
			if (mFrom != null && mFrom.equals(FROM_AUCTION)) {
				auctionCollectionExist(collectionIds.toString());
			} else if (mFrom != null && mFrom.equals(FROM_COLLECT)) {
				collectCollectionExist(collectionIds.toString());
			}
		}
	}

	private void testLog() {
		for (Collection collection : mSelectedCollections) {
			LogUtils.i(TAG, "选中的藏品->" + collection);
		}
	}

	// 判断一下选择的藏品是否存在于征集
	private void collectCollectionExist(String collectionIds) {
		AjaxParams params = ParamsUtils.getCollectCollectionExistParams(this,
				mCollectId, collectionIds);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_COLLECT_COLLECTION_EXIST, params, RequestMethod.POST);
		requestUtils.getData();
	}

	// 判断一下选择的藏品是否存在于拍卖
	private void auctionCollectionExist(String collectionIds) {
		AjaxParams params = ParamsUtils.getAuctionCollectionExistParams(this,
				mCollectId, collectionIds);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_AUCTION_COLLECTION_EXIST, params, RequestMethod.POST);
		requestUtils.getData();
	}

	// 拍卖
	private void handExistAuction(Response response) {
		Object object = response.getResult();
		if (object != null && object instanceof CollectionExist) {
			CollectionExist collectionExist = (CollectionExist) object;
			// An empty id in the reply means none of the selected items is already in another
			// auction session, so the price editor opens.
			if (CommonUtils.isNull(collectionExist.getId())) {
				// 如果没有藏品存在相应的拍卖场次
				EditAuctionPriceActivity.startActivityForResult(this, 1007,
						mFrom, mCollectId, mSelectedCollections);
			} else {
				// The returned ids go to the adapter, which holds the same selection list, so the
				// count is re-read afterwards.
				mAdapter.setAlreadyExistCollections(collectionExist.getId());
				initOkBtnDisplay();
				ToastUtils.displayToast(this, "已帮您取消掉已经在其他竞购场存在的藏品,请确认提交");
			}
		}
	}

	// 征集
	private void handExistCollect(Response response) {
		Object object = response.getResult();
		if (object != null && object instanceof CollectionExist) {
			CollectionExist collectionExist = (CollectionExist) object;
			// An empty id means none of the selected items is already in another collect session,
			// so the price editor opens.
			if (CommonUtils.isNull(collectionExist.getId())) {
				// 如果没有藏品存在相应的征集场次
				EditAuctionPriceActivity.startActivityForResult(this, 1007,
						mFrom, mCollectId, mSelectedCollections);
			} else {
				// The returned ids go to the adapter, which shares the selection list, and the
				// count label is then refreshed.
				mAdapter.setAlreadyExistCollections(collectionExist.getId());
				initOkBtnDisplay();
				ToastUtils.displayToast(this, "已帮您取消掉已经在其他征集场存在的藏品,请确认提交");
			}
		}
	}

}
