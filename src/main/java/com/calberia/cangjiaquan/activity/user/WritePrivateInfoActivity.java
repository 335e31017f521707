/*
 * Completes a new user's profile: the user picks an avatar from the camera or the album and enters
 * a nickname. On completion, the chosen image is compressed in the background, uploaded, and the
 * photo value the server returns is submitted with the nickname. The calls must run in order:
 * CompressImageTask sets mUploadPath, uploadImage sends it, handleUploadPhotoBack starts
 * uploadUserInfo, and userInfoBack closes the screen on success. The camera and album handlers set
 * mPicturePath and mIsAdd, and the complete button requires both before starting the chain.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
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

/**
 * 完善个人信息界面
 * @ClassName WritePrivateInfoActivity
 */
public class WritePrivateInfoActivity extends BaseFragmengActivity implements View.OnClickListener, DialogDismissListener,
		RequestCompleteListener<BaseEntity> {

	private static final String TAG = WritePrivateInfoActivity.class.getSimpleName();
	/**Dialog中选择图片 */
	private static final int CHOOSE_PICTURE_CASE = 1;
	
	/** 返回键 */
	private ImageView mBackImg;
	/** 跳过 */
	private TextView mExitTv;
	/** 标题栏 */
	private TextView mTitleTv;
	/** 设置头像 */
	private RelativeLayout mSetAvatarLayout;
	/** 头像图片 */
	private RoundedImageView mAvatarImg;
	/** 昵称 */
	private EditText mNickNameEdit;
	/** 完成 */
	private Button mCompleteBtn;
	
	/**
	 * Local image path the user chose; it is the input to compression.
	 */
	private String mPicturePath = "";
	/**
	 * Fixed target bounds passed to the image compression; nothing in this class changes them.
	 */
	private int mScreenWidth = 480;
	private int mScreenHeight = 854;
	/** 是否已选择头像 */
	private boolean mIsAdd = false;
	/**
	 * Compressed file path, written by CompressImageTask and read by uploadImage.
	 */
	private String mUploadPath = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden until the nickname field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN   );
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_write_private_info);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.write_private_info);
		
		mExitTv = (TextView) findViewById(R.id.right_tv);
		mExitTv.setVisibility(View.VISIBLE);
		// Skip and back both close the screen without sending anything.
		mExitTv.setText("跳过");
		mExitTv.setTextColor(Color.parseColor("#e85357"));
		mSetAvatarLayout = (RelativeLayout) findViewById(R.id.set_avatar_layout);
		mAvatarImg = (RoundedImageView) findViewById(R.id.avatar_img);
		mNickNameEdit = (EditText) findViewById(R.id.nickname_edit);
		mCompleteBtn = (Button) findViewById(R.id.complete_btn);
		
		initEvents();
	}
	
	private void initEvents(){
		mBackImg.setOnClickListener(this);
		mCompleteBtn.setOnClickListener(this);
		mSetAvatarLayout.setOnClickListener(this);
		mAvatarImg.setOnClickListener(this);
		mExitTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//跳过
		case R.id.right_tv:
			finish();
			break;
		case R.id.left_img:
			finish();
			break;
		// 选择头像
		case R.id.set_avatar_layout:
		case R.id.avatar_img:
			// The chosen option comes back through onDialogEvents with CHOOSE_PICTURE_CASE.
			DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);
			break;
		// 完成
		case R.id.complete_btn:
			LogUtils.i(TAG, "userId->" + Preferences.getUserId(this));
			handleCompleteBtn();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 当保存后调用
	 */
	private void handleCompleteBtn(){
		// Checks the avatar first, then a non-empty nickname, and compresses and uploads only when
		// both pass.
		if(!mIsAdd){
			ToastUtils.displayCenterToast(this, R.string.please_choose_avatar);
		}else{
			String nickName = mNickNameEdit.getText().toString();
			if(CommonUtils.isNull(nickName)){
				ToastUtils.displayCenterToast(this, R.string.input_nickname_hint);
			}else{
				//上传
				new CompressImageTask().execute();
			}
		}
	}
	

	@Override
	public void onDialogEvents(int whichCase, int whichEvent) {
		switch (whichCase) {
		// Only the picture dialog's case is handled; other case ids are ignored.
		case CHOOSE_PICTURE_CASE: {
			handleChoosePictureDialog(whichEvent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 处理选择图片的Dialog
	 */
	private void handleChoosePictureDialog(int whichEvent) {
		switch (whichEvent) {
		// 选择本地相册
		case DialogUtils.EVENT_ALBUM: {
			CommonUtils.launchAlbum(this);
			break;
		}
		// 拍照
		case DialogUtils.EVENT_CAMERA: {
			CommonUtils.startCamera(this);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 1 (camera) and 2 (album) are handled; a null data Intent is ignored.
		if (data != null) {
			switch (requestCode) {
			// 相机
			case 1:
				handleCameraBack(data);
				break;

			// 相册
			case 2:
				handleAlbumBack(data);
				break;
			default:

				break;
			}

		}
	}

	/**
	 * 处理相机回调
	 * 
	 * @param data
	 */
	private void handleCameraBack(Intent data) {
		// Nothing is saved or selected if external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && data != null) {
			DateFormat df = new DateFormat();
			// The file name follows the pattern yyyyMMdd_hhmmss plus .jpg, built from the current
			// time.
			String name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The camera's bitmap is read from the result extras under the key "data".
				Bitmap bitmap = (Bitmap) bundle.get("data");
				FileOutputStream fout = null;
				// 判断文件夹
				File dirFile = new File(ConstantValues.TAKE_PICTURE_PATH);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				String filename = ConstantValues.TAKE_PICTURE_PATH + name;
				try {
					fout = new FileOutputStream(filename);
					// Saved as a JPEG at quality 100, so the file that later gets compressed has
					// the same detail as the bitmap.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the file cannot be opened, the method returns early and the previous
					// selection stays in place.
					return;
				} finally {
					if (fout != null) {
						try {
							fout.flush();
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The preview and path are updated only after the file is written.
				mAvatarImg.setVisibility(View.VISIBLE);
				mAvatarImg.setImageBitmap(bitmap);
				mPicturePath = filename;
				LogUtils.i("WritePrivateInfoActivity", "selected picture path->" + mPicturePath);
				mIsAdd = true;
			}
		}
	}

	/**
	 * 处理相册回调
	 * 
	 * @param data
	 */
	private void handleAlbumBack(Intent data) {
		Uri selectedImage = data.getData();
		// The gallery Uri's file path is what gets compressed.
		String picturePath = CommonUtils.getPicturePath(this, selectedImage);
		// If the path cannot be resolved, the previous selection is left as it was.
		if (picturePath == null) {
			return;
		}
		mAvatarImg.setVisibility(View.VISIBLE);
		mAvatarImg.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		mPicturePath = picturePath;
		LogUtils.i("WritePrivateInfoActivity", "selected picture path->" + mPicturePath);
		mIsAdd = true;
	}

	/**
	 * 上传图片
	 */
	private void uploadImage() {
		LogUtils.i("WritePrivateInfoActivity", "uploadImage() image path->" + mUploadPath);
		// Sent with uploadPhoto, not getData; the reply is routed under API_UPLOAD_PHOTO.
		AjaxParams uploadPhotoParams = ParamsUtils.getUploadPhotoParams(this,mUploadPath);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_UPLOAD_PHOTO, uploadPhotoParams,
				RequestMethod.POST);
		requestUtils.uploadPhoto();

	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity,int whichRequest) {
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		// 上传图片回调
		case Api.API_UPLOAD_PHOTO:
			handleUploadPhotoBack(response);
			break;
			
		// 提交个人信息回调
		case Api.API_USER_INFO:
			userInfoBack(response);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,int whichRequest) {

	}

	/**
	 * 处理图片上传回调
	 * @param response Response
	 */
	private void handleUploadPhotoBack(Response response) {
		String status = response.getStatus();
		String msg = response.getMessage();
		// Status "0" shows the server message; status "1" with a result continues to the profile
		// submit; any other status does nothing.
		if("0".equals(status)){
			ToastUtils.displayCenterToast(this, msg + "");
		}else if("1".equals(status)){
			UploadPhoto uploadPhotoBack = (UploadPhoto) response.getResult();
			if(uploadPhotoBack != null){
				String photo = uploadPhotoBack.getPhoto();
				uploadUserInfo(photo);
			}
		}
	}
	
	private void uploadUserInfo(String imgPath){
		// The nickname is read again here, so edits made while the upload ran are what gets sent.
		String nickName = mNickNameEdit.getText().toString();
		AjaxParams uploadPhotoParams = ParamsUtils.getUserInfoParams(this,nickName,imgPath);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_INFO, uploadPhotoParams,
				RequestMethod.POST);
		requestUtils.getData();
	}
	
	
	/**
	 * 个人信息返回
	 */
	private void userInfoBack(Response response){
		String status = response.getStatus();
		String msg = response.getMessage();
		ToastUtils.displayCenterToast(this, msg + "");
		// The server message is always shown, but the screen closes only on status "1".
		if("1".equals(status)){
			finish();
		}
	}
	
	/**
	 * 异步压缩图片
	 */
	private class CompressImageTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread; the result path is handed to onPostExecute through the
			// mUploadPath field.
			String result = CommonUtils.onCompressImage(mPicturePath,mScreenWidth , mScreenHeight, 280);
			mUploadPath = result;
			// Returns true on every path, so the upload always follows.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where starting the request is allowed.
			if(result){
				uploadImage();
			}
		}
		
	}

}
