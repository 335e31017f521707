/*
 * Lists the users who follow a collection and lets the viewer send them friend requests. onCreate
 * reads collection_id, finishing when it is empty, and POSTs a focus-user list request. Each
 * successful list reply builds a new adapter over the returned list. The adapter's add action
 * reaches onAddUser, which stores the id in mAddedUserId and POSTs a friend-add request. On
 * success, a refresh broadcast goes to FriendsContactsFragment and the matching row is marked as a
 * friend locally. Pull-to-refresh repeats the list request, and tapping a friend row opens that
 * user's info screen.
 */
package com.calberia.cangjiaquan.activity.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.adapter.FocusUserListAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.FocusUserList;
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

/**
 * 已关注用户列表
 */
public class FocusedUserListActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity>, FocusUserListAdapter.AddUserListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	private static final String TAG = "FocusedUserListActivity";
	private String mCollectionId;
	//标题栏
	private ImageView mBackImg;
	private TextView mTitleTv;
	//主体
	private PullToRefreshListView mListView;
	private ArrayList<FocusUserList.FocusUser> mUsers;
	private FocusUserListAdapter mAdapter;
	private String mAddedUserId;
	
	public static void startActivity(Context context, String collectionId) {
		Intent intent = new Intent(context, FocusedUserListActivity.class);
		// The literal key must match the one read in initData.
		intent.putExtra("collection_id", collectionId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focused_user_list);
		init();
		focusUserList();
	}

	private void init() {
		initData();
		
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("关注用户");
		
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		initEvents();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mCollectionId = intent.getStringExtra("collection_id");
		}
		if (CommonUtils.isNull(mCollectionId)) {
			finish();
		}
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Runs on each list success, replacing the adapter and re-registering the add listener.
	 * mAdapter stays null until the first list arrives.
	 */
	private void initDisplay() {
		mAdapter = new FocusUserListAdapter(this, mUsers);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnAddUserListener(this);
	}
	
	/**
	 * 已关注用户列表
	 */
	private void focusUserList() {
		AjaxParams params = ParamsUtils.getFocusUserListParams(mCollectionId);
		RequestUtils requestUtils = new RequestUtils(FocusedUserListActivity.this, FocusedUserListActivity.this,
				Api.API_FOCUS_USER_LIST, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.left_img:
			finish();
			break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity response, int whichRequest) {
		// Stops the pull indicator for every reply, friend-add replies included.
		mListView.onRefreshComplete();
		if (response != null && response instanceof Response) {
			Response httpResponse = (Response) response;
			switch (whichRequest) {
			case Api.API_FOCUS_USER_LIST:
				focusUserListBack(httpResponse);
				break;
			case Api.API_FRIEND_ADD:
				ToastUtils.displayToast(this, httpResponse.getMessage());
				
				// 刷新我的关注的好友列表
				CommonUtils.sendRefreshDataBroadcast(this, FriendsContactsFragment.class.getSimpleName());
				// 更新本界面列表
				refreshList();
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable error, int errorNo, final String strMsg, int whichRequest) {
		mListView.onRefreshComplete();
		switch (whichRequest) {
		case Api.API_FOCUS_USER_LIST:
			ToastUtils.displayToast(this, strMsg);
			break;
		//添加好友失败
		case Api.API_FRIEND_ADD:
			if (!CommonUtils.isNull(strMsg)) {
				ToastUtils.displayToast(this, strMsg);
			}
			break;
		}
	}

	/**
	 * 关注用户列表成功
	 * @param response
	 */
	private void focusUserListBack(Response response) {
		FocusUserList focuseUserList = (FocusUserList) response.getResult();
		if (focuseUserList != null) {
			// refreshList later edits this same list object, the one the adapter shows, so
			// in-place changes appear after notifyDataSetChanged.
			mUsers = focuseUserList.getResult();
			//渲染界面
			initDisplay();
		}
	}

	@Override
	public void onAddUser(String userId) {
		//发送添加好友请求
		this.mAddedUserId = userId;
		addFriend();
	}
	
	/**
	 * 添加用户为好友
	 */
	private void addFriend() {
		AjaxParams params = ParamsUtils.getAddFriendParams(mAddedUserId);
		RequestUtils requestUtils = new RequestUtils(FocusedUserListActivity.this, FocusedUserListActivity.this,
				Api.API_FRIEND_ADD, params, RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * 添加成功，刷新列表
	 */
	private void refreshList() {
		// mAdapter is created whenever mUsers is set non-null, so the notify below has an adapter
		// whenever this check passes.
		if (mUsers != null && !mUsers.isEmpty()) {
			for (FocusUserList.FocusUser user : mUsers) {
				String userId = user.getUserid();
				// equals is called on the stored id, so a row with a null user id simply fails to
				// match. Example: after adding "42", rows "17" and "42" give only the second row
				// friend "1".
				if (mAddedUserId.equals(userId)) {
					user.setFriend("1");
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		focusUserList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The item is read through the adapter the clicked list holds, so position is resolved by
		// that adapter rather than by indexing mUsers.
		Adapter adapter = parent.getAdapter();
		FocusUserList.FocusUser focusUser = (FocusUserList.FocusUser) adapter.getItem(position);
		if (focusUser != null) {
			String isFriend = focusUser.getFriend();
			// A friend flag that is null or empty, or is "0", does nothing. The "1" set by
			// refreshList makes a newly added row open FriendInfoActivity.
			if (!CommonUtils.isNull(isFriend) && !"0".equals(isFriend)) {
				FriendInfoActivity.startActivity(this, focusUser.getUserid(), focusUser.getName());
			}
		}
	}

}
