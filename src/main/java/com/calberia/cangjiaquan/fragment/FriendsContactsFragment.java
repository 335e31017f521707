/*
 * Shows the logged-in user's friend list in an alphabet-indexed SearchView with pull-to-refresh.
 * friendMine posts the friend-list request, and the answer comes back through
 * onRequestCompleteListener or onRequestFailListener. Both callbacks end the refresh spinner
 * first. On success the returned list has each friend's pinyin filled in by nameToPinYin before it
 * is handed to the SearchView. On failure or logout an empty list is set instead. Requests start
 * on view creation, on pull, on login, and on a refreshDataImpl call naming this class, while the
 * add-friend entry points go through isLogin, which opens the login screen for a guest.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.friends.AddFriendsActivity;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.activity.friends.NewCollectionFriendActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.FriendMine;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.HanziToPinyin;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ProgressDialogUtils;
import com.calberia.cangjiaquan.view.searchview.ContentListAdapter;
import com.calberia.cangjiaquan.view.searchview.IContentItem;
import com.calberia.cangjiaquan.view.searchview.SearchView;
import com.calberia.cangjiaquan.view.searchview.SliderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendsContactsFragment extends BaseFragment implements
		RequestCompleteListener<BaseEntity>, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "FriendsContactsFragment";
	private Activity mActivity;
	private PullToRefreshListView mContentListView;
	private List<IContentItem> mData;
	private SearchView mSearchView;
	private LinearLayout mAddFriendsLayout;
	private ProgressDialog mDialog;
	/** 空白提示布局 */
	private View mEmptyView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initViews, friendMine and every launch use this activity, so it has to be set before
		// onCreateView runs, which the fragment lifecycle ensures.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friends_contacts, container, false);
		initViews(view);
		setListeners();
		// The list is fetched each time the view is created, so coming back to a recreated view
		// reloads it from the server.
		friendMine();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	private void initViews(View view) {
		mSearchView = (SearchView) view.findViewById(R.id.search_lv);
		// Text search is switched off, and the slider on the side carries the index letters used
		// to jump between groups.
		mSearchView.setSearchAble(false);
		mContentListView = (PullToRefreshListView) mSearchView
				.findViewById(R.id.content_list);
		mSearchView.setSliderData(SliderView.INDEX_LETTERS);
		mAddFriendsLayout = (LinearLayout) view.findViewById(R.id.add_friends_layout);
		initHeaderView();
		
		mEmptyView= LayoutInflater.from(mActivity).inflate(R.layout.contacts_empty_layout,null);
		((TextView)mEmptyView.findViewById(R.id.empty_tv)).setText("您还没有藏友哦");
		((ImageView)mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_contact_empty);
		// The empty view is attached to the inner ListView, so it appears whenever the adapter
		// holds no items, for example after logout or a failed request.
		mContentListView.getRefreshableView().setEmptyView(mEmptyView);
		View emptyAddImg=mEmptyView.findViewById(R.id.empty_add_img);
		emptyAddImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLogin()){
					CommonUtils.launchActivity(mActivity, AddFriendsActivity.class);
				}
			}
		});
		// The small add icon gets a bigger hit area, enlarged by 50 in the units CommonUtils uses.
		CommonUtils.enlargeTouchArea(emptyAddImg, 50);
		
		View newFriendView = view.findViewById(R.id.new_friend_layout);
		newFriendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewCollectionFriendActivity.startActivity(mActivity);
			}
		});
	}

	private void initHeaderView() {

	}

	private void setListeners() {
		mAddFriendsLayout.setOnClickListener(this);
		mContentListView.setOnRefreshListener(this);
		mSearchView
				.setOnContentListItemClickListener(new SearchView.OnContentListItemClickListener() {

					@Override
					public void setOnContentItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the pull-to-refresh header, and the real adapter is
						// wrapped in a HeaderViewListAdapter, so list position n maps to item n -
						// 1; tapping position 3 reads getItem(2). Items that are not
						// CollectionFriend, such as other entries the adapter may hold, are
						// ignored.
						if (position >= 1) {
							HeaderViewListAdapter adapterView = (HeaderViewListAdapter) parent
									.getAdapter();
							ContentListAdapter arrayAdapter = (ContentListAdapter) adapterView
									.getWrappedAdapter();
							Object object = arrayAdapter.getItem(position - 1);
							if (null != object
									&& object instanceof FriendMine.CollectionFriend) {
								FriendMine.CollectionFriend friend = (FriendMine.CollectionFriend) object;
								FriendInfoActivity.startActivity(mActivity,
										friend.getUserid(), friend.getName());
							}
						}
					}
				});
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		if (isLogin) {
			friendMine();
		} else {
			// An empty list skips nameToPinYin's work, and setData then clears the old friends so
			// the empty view shows.
			List<FriendMine.CollectionFriend> mData = new ArrayList<FriendMine.CollectionFriend>();
			nameToPinYin(mData);
			mSearchView.setData(mData);
		}
	}

	@Override
	public void refreshDataImpl(String page) {
		// This reacts only when the page key equals this class's simple name,
		// "FriendsContactsFragment".
		if(FriendsContactsFragment.class.getSimpleName().equals(page)){
			friendMine();
		}
	}

	/** 获取藏友列表 */
	private void friendMine() {
		AjaxParams params = ParamsUtils.getFriendMineParams();
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_FRIEND_MINE, params,
				RequestMethod.POST);
		requestUtils.getData();
	}
	
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// The spinner is stopped before the type check, so it also ends when the entity is null or
		// is not a Response.
		mContentListView.onRefreshComplete();
		if (null == entity || !(entity instanceof Response))
			return;
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_FRIEND_MINE:
			handleFriendMine(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		mContentListView.onRefreshComplete();
		switch (whichRequest) {
		case Api.API_FRIEND_MINE:
			// A failed fetch replaces the shown list with an empty one rather than keeping stale
			// data.
			List<FriendMine.CollectionFriend> mData = new ArrayList<FriendMine.CollectionFriend>();
			nameToPinYin(mData);
			mSearchView.setData(mData);
			break;
		}
	}
	
	/**
	 * 处理藏友请求数据
	 * @param response 返回的请求数据实体
	 */
	private void handleFriendMine(Response response){
		// If the result is missing or is not a FriendMine, the list already on screen stays
		// unchanged.
		if (null == response.getResult()
				|| !(response.getResult() instanceof FriendMine))
			return;
		FriendMine mine = (FriendMine) response.getResult();
		List<FriendMine.CollectionFriend> mData = mine.getList();
		// Pinyin must be set before setData, since the SearchView groups and filters by it.
		nameToPinYin(mData);
		mSearchView.setData(mData);
	}
	
	/**显示加载对话框*/
	private void showDialog() {
		// The dialog is built once, lazily, and reused on later calls.
		if (null == mDialog) {
			mDialog = ProgressDialogUtils.creatProgressDialog(mActivity, "正在加载...",
					true);
		}
		mDialog.show();
	}

	/** 关闭加载对话框 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click checks login first; a guest is sent to the login screen and the clicked
		// action does not run.
		if (isLogin()) {
			switch (v.getId()) {
			case R.id.add_friends_layout:
				CommonUtils.launchActivity(mActivity,AddFriendsActivity.class);
				break;
			}
		}
	}
	/**
	 * 姓名转拼音，用于分组匹配及筛选
	 * @param mData 通讯列表
	 */
	private void nameToPinYin(List<FriendMine.CollectionFriend> mData) {
		if (null == mData || mData.size() == 0)
			return;
		HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
		for (Iterator<FriendMine.CollectionFriend> it = mData.iterator(); it.hasNext();) {
			FriendMine.CollectionFriend item = it.next();
			// Names that CommonUtils.isNull flags get "*", so every item still carries a pinyin
			// value for grouping.
			if (CommonUtils.isNull(item.getName())) {
				item.setPinyin("*");
				continue;
			}
			String pinyin = hanziToPinyin.getPinYin(item.getName());
			item.setPinyin(pinyin);
		}
	}

	private boolean isLogin(){
		boolean isLogin=Preferences.isLogin(mActivity);
		if(!isLogin){
			// Besides returning the state, a false result has the side effect of opening the login
			// screen.
			CommonUtils.launchActivity(mActivity, LoginRegisterActivity.class);
		}
		return isLogin;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull reruns the same request, and the spinner is ended in whichever callback answers.
		friendMine();
	}
}
