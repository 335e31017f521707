/*
 * Shows a paged, pull-to-refresh list of the logged-in user's new friend requests and lets the
 * user accept one. onCreate loads page 1. Pulling down reloads from page 1 and replaces the rows,
 * while reaching the last row fetches mPage and appends. Both paths go through friendNew, and
 * results come back through onRequestCompleteListener, which routes by request id. mIsRefresh, set
 * just before each fetch, tells handleFriendNew whether to replace or append, and the server total
 * decides in handleLv whether more pages can load. Accepting through the adapter callback sends an
 * agree request and, on status "1", reruns the refresh.
 */
package com.calberia.cangjiaquan.activity.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.NewCollectionFriendAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.FriendNew;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友
 */
public class NewCollectionFriendActivity extends BaseFragmengActivity
		implements
			RequestCompleteListener<BaseEntity>,
			PullToRefreshBase.OnRefreshListener<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener,
			View.OnClickListener,
			NewCollectionFriendAdapter.AgreeListener {
	private ImageView backIv;
	private ImageView rightIv;
	private TextView titleTv;
	private PullToRefreshListView ptrLv;
	private NewCollectionFriendAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is changed in place (clear, addAll) so the adapter
	 * shows the new rows after notifyDataSetChanged.
	 */
	private List<FriendNew.FriendNewItem> mData;
	/**
	 * Next page to request: becomes 2 after a refresh and is incremented only when a non-empty
	 * page arrives, so an empty page does not advance it.
	 */
	private int mPage = 1;
	/**
	 * True when the pending list request came from pull-to-refresh, false when it came from
	 * scrolling to the end; handleFriendNew reads it to choose between replacing and appending.
	 */
	private boolean mIsRefresh;
	/**
	 * Row total reported by the server; keeps its previous value when the reported total cannot be
	 * parsed.
	 */
	private int mTotal;

	public static void startActivity(Context context) {
		CommonUtils.launchActivity(context, NewCollectionFriendActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_collection_friend);
		initViews();
		initData();
		setListeners();
		// 加载数据
		friendNew(mPage);
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		rightIv = (ImageView) findViewById(R.id.right_img);
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setImageResource(R.drawable.new_add_friend);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("新朋友");
		ptrLv = (PullToRefreshListView) findViewById(R.id.ptrlv);
	}

	private void initData() {
		mData = new ArrayList<FriendNew.FriendNewItem>();
		mAdapter = new NewCollectionFriendAdapter(this, mData);
		mAdapter.setAgreeListener(this);
		ptrLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The flag must be set before the request so the response clears the old rows; page 1 is
		// requested whatever mPage holds.
		mIsRefresh = true;
		friendNew(1);
		ptrLv.onLoadComplete(false);
	}

	@Override
	public void onLastItemVisible() {
		mIsRefresh = false;
		friendNew(mPage);
		// Pulling is turned off while the next page loads; handleLv restores PULL_FROM_START when
		// the response or the failure arrives.
		ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onRequestCompleteListener(BaseEntity obj, int whichRequest) {
		// Results that are null or not a Response are ignored, so neither handler runs.
		if (null != obj && obj instanceof Response) {
			Response response = (Response) obj;
			switch (whichRequest) {
				case Api.API_FRIEND_NEW :
					handleFriendNew(response);
					break;
				case Api.API_FRIEND_ADD_AGREE :
					handleFriendAddAgree(response);
					break;
				default :
					break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String ret,
			int whichRequest) {
		switch (whichRequest) {
			case Api.API_FRIEND_NEW :
				// A failed list load still stops the refresh indicator and recomputes the
				// load-more state, leaving the shown rows unchanged.
				ptrLv.onRefreshComplete();
				handleLv();
				break;
			case Api.API_FRIEND_ADD_AGREE :
				ToastUtils.displayToast(this, "" + ret);
				break;
			default :
				break;
		}
	}

	/**
	 * 处理新朋友列表数据
	 * 
	 * @param response
	 */
	private void handleFriendNew(Response response) {
		ptrLv.onRefreshComplete();
		if (null != response && null != response.getResult()
				&& response.getResult() instanceof FriendNew) {
			FriendNew friendNew = (FriendNew) response.getResult();
			try {
				// Integer.valueOf throws on a null or non-numeric total; the exception is caught,
				// so the rows below are still handled.
				mTotal = Integer.valueOf(friendNew.getTotal());
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<FriendNew.FriendNewItem> list = friendNew.getList();
			if (null != list && !list.isEmpty()) {
				// Example: a refresh puts page 1 in place of the old rows and sets mPage to 2;
				// appending page 2 then moves it to 3.
				if (mIsRefresh) {
					mPage = 2;
					mData.clear();
				} else {
					mPage++;
				}
				mData.addAll(list);
				mAdapter.notifyDataSetChanged();
				handleLv();
			} else {
				handleLv();
			}
		} else {
			handleLv();
		}
	}

	/**
	 * 处理列表加载状态
	 */
	private void handleLv() {
		// Load-more stays on only while fewer rows are shown than the server total: 20 of 35 keeps
		// it on, while 35 of 35 turns it off.
		ptrLv.onLoadComplete(null != mData && mData.size() < mTotal);
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * 获取新朋友列表
	 */
	private void friendNew(int page) {
		Login login = Preferences.getLogin(this);
		// With no stored login, the user id is sent as an empty string.
		String user = "";
		if (null != login) {
			user = login.getUserid();
		}
		AjaxParams params = ParamsUtils.getFriendNewParams(user, "" + page);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_FRIEND_NEW, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onClick(View v) {
		// Only the back image reacts; clicks on the right image fall to default and do nothing.
		switch (v.getId()) {
			case R.id.left_img :
				onBackPressed();
				break;
			default :
				break;
		}
	}

	/**
	 * isAgree is not read; every callback sends an accept request for friendId.
	 */
	@Override
	public void onAgree(boolean isAgree, String friendId) {
		// 同意
		friendAddAgree(friendId);
	}

	/**
	 * 同意添加好友
	 * 
	 * @param friendId
	 */
	private void friendAddAgree(String friendId) {
		Login login = Preferences.getLogin(this);
		String user = "";
		if (null != login) {
			user = login.getUserid();
		}
		AjaxParams params = ParamsUtils.getFriendAddAgreeParams(user, friendId);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_FRIEND_ADD_AGREE, params, RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * 同意添加好友
	 * 
	 * @param response
	 */
	private void handleFriendAddAgree(Response response) {
		// 重新刷新列表
		if (null != response && "1".equals(response.getStatus())) {
			// A successful accept reloads the list from page 1 so the rows reflect the server's
			// new state.
			onRefresh(ptrLv);
			ToastUtils.displayToast(this, "已接受!");
		}
	}

}
