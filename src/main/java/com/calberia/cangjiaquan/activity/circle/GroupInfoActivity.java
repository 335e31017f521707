/*
 * Shows one circle's information screen: its name, avatar, a member grid and a delete-or-quit
 * button. Every onResume sends a circle-info request, and the reply rebuilds the grid adapter with
 * the members plus placeholder tiles for adding and, for the owner, removing. Member removal,
 * quitting and deleting the circle are POST requests whose replies all return through
 * onRequestCompleteListener, dispatched by request code. An avatar change runs from the picture
 * dialog to onActivityResult, then to a file path in mPicturePath, then CompressImageTask, then
 * uploadImage, and ends in handleUploadPhotoBack.
 */
package com.calberia.cangjiaquan.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.friends.CommentModifyActivity;
import com.calberia.cangjiaquan.activity.friends.ContactSelectActivity;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.adapter.GroupGridAdapter;
import com.calberia.cangjiaquan.adapter.GroupGridAdapter.DeleteListener;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CircleInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UploadPhoto;
import com.calberia.cangjiaquan.fragment.CircleFragment;
import com.calberia.cangjiaquan.listener.DialogDismissListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ConfirmDialogUtils;
import com.calberia.cangjiaquan.utils.ConstantValues;
import com.calberia.cangjiaquan.utils.DialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.MyGridView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * @Title:GroupInfoActivity.java
 * @Description:藏圈信息页面
 *
 */
public class GroupInfoActivity extends BaseFragmengActivity implements
		OnClickListener, RequestCompleteListener<BaseEntity>,
		OnItemClickListener, DeleteListener, DialogDismissListener {
	private static final String TAG = "GroupInfoActivity";
	private LinearLayout mWholeLayout;
	
	private MyGridView mGridView;
	
	private ImageView mBackImg;
	private TextView mTitleTv;
	private TextView mExitEditTv;
	
	private LinearLayout mCircleNameLayout;
	private TextView mCircleNameTv;
	private ImageView mCircleNameArrowImg;

	private TextView mDeleteTv;
	private LinearLayout mCircleAvatarLayout;
	private RoundedImageView mCircleAvatarImg;
	private ImageView mCircleAvatarArrowImg;

	/**
	 * Set only by handleCircleInfoBack when the reply carries a non-null result; the name click,
	 * handleDelete, initDisplay and uploadImage all read it, so it is null until the first info
	 * reply arrives.
	 */
	private CircleInfo mCircleInfo;

	private GroupGridAdapter mAdapter;
	
	/**
	 * Mirrors the adapter's edit mode so that initDisplay can reapply it after a refresh; it is
	 * kept across a refresh only when the user is the owner and real members remain, otherwise it
	 * is reset to false.
	 */
	private boolean mIsEditMode = false;
	
	/**
	 * Passed to the picture dialog and handed back in onDialogEvents, so the activity can tell
	 * which dialog produced the event.
	 */
	private static final int CHOOSE_PICTURE_CASE = 1;
	
	/**
	 * Source image path set by the camera or album handler and read by CompressImageTask on its
	 * background thread.
	 */
	private String mPicturePath = "";
	/**
	 * Bounds passed to onCompressImage; they are fixed defaults and are not measured from the
	 * device here.
	 */
	private int mScreenWidth = 480;
	private int mScreenHeight = 854;
	private String mCircleId;
	private boolean mIsAdd = false;
	/**
	 * Written by CompressImageTask.doInBackground and read by uploadImage, which runs only
	 * afterwards from onPostExecute.
	 */
	private String mUploadPath = "";
	
	/**
	 * Remembered so that the shared quit reply can tell removing a member (non-empty id) from the
	 * user leaving the circle (empty id).
	 */
	private String mDeleteFriendId = "";
	/**
	 * 启动该activity的方法
	 * 
	 * @param context
	 * @param id 藏圈id
	 */
	public static void startActivity(Context context, String id) {
		Intent mIntent = new Intent(context, GroupInfoActivity.class);
		// The extra key must match the one initData reads, otherwise the screen finishes with the
		// "no such chat" toast.
		mIntent.putExtra("id_extra", id);
		context.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes a rename in CommentModifyActivity or new members from
		// ContactSelectActivity show up when the user returns here.
		getCircleInfo();
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("藏圈信息");
		mExitEditTv = (TextView) findViewById(R.id.right_tv);
		mExitEditTv.setText("退出编辑");
		mExitEditTv.setTextColor(Color.parseColor("#e85357"));
		
		mWholeLayout = (LinearLayout) findViewById(R.id.whole_layout);
		mGridView = (MyGridView) findViewById(R.id.grid_view);
		
		mCircleNameLayout = (LinearLayout) findViewById(R.id.circle_name_layout);
		mCircleNameTv = (TextView) findViewById(R.id.circle_name_tv);
		mCircleNameArrowImg = (ImageView) findViewById(R.id.circle_name_arrow_img);
		
		mDeleteTv = (TextView) findViewById(R.id.delete_tv);
		
		mCircleAvatarLayout = (LinearLayout) findViewById(R.id.circle_avatar_layout);
		mCircleAvatarImg = (RoundedImageView) findViewById(R.id.circle_avatar_img);
		mCircleAvatarArrowImg = (ImageView) findViewById(R.id.circle_avatar_arrow_img);
		
		initData();
		initEvents();
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			mCircleId = intent.getStringExtra("id_extra");
			// A missing or empty circle id ends the screen at once, because every request needs
			// that id.
			if(CommonUtils.isNull(mCircleId)) {
				ToastUtils.displayToast(this, "没有该群聊");
				finish();
				return;
			}
		}
		LogUtils.i(TAG, "页面传过来的circleId->" + mCircleId);
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mExitEditTv.setOnClickListener(this);
		
		mCircleNameLayout.setOnClickListener(this);
		mDeleteTv.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		
		mCircleAvatarLayout.setOnClickListener(this);
	}

	/**
	 * getCircleInfo:获取藏圈信息
	 */
	private void getCircleInfo() {
		AjaxParams params = ParamsUtils.getCircleInfoParams(
				mCircleId);
		// 76: 获取藏圈信息
		RequestUtils avatarTask = new RequestUtils(GroupInfoActivity.this,
				GroupInfoActivity.this,
				Api.API_CIRCLE_INFO, params, RequestMethod.POST);
		// The reply arrives in onRequestCompleteListener with whichRequest equal to
		// Api.API_CIRCLE_INFO.
		avatarTask.getData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.left_img:
				finish();
				break;
			case R.id.right_tv:
				// Acts only once an adapter exists, that is, after the first info reply has been
				// shown.
				if (mAdapter != null)
				{
					mIsEditMode = false;
					mAdapter.setEditMode(false);
					mExitEditTv.setVisibility(View.GONE);
				}
				
				break;
			case R.id.circle_name_layout:// 藏圈名称
					Bundle bundle = new Bundle();
					bundle.putBoolean("edit_circle_extra", true);
					bundle.putString("id_extra", mCircleId);
					// Appending an empty string turns a null name into the text "null" rather than
					// passing null.
					bundle.putString("name_extra", mCircleInfo.getName()
							+ "");
					CommonUtils.launchActivity(GroupInfoActivity.this,
							CommentModifyActivity.class, bundle);
				break;
			case R.id.circle_avatar_layout:

				// This activity is passed as the dialog listener, so the album or camera choice
				// comes back through onDialogEvents with CHOOSE_PICTURE_CASE.
				DialogUtils.showSinglePictureDialog(this, this,
						CHOOSE_PICTURE_CASE);

				break;
			case R.id.delete_tv:
				handleDelete();
				break;
		
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest)
	{
		// Null entities and entities that are not a Response are ignored; every other reply is
		// routed by its request code.
		if (entity != null)
		{
			if (entity instanceof Response)
			{
				Response response = (Response) entity;
				switch (whichRequest)
				{
				case Api.API_CIRCLE_INFO:
					handleCircleInfoBack(response);
					break;
				case Api.API_CIRCLE_AVATAR:
					handleUploadPhotoBack(response);
					break;
				case Api.API_CIRCLE_FRIEND_QUIT:
					ToastUtils.displayToast(this, response.getMessage());
					CommonUtils.sendRefreshDataBroadcast(this, CircleFragment.class.getSimpleName());
					// A non-empty id means a member was removed, so the circle is reloaded; an
					// empty id means the user left, so the circle's chat screen and this screen
					// are both closed.
					if(!CommonUtils.isNull(mDeleteFriendId)) {
						//移除成员
						//重新获取藏圈信息
						getCircleInfo();
					} else {
						//退出藏圈
						ActivitiesManager.getInstance().popSpecialActivity(CircleChatActivity.class);
						finish();
					}
					break;
				case Api.API_CIRCLE_DELETE:
					CommonUtils.sendRefreshDataBroadcast(this, CircleFragment.class.getSimpleName());
					// Once the circle is deleted its chat screen is popped as well, and the circle
					// list is told to refresh first.
					ActivitiesManager.getInstance().popSpecialActivity(CircleChatActivity.class);
					finish();
					break;
				}
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo,
			String strMsg, int whichRequest)
	{
		// Only these three requests show the error text; a failed avatar upload shows nothing
		// here.
		switch (whichRequest) {
		case Api.API_CIRCLE_INFO:
			ToastUtils.displayToast(this, strMsg);
			break;
		case Api.API_CIRCLE_FRIEND_QUIT:
			ToastUtils.displayToast(this, strMsg);
			break;
		case Api.API_CIRCLE_DELETE:
			ToastUtils.displayToast(this, strMsg);
			break;
		}
	}

	/**
	 * handleCircleInfoBack:处理群聊信息返回结果
	 */
	private void handleCircleInfoBack(Response response) {
		// A null result leaves the previous display and mCircleInfo untouched.
		CircleInfo circleInfo = (CircleInfo) response.getResult();
		if (circleInfo != null) {
			mCircleInfo = circleInfo;
			LogUtils.i(TAG, "circleInfo->" + mCircleInfo);
			initDisplay();
		}
	}

	/**
	 * initDisplay:显示藏圈信息
	 */
	private void initDisplay() {
		//显示藏圈名称
		mCircleNameTv.setText(CommonUtils.isNull(mCircleInfo
				.getName()) ? "未命名" : mCircleInfo.getName());
		LogUtils.i(TAG, "接口获取的circleId->" + mCircleId);
		mWholeLayout.setVisibility(View.VISIBLE);
		List<CircleInfo.CircleInfoUser> list = mCircleInfo.getList();
		// A missing member list is replaced with an empty one so that the placeholder tiles can
		// still be appended.
		if(list == null) {
			list = new ArrayList<>();
		}
		//显示头像
		String photo = mCircleInfo.getPhoto();
		if (!CommonUtils.isNull(photo)) {
			ImageLoader.getInstance().displayImage(photo,
					mCircleAvatarImg);
		}
		String myId = Preferences.getUserId(this);
		//显示头像列表
		//加入添加标志
		CircleInfo.CircleInfoUser addUser = new CircleInfo.CircleInfoUser();
		addUser.setTag("add");
		list.add(addUser);
		// Ownership compares the stored user id with the circle's owner. For non-owners the name
		// and avatar rows are disabled and their arrows hidden, and the button becomes a plain
		// quit.
		if(!myId.equals(mCircleInfo.getOwner())) {
			//不是群主
			mCircleNameLayout.setEnabled(false);
			mDeleteTv.setText("退出藏圈");
			mCircleNameArrowImg.setVisibility(View.INVISIBLE);
			
			mCircleAvatarLayout.setEnabled(false);
			mCircleAvatarArrowImg.setVisibility(View.INVISIBLE);
		} else {
			mDeleteTv.setText("删除并退出");
			mCircleNameArrowImg.setVisibility(View.VISIBLE);
			mCircleAvatarArrowImg.setVisibility(View.VISIBLE);
		}
		// A size above 1 means at least one real member besides the add tile, so the owner is
		// offered the remove tile; otherwise edit mode is switched off.
		if(list.size() > 1 && myId.equals(mCircleInfo.getOwner())) {
			//有联系人,并且为拥有者
			CircleInfo.CircleInfoUser minusUser = new CircleInfo.CircleInfoUser();
			minusUser.setTag("minus");
			list.add(minusUser);
		} else {
			mIsEditMode = false;
		}
		// Each refresh creates a new adapter, which is why the edit mode and the delete listener
		// are applied to it again here.
		mAdapter = new GroupGridAdapter(this, list);
		mAdapter.setEditMode(mIsEditMode);
		mExitEditTv.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
		mGridView.setAdapter(mAdapter);
		mAdapter.setOnDeleteListener(this);
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Placeholder tiles carry an "add" or "minus" tag; any other tag is treated as a real
		// member and opens that member's profile.
		CircleInfo.CircleInfoUser friend = (CircleInfo.CircleInfoUser) parent.getAdapter()
				.getItem(position);
		if (friend != null) {
			LogUtils.i(TAG, "click user->" + friend);
			String tag = friend.getTag();
			if ("add".equals(tag)) {
				// 添加好友
				ContactSelectActivity
						.startActivityForResult(
								this,
								0,
								null, false, true, mCircleId);
			} else if ("minus".equals(tag)) {
				// 进入删除编辑模式
				mIsEditMode = true;
				mAdapter.setEditMode(true);
				mExitEditTv.setVisibility(View.VISIBLE);
			} else {
				// This branch is reached for every item whose tag is neither "add" nor "minus".
				FriendInfoActivity.startActivity(this, friend.getId(), friend.getName());
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
	    // In edit mode the first back press only leaves edit mode; a second press closes the
	    // screen.
	    if (mAdapter != null && mAdapter.mIsEditMode)
	    {
	        mIsEditMode = false;
	        mAdapter.setEditMode(mIsEditMode);
	        mExitEditTv.setVisibility(View.GONE);
	    } else
		{
	        super.onBackPressed();
		}
	}

	@Override
	public void onDeleteFriend(String friendId) {
		// Called by the adapter with the member's id when a member is deleted in edit mode.
		deleteFriends(friendId);
	}
	
	/**
	 * deleteFriends:删除好友,friendId为空时退出藏圈
	 */
	private void deleteFriends(String friendId) {
		// Stored before the request so that the shared reply handler knows whether a member was
		// removed or the user left.
		mDeleteFriendId = friendId;
		AjaxParams params = ParamsUtils.getCircleQuitParams(
				mCircleId, friendId);
		// 77: 删除成员/退出藏圈
		RequestUtils avatarTask = new RequestUtils(GroupInfoActivity.this,
				GroupInfoActivity.this,
				Api.API_CIRCLE_FRIEND_QUIT, params, RequestMethod.POST);
		avatarTask.getData();
	}
	
	/**
	 * handleDelete:点击删除按钮
	 */
	private void handleDelete() {
		String myId = Preferences.getUserId(this);
		// Non-owners can only leave, which sends an empty member id; the owner's button deletes
		// the whole circle instead.
		if(!myId.equals(mCircleInfo.getOwner())) {
			//不是群主
			ConfirmDialogUtils.showDialog(this, "提示", "您确认要退出藏圈吗?", new ConfirmDialogUtils.DialogDismissListener() {
				
				@Override
				public void onDialogEventsOK() {
					deleteFriends("");
				}
			});
		} else {
			ConfirmDialogUtils.showDialog(this, "提示", "您确认要删除该藏圈吗?", new ConfirmDialogUtils.DialogDismissListener() {
				
				@Override
				public void onDialogEventsOK() {
					circleDelete();
				}
			});
		}
	}
	
	/**
	 * circleDelete:删除藏圈
	 */
	private void circleDelete() {
		AjaxParams params = ParamsUtils.getCircleDeleteParams(
				mCircleId);
		// 81: 删除藏圈
		RequestUtils avatarTask = new RequestUtils(GroupInfoActivity.this,
				GroupInfoActivity.this,
				Api.API_CIRCLE_DELETE, params, RequestMethod.POST);
		avatarTask.getData();
	}

	@Override
	public void onDialogEvents(int whichCase, int whichEvent) {
		// Only the picture dialog case is handled; any other case is ignored.
		switch (whichCase) {
		case CHOOSE_PICTURE_CASE:
			handleChoosePictureDialog(whichEvent);
			break;
		}
	}
	
	/**
	 * handleChoosePictureDialog:处理选择图片对话框
	 */
	private void handleChoosePictureDialog(int whichEvent) {
		switch (whichEvent) {
		case DialogUtils.EVENT_ALBUM:
			// 跳转到相册
			CommonUtils.launchAlbum(this);
			break;
		case DialogUtils.EVENT_CAMERA:
			CommonUtils.startCamera(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Request code 1 is handled as the camera result and 2 as the album result; the result
			// code is not checked, and a null data intent skips both.
			switch (requestCode) {
			case 1:
				// 相机
				handleCameraBack(data);
				break;
			case 2:
				// 相册
				handleAlbumBack(data);
				break;
			}
		}
	}

	/**
	 * handleCameraBack: 处理打开相机后返回.
	 */
	private void handleCameraBack(Intent data) {
		String sdStatus = Environment.getExternalStorageState();
		// The photo is saved only when external storage is mounted.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) // 检测SD卡是否成功加载
		{
			// 如果没有sd卡，就不进来,也有可能data传过来为空
			if (data != null) {
				DateFormat dateFormat = new DateFormat();
				// The file name is the day as eight digits, an underscore and the 12-hour time as
				// six digits, followed by ".jpg".
				String theTime = (String) dateFormat.format(
						"yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA));
				theTime += ".jpg";
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The "data" extra carries the camera's bitmap, which is written to a file
					// because compression and upload work from a path.
					Bitmap bitmap = (Bitmap) bundle.get("data");
					FileOutputStream b = null;
					File file = new File(ConstantValues.TAKE_PICTURE_PATH);
					if (!file.exists()) {
						file.mkdirs();
					}
					String fileName = ConstantValues.TAKE_PICTURE_PATH
							+ theTime;
					try {
						b = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// If the file cannot be opened the method returns before compression, and
						// the finally block still runs.
						return;
					} finally {
						if (b != null) {
							try {
								b.flush();
								b.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					mCircleAvatarImg.setVisibility(View.VISIBLE);
					// The path is recorded only after the file has been written, so the task
					// compresses the saved photo.
					mPicturePath = fileName;
					LogUtils.i(TAG, "selected picture path->"
							+ mPicturePath);
					new CompressImageTask().execute();
				}
			}
		}
	}

	/**
	 * handleAlbumBack: 处理选择相册后返回.
	 */
	private void handleAlbumBack(Intent data) {
		Uri selectedImage = data.getData();
		// The file path is read because compression and upload work from a path, not a content
		// Uri.
		String picturePath = CommonUtils.getPicturePath(this, selectedImage);
		// A Uri that yields no file path ends the handling without changing the avatar.
		if (CommonUtils.isNull(picturePath)) {
			return;
		}
		mCircleAvatarImg.setVisibility(View.VISIBLE);
		mPicturePath = picturePath;
		LogUtils.i(TAG, "selected picture path->"
				+ mPicturePath);
		new CompressImageTask().execute();
	}
	
	/**
	 * Compresses the picture off the UI thread, then starts the upload from onPostExecute on the
	 * UI thread.
	 */
	private class CompressImageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Returns the path of the compressed copy, and that copy is what gets uploaded.
			String uploadPath = CommonUtils
					.onCompressImage(mPicturePath, mScreenWidth,
							mScreenHeight,
							280);
			mUploadPath = uploadPath;
			// Always reports success, so an upload is always attempted after compression.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				//压缩成功，上传图片
				uploadImage();
			}
		}

	}
	
	/**
	 * uploadImage:上传图片
	 */
	private void uploadImage() {
		LogUtils.i(TAG, "uploadImage() image path->" + mUploadPath);
		// The circle id is taken from the loaded circle info rather than from the intent extra.
		AjaxParams params = ParamsUtils.getCircleAvatarParams(mCircleInfo.getCircleid()
				, mUploadPath);
		// 82: 上传藏圈头像
		RequestUtils loginUtils = new RequestUtils(this, this,
				Api.API_CIRCLE_AVATAR, params,
				RequestMethod.POST);
		// Uses uploadPhoto rather than getData; the reply comes back as Api.API_CIRCLE_AVATAR.
		loginUtils.uploadPhoto();
	}

	/**
	 * handleUploadPhotoBack上传头像后返回
	 * 
	 * @param response
	 */
	private void handleUploadPhotoBack(Response response) {
		String status = response.getStatus();
		String message = response.getMessage();
		// Status "0" shows the server's message as a failure and "1" as success; any other status
		// does nothing.
		if ("0".equals(status)) {
			// 失败
			ToastUtils.displayCenterToast(this, message + "");
		} else if ("1".equals(status)) {
			// 成功
			UploadPhoto uploadPhoto = (UploadPhoto) response.getResult();
			if (uploadPhoto != null) {
				// Broadcasts to the circle list so that it refreshes the avatar, then shows the
				// new image from the URL the server returned.
				CommonUtils.sendRefreshDataBroadcast(this, CircleFragment.class.getSimpleName());
				ToastUtils.displayCenterToast(this, message + "");
				LogUtils.i(TAG, "uploadPhoto->" + uploadPhoto);
				String path = uploadPhoto.getPhoto();
				ImageLoader.getInstance().displayImage(path + "",
						mCircleAvatarImg);
			}
		}
	}

}
