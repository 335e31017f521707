/*
 * Shows a user's profile, looked up by id: name, circle number, avatar and collection list.
 * Depending on whether that user is already a friend, it offers add, chat, editing the remark, or
 * deleting. onCreate reads the id and name from the intent, shows the name at once and requests
 * details. handleFriendInfo stores the reply in mFriendInfo, and initDisplay redraws from it.
 * Adding, deleting and editing the remark each broadcast refreshes to the friend fragments, and
 * adding or editing the remark fetches the details again.
 */
package com.calberia.cangjiaquan.activity.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.circle.SingleChatActivity;
import com.calberia.cangjiaquan.adapter.CollectionListAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.FriendInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.FriendsContactsFragment;
import com.calberia.cangjiaquan.fragment.FriendsMessageFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ConfirmDialogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.FriendInfoPopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 藏友详情
 */
public class FriendInfoActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity> {
	private static final String TAG = "FriendInfoActivity";
	/**
	 * The id is required: initData finishes the screen when it is blank. The name is only shown
	 * until the details arrive.
	 */
	public static void startActivity(Context context, String id, String name) {
		Intent intent = new Intent(context, FriendInfoActivity.class);
		intent.putExtra("name_extra", name);
		intent.putExtra("id_extra", id);
		context.startActivity(intent);
	}
	/**
	 * Matched in onActivityResult when the remark editor returns.
	 */
	private static final int COMMENT_MODIFY_REQUEST_CODE = 1001;
	private ImageView mBackImg;
	private ImageView mAddImg;
	private TextView mTitleTv;
	private TextView mNameTv;
	private RoundedImageView mAvatarImg;
	private TextView mCodeTv;
	private View mMoreView;
	private View mChatLayout;
	private TextView mChatTv;
	private TextView mAddedTv;
	private PullToRefreshListView mListView;
	private CollectionListAdapter mAdapter;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private String mFriendId;
	private String mName;
	
	/**
	 * Replaced by the collection list of the latest FriendInfo each time initDisplay runs.
	 */
	private List<Collection> mCollections;
	/**
	 * Null until the first successful info reply; launchCircleChat checks it before use.
	 */
	private FriendInfo mFriendInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info);
		
		init();
		// Runs after init, so mFriendId has already been read from the intent.
		getFriendInfo();
	}

	/**
	 *@describe 初始化相关
	 */
	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mMoreView = findViewById(R.id.more_layout);
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Pull-to-refresh is switched off; the view serves as a plain list of collections.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mAvatarImg = (RoundedImageView) findViewById(R.id.avatar_img);
		mCodeTv = (TextView) findViewById(R.id.circle_num_tv);
		mChatLayout = findViewById(R.id.chat_layout);
		mChatTv = (TextView) findViewById(R.id.chat_tv);
		mAddImg = (ImageView) findViewById(R.id.add_img);
		// The default avatar covers loading, empty and failed images; loaded avatars are cached in
		// memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ig_profile_photo_default)
		.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
		.showImageOnFail(R.drawable.ig_profile_photo_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		initData();
		initEvents();
	}
	
    /** 
      * @describe 初始化页面onCreate传入参数
      */
      private void initData() {
    	  mCollections = new ArrayList<Collection>();
    	  Intent intent = getIntent();
  		  if(intent != null) {
  			  mFriendId = intent.getStringExtra("id_extra");
  			  mName = intent.getStringExtra("name_extra");
  		  }
  		  // A blank id closes the screen instead of showing an empty profile.
  		  if(CommonUtils.isNull(mFriendId)) {
  			  finish();
  		  } else {
  			  mTitleTv.setText(mName);
  			  mNameTv.setText(mName);
  			  String userId = Preferences.getUserId(this);
  			  // Viewing your own profile hides the chat entry; when no user id is stored, the chat
  			  // entry is shown.
  			  if(!CommonUtils.isNull(userId) && userId.equals(mFriendId) ) {
  				  mChatLayout.setVisibility(View.GONE);
  			  } else {
  				  mChatLayout.setVisibility(View.VISIBLE);
  			  }
  			  
  		  }
    	}
	
	/**
	 *@describe 初始化监听事件
	 */
	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mMoreView.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);
		mAddImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img:
			addFriend();
			break;
		case R.id.chat_layout:
			hanldeChatLayout();
			break;
		case R.id.left_img:
			finish();
			break;
		case R.id.more_layout:
			handleMoreClick();
			break;
		default:
			break;
		}
	}

	/**
	 *@describe 获取藏友详情
	 */
	private void getFriendInfo() {
		AjaxParams params = ParamsUtils.getFriendInfoParams(mFriendId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_FRIEND_INFO, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/**
	 *@describe 添加好友
	 */
	private void addFriend() {
		AjaxParams params = ParamsUtils.getAddFriendParams(mFriendId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_FRIEND_ADD, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/**
	 *@describe 聊天按钮点击事件
	 */
	private void hanldeChatLayout() {
		launchCircleChat();
	}
	
	/**
	 *@describe 创建聊天节点
	 */
	private void createNode() {
		String owner = Preferences.getUserId(this);
		AjaxParams params = ParamsUtils.getCreateNodeParams(owner, mFriendId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_CREATE_NODE, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	@Override
	public void onRequestCompleteListener(BaseEntity t, int whichRequest) {
		if(t != null && t instanceof Response) {
			Response response = (Response) t;
			switch (whichRequest) {
			case Api.API_FRIEND_INFO:
				handleFriendInfo(response);
				break;
			case Api.API_CREATE_NODE:
				createNodeBack(response);
				break;
			case Api.API_FRIEND_ADD:
				// The toast names the friend when the name is known, otherwise it shows the
				// server's message.
				if(mFriendInfo != null && !CommonUtils.isNull(mFriendInfo.getName())) {
					String addFriend = getString(R.string.add_friend_s, mFriendInfo.getName());
					ToastUtils.displayToast(this, addFriend);
				} else {
					ToastUtils.displayToast(this, response.getMessage());
				}
				CommonUtils.sendRefreshDataBroadcast(this, FriendsContactsFragment.class.getSimpleName());
				// Hides the add button at once, then fetches the details again so the friend flag
				// and the more menu update.
				mAddImg.setVisibility(View.GONE);
				getFriendInfo();
				break;
			case Api.API_FRIEND_DELETE:
				CommonUtils.sendRefreshDataBroadcast(this, FriendsContactsFragment.class.getSimpleName());
				ToastUtils.displayToast(this, "删除成功");
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// All four requests show the server message as a toast on failure.
		switch (whichRequest) {
		case Api.API_FRIEND_INFO:
		case Api.API_CREATE_NODE:
		case Api.API_FRIEND_ADD:
		case Api.API_FRIEND_DELETE:
			ToastUtils.displayToast(this, strMsg);
			break;
		default:
			break;
		}
	}

	/**
	 *@describe 处理藏友信息返回数据
	 */
	private void handleFriendInfo(Response response) {
		FriendInfo friendInfo = (FriendInfo) response.getResult();
		
		if(friendInfo != null) {
			mFriendInfo = friendInfo;
			initDisplay();
		}
	}
	
	/**
	 *@describe 初始化相关显示控件
	 */
	private void initDisplay() {
		mTitleTv.setText(mFriendInfo.getName());
		mNameTv.setText(mFriendInfo.getName());
		String code = mFriendInfo.getCode();
		// A blank circle number is shown as "藏家圈号：0".
		if(CommonUtils.isNull(code)) {
			code = "0";
		}
		mCodeTv.setText("藏家圈号：" + code);
		mImageLoader.displayImage(mFriendInfo.getPhoto(), mAvatarImg,
				mOptions);
		mCollections = mFriendInfo.getCollections();
		boolean isFriend = false;
		String friend = mFriendInfo.getFriend();
		// Only the string "1" counts as a friend. A friend gets the more menu and no add button;
		// anyone else, including a null flag, gets the reverse.
		if(!CommonUtils.isNull(friend) && "1".equals(friend)) {
			isFriend = true;
		} else {
			isFriend = false;
		}
		mAddImg.setVisibility(isFriend ? View.GONE : View.VISIBLE);
		mMoreView.setVisibility(isFriend ? View.VISIBLE : View.GONE);
		String userId = Preferences.getUserId(this);
		// Your own profile never shows the more menu, whatever the friend flag says.
		if(!CommonUtils.isNull(userId) && userId.equals(mFriendId) ) {
			mMoreView.setVisibility(View.GONE);
		}
		
		mChatTv.setEnabled(true);
		
		// A new adapter is built on each display so the list reflects the latest collections.
		mAdapter = new CollectionListAdapter(this, mCollections);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 *@describe 处理更多点击事件
	 */
	private void handleMoreClick() {
		FriendInfoPopupWindow popupWindow = new FriendInfoPopupWindow(this);
		popupWindow.setOnMenuClickListener(new FriendInfoPopupWindow.OnMenuClickListener() {
			
			@Override
			public void onMenuClick(int whichMenu) {
				switch (whichMenu) {
				// Item 0 opens the remark editor with the friend's name and user id; item 1 asks
				// for confirmation before deleting.
				case 0:
					Bundle bundle = new Bundle();
					bundle.putString("name_extra", mFriendInfo.getName());
					bundle.putString("id_extra", mFriendInfo.getUserid());
					
					CommonUtils.launchActivityForResult(FriendInfoActivity.this, CommentModifyActivity.class, COMMENT_MODIFY_REQUEST_CODE, bundle);
					break;
				case 1:
					preDelFriend();
					
					break;

				default:
					break;
				}
			}
		});
		popupWindow.showAsDropDown(mMoreView);
	}
	
	/**
	 *@describe 删除好友前弹出对话框提示
	 */
	private void preDelFriend() {
		ConfirmDialogUtils.showDialog(this, "提示", "您确认要删除该藏友吗?", new ConfirmDialogUtils.DialogDismissListener() {
			
			@Override
			public void onDialogEventsOK() {
				// The delete request is sent only after the user presses OK.
				deleteFriend();
			}
		});
	}
	
	/**
	 * @description 删除好友
	 */
	private void deleteFriend() {
		// Builds the same parameters as the info request, carrying mFriendId.
		AjaxParams params = ParamsUtils.getFriendInfoParams(mFriendId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_FRIEND_DELETE, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so the fragments refresh and the details reload
		// whatever resultCode the editor returns.
		switch (requestCode) {
		case COMMENT_MODIFY_REQUEST_CODE:
			CommonUtils.sendRefreshDataBroadcast(this, FriendsContactsFragment.class.getSimpleName());
			CommonUtils.sendRefreshDataBroadcast(this, FriendsMessageFragment.class.getSimpleName());
			getFriendInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 *@describe 创建聊天节点返回处理
	 *@param response	接口返回数据
	 */
	private void createNodeBack(Response response) {
		String node = response.getNode();
		CommonUtils.isNull(node);
	}
	
	/**
	 * @description 跳转至单聊聊天页面
	 */
	private void launchCircleChat() {
		// Chat opens only once the details have loaded, passing the friend's name and phone.
		if(mFriendInfo != null) {
			Intent intent = new Intent(this, SingleChatActivity.class);
			intent.putExtra("title_extra", mFriendInfo.getName());
			intent.putExtra("phone_extra", mFriendInfo.getPhone());
			startActivity(intent);
		}
	}
}
