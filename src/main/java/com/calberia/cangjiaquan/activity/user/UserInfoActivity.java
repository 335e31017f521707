/*
 * Shows the signed-in user's profile (avatar, number, WeChat binding, phone, nick, role
 * description) and lets the user replace the avatar or edit the nick. Each onResume posts a
 * user-center request, and its reply comes back through onRequestCompleteListener, is stored in
 * mLogin and drawn by initDisplay. An avatar change runs as a chain: picture dialog, then album or
 * camera, then onActivityResult stores the chosen path in mPicturePath. CompressImageTask then
 * writes a compressed copy to mUploadPath, the photo is uploaded, and the returned photo is saved
 * with the user info. A successful save reloads the profile. A nick edit comes back under request
 * code 1018 and only updates the nick text.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UploadPhoto;
import com.calberia.cangjiaquan.listener.DialogDismissListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ConstantValues;
import com.calberia.cangjiaquan.utils.DialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class UserInfoActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity>, DialogDismissListener{

	/**
	 * Log tag used when logging the chosen and uploaded picture paths.
	 */
	private static final String TAG = "UserInfoActivity";
	
	private TextView titleTv;
	private View currentHeadPhotoLayout,nickLayout,cangJiaNoLayout,weixinNoLayout,mobileLayout,levelLayout;
	private TextView cangJiaNoTv,weiXinNoTv,mobileNoTv,nickTv,levelTv;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	
	/**
	 * Case id handed to the picture dialog; onDialogEvents uses it to route the album or camera
	 * choice back here.
	 */
	private static final int CHOOSE_PICTURE_CASE = 1;
	private RoundedImageView mAvatarImg;
	
	/**
	 * Path of the picked or captured image; set by the album or camera handler before
	 * CompressImageTask reads it.
	 */
	private String mPicturePath = "";
	/**
	 * Fixed target size passed to the compression step together with mScreenHeight.
	 */
	private int mScreenWidth = 480;
	private int mScreenHeight = 854;
	private boolean mIsAdd = false;
	/**
	 * Path of the compressed copy; written by CompressImageTask on its background thread and read
	 * by uploadImage afterwards.
	 */
	private String mUploadPath = "";
	
	/**
	 * Stays null until the first user-center reply arrives; initDisplay and the WeChat screen both
	 * read it.
	 */
	private Login mLogin;
	
	public static void startActivity(Context context){
		Intent intent = new Intent(context, UserInfoActivity.class);
		context.startActivity(intent);
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initViews();
		initData();
		setListeners();
	}
	
	private void initViews(){
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView)findViewById(R.id.title_tv);
		titleTv.setText(R.string.user_info);
		
		currentHeadPhotoLayout = findViewById(R.id.current_heade_photo_layout);
		mAvatarImg = (RoundedImageView) findViewById(R.id.user_info_head_iv);
		
		cangJiaNoLayout = findViewById(R.id.cang_jia_no_layout);
		weixinNoLayout = findViewById(R.id.wei_xin_no_layout);
		mobileLayout = findViewById(R.id.mobile_layout);
		nickLayout = findViewById(R.id.nick_layout);
		levelLayout = findViewById(R.id.level_layout);
		
		cangJiaNoTv = (TextView) findViewById(R.id.cang_jia_no_tv);
		weiXinNoTv = (TextView) findViewById(R.id.wei_xin_no_tv);
		mobileNoTv = (TextView) findViewById(R.id.mobile_no_tv);
		nickTv = (TextView)findViewById(R.id.nick_tv);
		levelTv = (TextView)findViewById(R.id.level_tv);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so changes made in child screens show when the user returns.
		getUserInfo(false);
	}
	
	private void getUserInfo(boolean isShowDialog) {
		AjaxParams params = ParamsUtils.getUserCenterInfoParams(this);
		// The reply arrives in onRequestCompleteListener tagged with API_USER_CENTER_INFO.
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_CENTER_INFO, params, RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}
	
	private void initData(){
		// The default avatar is shown while loading, for an empty URI and on failure; results are
		// cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ig_profile_photo_default) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ig_profile_photo_default)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ig_profile_photo_default) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.build();
	}
	
	private void setListeners(){
		findViewById(R.id.left_img).setOnClickListener(this);
		// The number and mobile rows get this listener too, but onClick has no case for them, so
		// their taps fall to default and do nothing.
		currentHeadPhotoLayout.setOnClickListener(this);
		cangJiaNoLayout.setOnClickListener(this);
		weixinNoLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
	}
	
	private void initDisplay() {
		mImageLoader.displayImage(mLogin.getPhoto(), mAvatarImg, mOptions);
		// Concatenating with an empty string turns each value into text for setText.
		cangJiaNoTv.setText(mLogin.getNumber() + "");
		// The WeChat flag "1" shows the bound label; any other value, including null, shows
		// unbound.
		if ("1".equals(mLogin.getWechat())) {
			weiXinNoTv.setText("已绑定");
		} else {
			weiXinNoTv.setText("未绑定");
		}
		mobileNoTv.setText(mLogin.getPhone() + "");
		nickTv.setText(mLogin.getNick() + "");
		// The level text is replaced only when a role description is present, otherwise the
		// layout's existing text stays.
		if (!CommonUtils.isNull(mLogin.getRole_desc())) {
			levelTv.setText(mLogin.getRole_desc() + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.current_heade_photo_layout:
			DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);
			break;
		case R.id.wei_xin_no_layout:
			WeiXinNumActivity.startActivity(this, mLogin);
			break;
		case R.id.nick_layout:
			// 1018 must match the case in onActivityResult that reads the new nick.
			ModifyNickActivity.startActivityForResult(this, 1018);
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Replies that are not a Response are dropped; the request id picks the handler.
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_UPLOAD_PHOTO:
				handleUploadPhotoBack(response);
				break;
			case Api.API_USER_INFO:
				userInfoBack(response);
				break;
			case Api.API_USER_CENTER_INFO:
				handleUserCenterInfo(response);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		
	}
	
	private void handleUserCenterInfo(Response response) {
		// The instanceof check also rejects a null result, so mLogin is only replaced by a real
		// Login.
		if (response != null && response.getResult() instanceof Login) {
			mLogin = (Login) response.getResult();
			initDisplay();
		}
	}

	@Override
	public void onDialogEvents(int whichCase, int whichEvent) {
		switch (whichCase) {
		case CHOOSE_PICTURE_CASE:
			handleChoosePictureDialog(whichEvent);
			break;
		default:
			break;
		}
	}
	
	private void handleChoosePictureDialog(int whichEvent) {
		switch (whichEvent) {
		case DialogUtils.EVENT_ALBUM:
			CommonUtils.launchAlbum(this);
			break;
		case DialogUtils.EVENT_CAMERA:
			CommonUtils.startCamera(this);
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, for example from a cancelled picker, skips every case.
		if (data != null) {
			switch (requestCode) {
			// Request code 1 is handled as a camera result and 2 as an album result.
			case 1:
				handleCameraBack(data);
				break;
			case 2:
				handleAlbumBack(data);
				break;
			case 1018:
				handleModifyNickBack(data);
				break;
			default:
				break;
			}
		}
	}
	
	private void handleModifyNickBack(Intent data){
		if(data != null){
			String nick = data.getStringExtra("extra_user_nick");
			nickTv.setText(nick);
		}
	}

	private void handleCameraBack(Intent data) {
		// Needs mounted external storage, because the photo is written under TAKE_PICTURE_PATH.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && data != null) {
			DateFormat df = new DateFormat();
			String takeTime = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
			String fileName = takeTime + ".jpg";
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The camera returns only a thumbnail bitmap in the "data" extra, so that
				// thumbnail is what gets saved and uploaded.
				Bitmap bitmap = (Bitmap) bundle.get("data");// 获得summary的缩略图像
				FileOutputStream b = null;
				File file = new File(ConstantValues.TAKE_PICTURE_PATH);
				if (!file.exists()) {
					file.mkdirs();// 创建文件夹
				}
				fileName = ConstantValues.TAKE_PICTURE_PATH + fileName;
				try {
					b = new FileOutputStream(fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the file cannot be opened, the method returns after the finally block,
					// without a preview or upload.
					return;
				} finally {
					try {
						if (b != null) {
							b.flush();
							b.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mAvatarImg.setVisibility(View.VISIBLE);
				mAvatarImg.setImageBitmap(bitmap);
				mPicturePath = fileName;
				LogUtils.i(TAG, "selected picture path->" + mPicturePath);
				// 将图片上传到服务器
				new CompressImageTask().execute();
			}
		}
	}
	
	private void handleAlbumBack(Intent data) {
		Uri selectedImage = data.getData();
		// An unresolvable URI gives a null path and nothing changes.
		String picturePath = CommonUtils.getPicturePath(this, selectedImage);
		if (picturePath == null) {
			return;
		}
		mAvatarImg.setVisibility(View.VISIBLE);
		// The full file is decoded for the preview; the uploaded copy is the compressed one.
		mAvatarImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		mPicturePath = picturePath;
		LogUtils.i(TAG, "selected picture path->" + mPicturePath);
		// 将图片上传到服务器
		new CompressImageTask().execute();
	}

	private class CompressImageTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// The result is always true, so every compression is followed by an upload.
			String newPath = CommonUtils.onCompressImage(mPicturePath, mScreenWidth, mScreenHeight, 280);
			mUploadPath = newPath;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Runs on the UI thread after doInBackground has set mUploadPath.
				uploadImage();
			}
		}
	}

	private void uploadImage() {
		LogUtils.i(TAG, "uploadImage() image path->" + mUploadPath);
		// 头像
		AjaxParams params = ParamsUtils.getUploadPhotoParams(this, mUploadPath);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_UPLOAD_PHOTO, params, RequestMethod.POST);
		requestUtils.uploadPhoto();
	}
	
	private void handleUploadPhotoBack(Response response) {
		// Status "0" shows the server message; "1" goes on to save the photo; any other status is
		// ignored.
		String status = response.getStatus();
		String message = response.getMessage();
		if ("0".equals(status)) {
			ToastUtils.displayCenterToast(this, message + "");
		} else if ("1".equals(status)) {
			UploadPhoto uploadPhoto = (UploadPhoto) response.getResult();
			if (uploadPhoto != null) {
				String photo = uploadPhoto.getPhoto();
				uploadUserInfo(photo);
			}
		}
	}

	private void uploadUserInfo(String photo) {
		// The nick comes from the stored login rather than mLogin and is sent again unchanged
		// alongside the new photo.
		Login login = Preferences.getLogin(this);
		String nickName = login.getNick();
		AjaxParams params = ParamsUtils.getUserInfoParams(this, nickName, photo);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_INFO, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	private void userInfoBack(Response response) {
		String status = response.getStatus();
		// Only a "1" status refreshes the profile, and the refresh redraws the new avatar through
		// initDisplay.
		if ("1".equals(status)) {
			getUserInfo(false);
		}
	}
}
