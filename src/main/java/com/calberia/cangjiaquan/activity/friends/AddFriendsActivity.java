/*
 * Provides a friend search screen in which typed text is debounced and sent as a paged search
 * request, with results shown in a pull-to-refresh list. Each keystroke restarts a 200 ms timer.
 * When it fires, the handler makes the list visible and asks for page 1, and scrolling to the last
 * item asks for the next page. Responses come back through onRequestCompleteListener, and
 * handleFindFriend either replaces or extends mData depending on mIsRefresh. Tapping an item's add
 * control sends an add request. On success, the search runs again and the contacts fragment is
 * told to refresh.
 */
package com.calberia.cangjiaquan.activity.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.FindFriendAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.FindFriend;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.FriendsContactsFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends BaseFragmengActivity implements
		View.OnClickListener, FindFriendAdapter.AddListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		RequestCompleteListener<BaseEntity> {

	private ImageView mBackImg;
	private TextView mTitleTv;
	private LinearLayout mAddLayout;
	private EditText mNumberEdit;
	private PullToRefreshListView ptrLv;
	private FindFriendAdapter mAdapter;
	private List<FindFriend.FindFriendItem> mData;
	/**
	 * Next page to ask for when scrolling. A fresh page-1 load sets it to 2, and each appended
	 * page moves it up by one.
	 */
	private int mPage = 1;
	/**
	 * Set just before each search request. It tells handleFindFriend whether the response replaces
	 * the list (page 1) or extends it (scroll load).
	 */
	private boolean mIsRefresh;
	private Handler mHandler;
	private final static int MESSAGE_WHAT_GET_DATA = 0x123;
	private String mKeyWord;
	/**
	 * Total match count reported by the server. It is kept unchanged (0 before any response) if
	 * the reported value cannot be parsed.
	 */
	private int mTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		// init must run before initData. The text watcher it installs uses mHandler, mData and
		// mAdapter, which are only created in initData, so no text can be handled before both have
		// run.
		init();
		initData();

	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.contact);

		mNumberEdit = (EditText) findViewById(R.id.number_edit);
		mAddLayout = (LinearLayout) findViewById(R.id.add_layout);
		ptrLv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		initEvents();
		ptrLv.setVisibility(View.INVISIBLE);
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mAddLayout.setOnClickListener(this);
		ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		mNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mKeyWord = s.toString();
				// An emptied field cancels any pending debounced search and clears and hides the
				// results. Without the cancel, a search queued for the previous text could still
				// fire and show the list again.
				if (CommonUtils.isNull(mKeyWord)) {
					mHandler.removeCallbacks(runnable);
					mHandler.removeMessages(MESSAGE_WHAT_GET_DATA);
					mData.clear();
					mAdapter.notifyDataSetChanged();
					ptrLv.onLoadComplete(false);
					ptrLv.setVisibility(View.INVISIBLE);
				} else {
					scheduleDismissOnScreenControls();
				}
			}
		});

		ptrLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's item is read from the list's own adapter at that position, and
				// a non-null item opens its profile by user id and nickname.
				Adapter adapter = (Adapter) parent.getAdapter();
				FindFriend.FindFriendItem findFriendItem = (FindFriend.FindFriendItem) adapter.getItem(position);
				if (findFriendItem != null) {
					FriendInfoActivity.startActivity(AddFriendsActivity.this,findFriendItem.getUser_id(),findFriendItem.getNick());
				}
			}
		});
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(MESSAGE_WHAT_GET_DATA);
		}
	};

	/**
	 * Debounce: each call drops the pending runnable and posts it again. For example, "a" typed at
	 * t and "b" at t+100 ms gives a single search for "ab" at t+300 ms.
	 */
	private void scheduleDismissOnScreenControls() {
		mHandler.removeCallbacks(this.runnable);
		mHandler.postDelayed(this.runnable, 200L);
	}

	private void initData() {
		mData = new ArrayList<FindFriend.FindFriendItem>();
		mAdapter = new FindFriendAdapter(this, mData);
		mAdapter.setAgreeListener(this);
		ptrLv.setAdapter(mAdapter);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_WHAT_GET_DATA:
					// A debounced search is treated as a fresh search, so its results replace
					// whatever list was shown for the previous keyword.
					mIsRefresh = true;
					ptrLv.setVisibility(View.VISIBLE);
					findFriend(mKeyWord, 1);
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			finish();
			break;
		case R.id.add_layout:
			CommonUtils.launchActivity(this, ContactFriendsActivity.class);
			break;

		default:
			break;
		}

	}

	private void findFriend(String keyword, int pageNo) {
		AjaxParams params = ParamsUtils.getFindFriendParams(keyword,
				pageNo + "");
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_FIND_FRIEND, params,
				RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onAdd(String userid) {
		addFriend(userid);
	}

	@Override
	public void onLastItemVisible() {
		mIsRefresh = false;
		// Scroll loads reuse the current keyword with the stored page number, and the response is
		// appended rather than replacing the list.
		findFriend(mKeyWord, mPage);
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		if (result instanceof Response) {
			Response response = (Response) result;
			switch (whichRequest) {
			case Api.API_FIND_FRIEND:
				handleFindFriend(response);
				break;
			case Api.API_FRIEND_ADD:
				ToastUtils.displayToast(AddFriendsActivity.this,
						response.getMessage());
				// After a friend is added, the same keyword is searched again after the 200 ms
				// delay, so the list reflects the new relationship.
				scheduleDismissOnScreenControls();
				CommonUtils.sendRefreshDataBroadcast(this,FriendsContactsFragment.class.getSimpleName());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_FIND_FRIEND:
			ToastUtils.displayToast(AddFriendsActivity.this, "" + strMsg);
			// The load-more state is kept only when more than 20 rows are shown and fewer than
			// mTotal. With 25 rows and a total of 40 it stays on, and with 20 rows it is turned
			// off.
			ptrLv.onLoadComplete(mData.size() > 20 && mData.size() < mTotal);
			break;
		case Api.API_FRIEND_ADD:
			if (!CommonUtils.isNull(strMsg)) {
				ToastUtils.displayToast(AddFriendsActivity.this, strMsg);
			}
			break;
		default:
			break;
		}
	}

	private void handleFindFriend(Response response) {
		if (response != null && response.getResult() != null
				&& response.getResult() instanceof FindFriend) {
			FindFriend findFriend = (FindFriend) response.getResult();
			try {
				mTotal = Integer.valueOf(findFriend.getTotal());
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<FindFriend.FindFriendItem> list = findFriend.getList();
			// Example: a fresh search returns 20 rows with total 45, so mData holds 20 and mPage
			// becomes 2. The next scroll asks for page 2, and 20 more rows make 40 and mPage 3.
			if (list != null && list.size() > 0) {
				if (mIsRefresh) {
					mData.clear();
					mPage = 2;
				} else {
					mPage++;
				}
				mData.addAll(list);
				mAdapter.notifyDataSetChanged();
				ptrLv.onLoadComplete(mData.size() > 20 && mData.size() < mTotal);
			} else {
				// An empty page clears the list only for a fresh search, so a scroll load that
				// returns nothing keeps the rows already shown and just stops loading more.
				if (mIsRefresh) {
					mData.clear();
					mAdapter.notifyDataSetChanged();
				}
				ptrLv.onLoadComplete(false);
			}
		} else {
			// A response without a FindFriend result leaves the data as it is and only updates the
			// load-more state.
			ptrLv.onLoadComplete(mData.size() > 20 && mData.size() < mTotal);
		}
	}

	private void addFriend(String friendId) {
		AjaxParams params = ParamsUtils.getAddFriendParams(friendId);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_FRIEND_ADD, params,
				RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Re-runs the current keyword from page 1 and replaces the list.
		mIsRefresh = true;
		findFriend(mKeyWord, 1);
	}

}
