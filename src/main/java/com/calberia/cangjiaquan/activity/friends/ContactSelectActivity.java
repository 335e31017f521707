/*
 * Lets the user tick friends in a letter-indexed list, then either hands the ticked ids back to
 * the caller or sends them to the server to create a circle or to invite them into an existing
 * one. onCreate looks up the views, reads the launch extras, binds the list and requests the
 * friend list. handleFriendMine adds a pinyin key to each friend and pushes the list into the
 * ContactSelectedView. The view reports each tick through onAddFriend, which edits mSelectedIds
 * and the count on the confirm button. On confirm, ok() either sets a result or calls circleAdd,
 * and the server reply comes back through onRequestCompleteListener.
 */
package com.calberia.cangjiaquan.activity.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.calberia.cangjiaquan.activity.circle.CircleChatActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CircleAdd;
import com.calberia.cangjiaquan.entity.FriendMine;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.CircleFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.HanziToPinyin;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.searchview.ContactSelectedView;
import com.calberia.cangjiaquan.view.searchview.IContentItem;
import com.calberia.cangjiaquan.view.searchview.SelectListAdapter;
import com.calberia.cangjiaquan.view.searchview.SliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 选择联系人列表
 */
public class ContactSelectActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>, SelectListAdapter.SelectedFriendListener, PullToRefreshBase.OnRefreshListener<ListView>{
	private static final String TAG = "ContactSelectActivity";
	
	private ImageView mBackImg;
	private ContactSelectedView mSearchView;
	private TextView mTitleTv;
	private TextView rightTv;
	private PullToRefreshListView mListView;
	private ProgressDialog mDialog;
	
	private List<IContentItem> mItems;
	/**
	 * Starts empty and is bound in initDisplay, so the list shows nothing until handleFriendMine
	 * supplies the fetched friends.
	 */
	private List<FriendMine.CollectionFriend> mCollectionFriends = new ArrayList<FriendMine.CollectionFriend>();
	/**
	 * Ids of ticked friends. initData replaces it with the caller's list when that list is
	 * non-empty, onAddFriend edits it, and its size is shown on the confirm button.
	 */
	private ArrayList<String> mSelectedIds = new ArrayList<String>();
	/**
	 * When true, confirm returns the ids through setResult and no server request is made.
	 */
	private boolean mShouldBackData = false;
	/**
	 * Chooses between the invite request and the create-circle request in circleAdd.
	 */
	private boolean mIsFromInvite = false;
	/**
	 * Read from "id_extra" and used only by the invite request.
	 */
	private String mCircleId;
	
	public static final String EXTRA_SELECTED_FRIENDS = "extra_selected_friends";
	public static final String EXTRA_SHOULD_BACK_DATA = "extra_should_back_data";
	public static final String EXTRA_FROM_INVITE = "from_invite_extra";
	/**
	 * @description 跳转至该界面
	 * @param activity                Activity
	 * @param requestCode            请求码
	 * @param selectedFriendIds        被选中的藏友id
	 * @param shouldBackData        是否需要返回数据
	 * @param fromInvite            是否是从邀请藏友进来的
	 */
	public static void startActivityForResult(Activity activity, int requestCode, ArrayList<String> selectedFriendIds, boolean shouldBackData, boolean fromInvite, String circleId) {
		// A null or empty selectedFriendIds is allowed; initData then keeps its own empty list.
		Intent intent = new Intent(activity, ContactSelectActivity.class);
		intent.putExtra(EXTRA_SELECTED_FRIENDS, selectedFriendIds);
		intent.putExtra(EXTRA_SHOULD_BACK_DATA, shouldBackData);
		intent.putExtra(EXTRA_FROM_INVITE, fromInvite);
		//藏圈id
		intent.putExtra("id_extra", circleId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_select);
		
		// The order matters: init looks up rightTv and mSearchView, which initData writes to.
		// friendMine comes last, so the reply finds the view already bound.
		init();
		initData();
		initDisplay();
		friendMine();
	}

	/**
	 *@describe 初始化相关
	 */
	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("选择藏友");
		rightTv = (TextView) findViewById(R.id.right_tv);
		// Shows the count before the extras are read, e.g. "确定(0)"; initData rewrites it if a
		// preselection arrives.
		rightTv.setText("确定(" + mSelectedIds.size() +")");
		rightTv.setVisibility(View.VISIBLE);
		
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mSearchView = (ContactSelectedView) findViewById(R.id.search_lv);
		mSearchView.setSearchAble(false);
		mSearchView.setSliderData(SliderView.INDEX_LETTERS);
		initEvents();
	}
	
    /** 
    	 * @describe 初始化页面onCreate传入参数
    	 */
    	private void initData() {
    		mShouldBackData = getIntent().getBooleanExtra(EXTRA_SHOULD_BACK_DATA, false);
    		ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED_FRIENDS);
    		mIsFromInvite = getIntent().getBooleanExtra(EXTRA_FROM_INVITE, false);
    		mCircleId = getIntent().getStringExtra("id_extra");
    		// The caller's list is adopted only when it has entries; otherwise the empty list
    		// created with the field stays in use.
    		if(selected != null && selected.size() > 0) {
    			mSelectedIds = selected;
    			rightTv.setText("确定(" + mSelectedIds.size() +")");
    		}
    		mSearchView.setSelectedIdsList(mSelectedIds);
    	}
	
	/**
	 * @describe 初始化监听事件
	 */
	private void initEvents() {
		mBackImg.setOnClickListener(this);
		rightTv.setOnClickListener(this);
	}
	
	/**
	 * @description 初始化各控件显示
	 */
	private void initDisplay() {
		mSearchView.setData(mCollectionFriends);
		mSearchView.setSelectedIdsList(mSelectedIds);
		mSearchView.setOnAddFriendListener(this);
		
	}
	
	/**
	 * @description 好友列表
	 */
	private void friendMine() {
		AjaxParams params = ParamsUtils.getFriendMineParams();
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_FRIEND_MINE, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/**
	 * @description 创建藏圈
	 */
	private void circleAdd() {
		AjaxParams params = null;
		StringBuilder stringBuilder = new StringBuilder();
		
		// With nothing ticked no request is sent, so the confirm button then does nothing.
		if(mSelectedIds == null || mSelectedIds.size() <= 0) {
			return;
		}
		// Joins the ids with commas, e.g. "12","34" gives "12,34,", and the next line drops the
		// trailing comma to give "12,34". The size check above guarantees there is a character to
		// drop.
		for (String id : mSelectedIds) {
			stringBuilder.append(id).append(",");
		}
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		// Invite mode sends the circle id with the joined ids; otherwise a new circle is created
		// from them alone.
		if(mIsFromInvite) {
			params = ParamsUtils.getCircleInviteFriendParams(mCircleId, stringBuilder.toString());
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_CIRCLE_INVITE_FRIEND, params, RequestMethod.POST);
			requestUtils.getData();
		} else {
			params = ParamsUtils.getCircleAddParams(stringBuilder.toString());
			RequestUtils requestUtils = new RequestUtils(this, this, Api.API_CIRCLE_ADD, params, RequestMethod.POST);
			requestUtils.getData();
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		case R.id.right_tv:
			ok();
			break;
		default:
			break;
		}
	}

	/**
	 *@describe 确定按钮点击事件处理
	 */
	private void ok() {
		if(mShouldBackData) {
			Intent data = new Intent();
			data.putExtra(EXTRA_SELECTED_FRIENDS, mSelectedIds);
			// The result is set before onBackPressed closes the screen, so the caller receives it.
			setResult(RESULT_OK , data);
			onBackPressed();
		} else {
			circleAdd();
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity t, int whichRequest) {
		// Null results and results that are not Response are ignored for every request.
		if(t != null && t instanceof Response) {
			Response response = (Response) t;
			switch (whichRequest) {
			case Api.API_FRIEND_MINE:
				handleFriendMine(response);
				break;
			case Api.API_CIRCLE_ADD:
				handleCircleAdd(response);
				break;
			case Api.API_CIRCLE_INVITE_FRIEND:
				// 邀请藏友成功后刷新藏圈列表
				CommonUtils.sendRefreshDataBroadcast(this, CircleFragment.class.getSimpleName());
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * @description 创建藏圈返回处理
	 * @param response 接口返回数据
	 */
	private void handleCircleAdd(Response response) {
		// Asks CircleFragment to reload, then finishes. finish() does not return from this method,
		// so the chat screen for the new circle is still opened when the reply carries a non-blank
		// id.
		CommonUtils.sendRefreshDataBroadcast(this, CircleFragment.class.getSimpleName());
		finish();
		CircleAdd circleAdd = (CircleAdd) response.getResult();
		if(circleAdd != null) {
			String id = circleAdd.getId();
			if(!CommonUtils.isNull(id)) {
				Intent intent = new Intent(this, CircleChatActivity.class);
				intent.putExtra("title_extra", circleAdd.getName());
				intent.putExtra("id_extra", id);
				intent.putExtra("node_extra", circleAdd.getNode());
				
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// A toast appears only when the message is non-blank. Failures of the friend-list request
		// fall to default and show nothing.
		switch (whichRequest) {
		case Api.API_FRIEND_ADD:
			if(!CommonUtils.isNull(strMsg)) {
				ToastUtils.displayToast(this, strMsg);
			}
			break;
		case Api.API_CIRCLE_INVITE_FRIEND:
			if(!CommonUtils.isNull(strMsg)) {
				ToastUtils.displayToast(this, strMsg);
			}
			break;
		case Api.API_CIRCLE_ADD:
			if(!CommonUtils.isNull(strMsg)) {
				ToastUtils.displayToast(this, strMsg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAddFriend(boolean added, String id) {
		// add() does not check for an id already present. remove(Object) drops only the first
		// matching entry.
		if(added) {
			mSelectedIds.add(id);
		} else {
			mSelectedIds.remove(id);
		}
		rightTv.setText("确定(" + mSelectedIds.size() +")");
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh simply requests the whole friend list again.
		friendMine();
	}
	
	/**
	 *@describe 处理藏友列表查询返回结果
	 *@param response	接口返回数据对象
	 */
	private void handleFriendMine(Response response) {
		// Guards against a missing result or a result of another type before the cast.
		if(response.getResult() != null && response.getResult() instanceof FriendMine) {
			FriendMine friendMine = (FriendMine) response.getResult();
			List<FriendMine.CollectionFriend> friends = friendMine.getList();
			nameToPinYin(friends);
			mSearchView.setData(friends);
		}
	}
	
	/**
	 * Fills each friend's pinyin key from the name, e.g. a blank name gets "*" so it still has a
	 * key. Null or empty lists are left as they are.
	 */
	private void nameToPinYin(List<FriendMine.CollectionFriend> friends) {
		if(friends == null || friends.size() == 0) {
			return;
		}
		HanziToPinyin pinyin = HanziToPinyin.getInstance();
		for(FriendMine.CollectionFriend friend : friends) {
			if(CommonUtils.isNull(friend.getName())) {
				friend.setPinyin("*");
			} else {
				friend.setPinyin(pinyin.getPinYin(friend.getName()));
			}
		}
	}
}
