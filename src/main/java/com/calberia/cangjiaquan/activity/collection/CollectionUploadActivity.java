/*
 * Drives a form for creating a collection item or, when started with a collection id, editing or
 * deleting one. Photos from an album screen or the camera collect in mSelectedList and show in a
 * pager. Choosing a category fetches its fields, which become extra rows in uploadInfoLayout;
 * those rows keep their input in the field entities. Submitting validates the form, compresses
 * local images in the background and uploads each one. It counts replies in mAlreadyUpload until
 * they match mUploadList, then sends the item with the photo ids and a JSON string of field
 * values. Server replies return through the two request callbacks, keyed by Api constant.
 */
package com.calberia.cangjiaquan.activity.collection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.album.AlbumActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CategoryFieldEntity;
import com.calberia.cangjiaquan.entity.CategoryFilelds;
import com.calberia.cangjiaquan.entity.CollectionInfoPreview;
import com.calberia.cangjiaquan.entity.EditCollection;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UploadCollection;
import com.calberia.cangjiaquan.entity.UploadPhoto;
import com.calberia.cangjiaquan.fragment.CollectionListFragment;
import com.calberia.cangjiaquan.fragment.PhotoFragment;
import com.calberia.cangjiaquan.listener.DialogDismissListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ConfirmDialogUtils;
import com.calberia.cangjiaquan.utils.ConstantValues;
import com.calberia.cangjiaquan.utils.DialogUtils;
import com.calberia.cangjiaquan.utils.FixedPriceDialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ProgressDialogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.indicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Listens to its own views, receives every request callback, and handles the picture-source dialog
 * through onDialogEvents.
 */
public class CollectionUploadActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity>, DialogDismissListener {
	
	/**
	 * Result extra key telling the caller whether the item was edited or deleted; its value is one
	 * of the two action constants below.
	 */
	public static final String EXTRA_COLLECTION_ACTION = "extra_collection_action";
	
	public static final String COLLECTION_ACTION_EDIT = "collection_action_edit";//编辑
	
	public static final String COLLECTION_ACTION_DEL = "collection_action_del";//删除
	
	private static final String TAG = "CollectionUploadActivity";
	
	/**
	 * Intent key for the collection id; its presence switches the screen into edit mode.
	 */
	private static final String EXTRA_COLLECTION_ID = "extra_collection_id";
	
	private ImageView backIv, rightIv;
	
	private TextView titleTv;
	
	private EditText gaoEt, //高度
	
					 kuanEt, //宽度 
					 diameterEt, //直径
					 changEt, //长度  
					 collectionNameEt, //名称
					 collectionEvaluateEt, //评估价
					 collectionDescEt, //藏品描述
					 weightEt, //藏品重量
					 mFixedPriceEdit; //一口价
	
	private TextView categoryTv, //类别
					 timesTv, //年代
					 pinXiangTv; //品 相
	
	private LinearLayout uploadInfoLayout; //上传藏品详细信息  尺寸 年代  是否带铭文会志等等
	
	private View bottomLayout; //底部布局
	
	private View categoryLayout, //类别布局，点击弹出类别列表
				 sizeLayout, //尺寸布局
				 sizeLine,	 //尺寸线
				 changLayout, //长度布局
				 kuanLine, 	 //宽度线
				 kuanLayout,		 //宽度布局
				 gaoLine,	 //高度线
				 gaoLayout,		 //高度布局
				 diameterLine,	 //直径线
				 diameterLayout,	 //直径布局
				 weightLine,	 //重量线
				 weightLayout,	 //重量布局
				 timesLayout,//年代布局
				 pinXiangLayout, //品相布局
				 pinXiangLine, 	//品相线
				 kuanShiMingWenHuiZhiLayout, //款识/铭文/绘制布局
				 kuanShiMingWenHuiZhiLine; //	款识/铭文/绘制线

	
	/**
	 * Full field list for the chosen category; getInfoJson reads every entry, including those the
	 * layout handlers removed from their working copy.
	 */
	private List<CategoryFieldEntity> mCategoryFieldEntities;
	
	private TextView uploadNowTv; //立即上传
	
	private ImageView mCameraImg;
	
	private ImageView mCenterCameraImg;
	
	private ViewPager mPicViewPager;
	
	private CirclePageIndicator mPageIndicator;
	
	private static final int CHOOSE_PICTURE_CASE = 1;
	
	/**
	 * Photos currently chosen, in pager order: local file paths from the album or camera, plus the
	 * photo strings of existing photos in edit mode. The pager fragments share this same list.
	 */
	private ArrayList<String> mSelectedList = new ArrayList<String>();
	
	private PhotoPagerAdapter mPhotoPagerAdapter;
	
	private LayoutInflater mInflater;
	
	private RadioButton kuanShiMingWenHuiZhiHaveRb, //有款识/铭文/绘制
						kuanShiMingWenHuiZhiNotHaveRb;//无款识/铭文/绘制
	
	/**自定义拍照图片名字**/
	private String mFileName = "";
		
	/**自定义拍照时的Uri**/
	private Uri mImageUri;
	
	private int mPosition = 0;
	
	/**
	 * Defaults, replaced with the real display size in initViews; used as the bounds when
	 * compressing images.
	 */
	private int mScreenWidth = 480, mScreenHeight = 800;
	
	/**
	 * "0" means a new item; any other value is the id of the item being edited.
	 */
	private String mCollectionId = "0"; //藏品ID
	
	private ProgressDialog mUploadDialog;
	
	/**
	 * Paths of the compressed local images for the current submission; its size is the number of
	 * photo upload replies to wait for.
	 */
	private ArrayList<String> mUploadList = new ArrayList<String>();
	
	/**
	 * Server records for photos that belong to the item, from new uploads plus kept existing
	 * photos; getPhotoIds joins their ids.
	 */
	private ArrayList<UploadPhoto> mPhotoIdsList = new ArrayList<UploadPhoto>();
	
	/**
	 * Count of photo upload replies, successful or failed, for the current batch.
	 */
	private int mAlreadyUpload = 0;
	
	private TextView cancelTv, //取消
					 okTv,//确定
					 mFixedPriceLabelTv; //一口价
	
	private TextView delTv;//删除
	
	private String mSelectedFormId = ""; //类别ID
	
	private String mSelectedCategory = "";//类别名称
	
/**
 * Row of the last tapped option row, paired with the entity below, so the result with request code
 * 1006 knows where to write the picked value.
 */
private TextView mCurrentTextView;
	
	private CategoryFieldEntity mCurrentCategoryFieldEntity;
	
	/**
	 * Existing photos from the edit preview; preUploadCollection trims it to those still in
	 * mSelectedList.
	 */
	private List<UploadPhoto> mImages;
	
	/**
	 * Rows inflated for category fields, kept so they can be removed when the field list is
	 * reloaded.
	 */
	private ArrayList<View> addViews = new ArrayList<View>();
	
	/**
	 * Opens the screen in create mode with no result expected.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, CollectionUploadActivity.class);
		context.startActivity(intent);
	};
	
	public static void startActivityForResult(int requestCode, Activity activity) {
		Intent intent = new Intent(activity, CollectionUploadActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Passing a collection id makes onCreate load that item and show the edit/delete bar instead
	 * of the upload button.
	 */
	public static void startActivityForResult(int requestCode, Activity activity, String collId) {
		Intent intent = new Intent(activity, CollectionUploadActivity.class);
		intent.putExtra(EXTRA_COLLECTION_ID, collId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_upload);
		initViews();
		// initData must run before the mode check below, since it sets mCollectionId.
		initData();
		setListeners();
		// The inflater is used by the field-row handlers, which run only after a network reply
		// started further down.
		mInflater = LayoutInflater.from(this);
		if (!"0".equals(mCollectionId)) {//表示编辑藏品，这里要获取藏品信息。
			titleTv.setText("编辑藏品");
			// Edit mode keeps the detail section hidden until the category fields arrive;
			// handleCategoryFields makes it visible.
			uploadInfoLayout.setVisibility(View.GONE);
			getCollectionPreviewInfo(mCollectionId);
			bottomLayout.setVisibility(View.VISIBLE);
			uploadNowTv.setVisibility(View.GONE);
		} else {
			titleTv.setText("上传藏品");
			initUploadInfoLayout();
			bottomLayout.setVisibility(View.GONE);
			uploadNowTv.setVisibility(View.VISIBLE);
	}
}
	
	/**
	 * Create mode keeps the detail section hidden until a category is chosen and its fields load.
	 */
	private void initUploadInfoLayout() {
		uploadInfoLayout.setVisibility(View.GONE);
	}
	
	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		titleTv = (TextView) findViewById(R.id.title_tv);
		rightIv = (ImageView) findViewById(R.id.right_img);
		backIv.setVisibility(View.VISIBLE);
		rightIv.setImageResource(R.drawable.wei_xin_more);
		titleTv.setText(R.string.upload_collection);
		
		collectionNameEt = (EditText) findViewById(R.id.collection_name_et);
		collectionEvaluateEt = (EditText) findViewById(R.id.collection_evaluate_et);
		
		categoryLayout = findViewById(R.id.category_layout);
		sizeLayout = findViewById(R.id.size_layout);
		sizeLine = findViewById(R.id.size_line);
		changLayout = findViewById(R.id.chang_layout);
		kuanLine = findViewById(R.id.kuan_line);
		kuanLayout = findViewById(R.id.kuan_layout);
		gaoLine = findViewById(R.id.gao_line);
		gaoLayout = findViewById(R.id.gao_layout);
		diameterLine = findViewById(R.id.diameter_line);
		diameterLayout = findViewById(R.id.diameter_layout);
		weightLine = findViewById(R.id.weight_line);
		weightLayout = findViewById(R.id.weight_layout);
		
		uploadInfoLayout = (LinearLayout) findViewById(R.id.upload_info_layout);
		categoryTv = (TextView) findViewById(R.id.category_tv);
		
		timesLayout = findViewById(R.id.times_layout);
		timesTv = (TextView) findViewById(R.id.times_tv);
		
		changEt = (EditText) findViewById(R.id.chang_et);
		kuanEt = (EditText) findViewById(R.id.kuan_et);
		gaoEt = (EditText) findViewById(R.id.gao_et);
		diameterEt = (EditText) findViewById(R.id.diameter_et);
		weightEt = (EditText) findViewById(R.id.collection_weight_et);
		
		pinXiangLayout = findViewById(R.id.pin_xiang_layout);
		pinXiangLine = findViewById(R.id.pin_xiang_line);
		pinXiangTv = (TextView) findViewById(R.id.pin_xiang_tv);
		
		kuanShiMingWenHuiZhiHaveRb = (RadioButton) findViewById(R.id.kuan_shi_ming_wen_hui_zhi_have_rb);
		kuanShiMingWenHuiZhiNotHaveRb = (RadioButton) findViewById(R.id.kuan_shi_ming_wen_hui_zhi_not_have_rb);
		kuanShiMingWenHuiZhiLayout = findViewById(R.id.kuan_shi_ming_wen_hui_zhi_layout);
		
		kuanShiMingWenHuiZhiLine = findViewById(R.id.kuan_shi_ming_wen_hui_zhi_line);
		
		collectionDescEt = (EditText) findViewById(R.id.collection_desc_et);
		
		uploadNowTv = (TextView) findViewById(R.id.upload_now_tv);
		mCameraImg = (ImageView) findViewById(R.id.camera_img);
		mCenterCameraImg = (ImageView) findViewById(R.id.center_camera_img);
		
		mPicViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Screen size read here later bounds image compression in CompressImageTask.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		
		bottomLayout = findViewById(R.id.bottom_layout_2);
		okTv = (TextView) findViewById(R.id.ok_tv);
		delTv = (TextView) findViewById(R.id.del_tv);
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		
		mFixedPriceLabelTv = (TextView) findViewById(R.id.fixed_price_label_tv);
		mFixedPriceEdit = (EditText) findViewById(R.id.fixed_price_edit);
	}
	
	private void initData() {
		// A missing or empty id becomes "0", the create-mode marker tested throughout.
		mCollectionId = getIntent().getStringExtra(EXTRA_COLLECTION_ID);
		mCollectionId = CommonUtils.isNull(mCollectionId) ? "0" : mCollectionId;
	}
	
	private void setListeners() {
		backIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);
		
		categoryLayout.setOnClickListener(this);
		
		timesLayout.setOnClickListener(this);
		
		pinXiangLayout.setOnClickListener(this);
		
		uploadNowTv.setOnClickListener(this);
		
		mCameraImg.setOnClickListener(this);
		mCenterCameraImg.setOnClickListener(this);
		okTv.setOnClickListener(this);
		delTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		
		mFixedPriceLabelTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the edit-mode confirm and the create-mode upload button start the same first pass
		// of uploadCollection.
		case R.id.ok_tv:
			uploadCollection(false);
			break;
		case R.id.camera_img:
		case R.id.center_camera_img:
			DialogUtils.showSinglePictureDialog(this, this, CHOOSE_PICTURE_CASE);
			break;
		case R.id.fixed_price_label_tv:
			FixedPriceDialogUtils.showEditDialog(this);
			break;
		case R.id.category_layout:
			// The current category text and form id go to the picker so it can mark them; the
			// reply arrives as request code 1005.
			String selectedCategory = categoryTv.getText().toString();
			CategorySelectActivity.startActivityForResult(this, 1005, selectedCategory, mSelectedFormId);
			break;
		case R.id.upload_now_tv:
			uploadCollection(false);
			break;
		case R.id.del_tv:
			preDelCollection();
			break;
		case R.id.cancel_tv:
			onBackPressed();
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletion runs only after the user confirms in the dialog.
	 */
	private void preDelCollection() {
		ConfirmDialogUtils.showDialog(this, "提示", "您确认要删除该藏品吗?", new ConfirmDialogUtils.DialogDismissListener() {
			
			@Override
			public void onDialogEventsOK() {
				collectionDel();
			}
		});
	}
	
	/**
	 * Sends the delete request for mCollectionId; the reply is handled by handleCollectionDel.
	 */
	private void collectionDel() {
		AjaxParams params = ParamsUtils.getCollectionDelParams(mCollectionId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_COLLECTION_DEL, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/**
	 * Runs in two passes. With upload false it validates the form and, if every check passes,
	 * shows the progress dialog and starts CompressImageTask, which leads to the photo uploads.
	 * With upload true, called once photos are uploaded, it validates again and posts the item to
	 * the edit or upload endpoint depending on mCollectionId. The first failing check shows a
	 * toast and stops.
	 */
	private void uploadCollection(boolean upload) {
		String name = collectionNameEt.getText().toString();// 藏品名称
		String price = collectionEvaluateEt.getText().toString();// 评估价
		String desc = collectionDescEt.getText().toString();// 描述
		// Photo ids come from mPhotoIdsList, which is filled only by the photo upload step, so the
		// value matters only on the second pass.
		String photos = getPhotoIds();
		String fixedPrice = mFixedPriceEdit.getText().toString();
		LogUtils.i(TAG, "photoIds->" + photos);
		if (mSelectedList == null || mSelectedList.isEmpty()) {
			ToastUtils.displayCenterToast(this, "请您至少添加1张藏品图片（为了让其他藏家更多的了解藏品，请尽可能多添加藏品图片）");
			return;
		}
		if (CommonUtils.isNull(name)) {
			ToastUtils.displayCenterToast(this, "请您输入藏品名称（为了让其他藏家更多的了解藏品，请尽可能并准确完善藏品信息）");
			return;
		}
		if (CommonUtils.isNull(price)) {
			ToastUtils.displayCenterToast(this, "请您输入藏品预估价（为了让其他藏家更多的了解藏品，请尽可能并准确完善藏品信息）");
			return;
		} else {
			// A value beginning with a dot, such as ".5", is rejected; the dimension fields below
			// apply the same rule.
			if (price.startsWith(".")) {
				ToastUtils.displayCenterToast(this, "请您输入合法的藏品预估价");
				return;
			}
		}
		String category = categoryTv.getText().toString();
		if (CommonUtils.isNull(category)) {
			ToastUtils.displayCenterToast(this, R.string.category_cannot_be_null);
			return;
		}
		if (CommonUtils.isNull(desc)) {
			ToastUtils.displayCenterToast(this, "请您输入藏品描述（为了让其他藏家更多的了解藏品，请尽可能并准确完善藏品信息）");
			return;
		}
		// Dimensions are optional; blanks stay empty strings and are later left out of the info
		// JSON.
		String length = "", width = "", height = "", diameter = "";
		if (!CommonUtils.isNull(changEt.getText().toString())) {
			length = changEt.getText().toString();
			if (length.startsWith(".")) {
				ToastUtils.displayCenterToast(this, "请您输入合法的长度");
				return;
			}
		}
		if (!CommonUtils.isNull(kuanEt.getText().toString())) {
			width = kuanEt.getText().toString();
			if (width.startsWith(".")) {
				ToastUtils.displayCenterToast(this, "请您输入合法的宽度");
				return;
			}
		}
		if (!CommonUtils.isNull(gaoEt.getText().toString())) {
			height = gaoEt.getText().toString();
			if (height.startsWith(".")) {
				ToastUtils.displayCenterToast(this, "请您输入合法的高度");
				return;
			}
		}
		if (!CommonUtils.isNull(diameterEt.getText().toString())) {
			diameter = diameterEt.getText().toString();
			if (diameter.startsWith(".")) {
				ToastUtils.displayCenterToast(this, "请您输入合法的直径");
				return;
			}
		}
		
		// The info JSON is built on both passes, though only the second one sends it.
		String info = getInfoJson(length, width, height, diameter, mCategoryFieldEntities);
		if (!upload) {//压缩图片
			showProgressDialog();
			new CompressImageTask().execute();
		}
		if (upload) {//上传藏品
			// Edit mode sends the item id with the same fields; create mode leaves the id to the
			// server.
			if (!"0".equals(mCollectionId)) {//编辑修改藏品
				AjaxParams params = ParamsUtils.getEditCollectionParams(this, mCollectionId, name, mSelectedFormId, mSelectedCategory, price, desc, info, photos, fixedPrice);
				RequestUtils requestUtils = new RequestUtils(this, this,
						Api.API_EDIT_COLLECTION, params, RequestMethod.POST);
				// Request dialogs are turned off because the upload progress dialog is already
				// showing.
				requestUtils.setShowDialog(false);
				requestUtils.getData();
			} else {
				AjaxParams params = ParamsUtils.getUploadCollectionParams(this, name, mSelectedFormId, mSelectedCategory, price, desc, info, photos, fixedPrice);
				RequestUtils requestUtils = new RequestUtils(this, this,
						Api.API_UPLOAD_COLLECTION, params, RequestMethod.POST);
				requestUtils.setShowDialog(false);
				requestUtils.getData();
			}
		}
	}
	
	/**
	 * Builds the info JSON by hand from the category field entities. Each entry keeps its own
	 * value, except the four size fields, which take the values read from the size inputs. Entries
	 * with empty values are left out, and key order follows the HashMap. Example: fields length
	 * and color with values "" and "red" and a length argument "12" give
	 * {"length":"12","color":"red"} in some order.
	 */
	private String getInfoJson(String length, String width, String height, String diameter, List<CategoryFieldEntity> categoryFieldEntities) {
		String fieldName, value;
		HashMap<String, String> infoParams = new HashMap<String, String>();
		
		for (CategoryFieldEntity fieldEntity : categoryFieldEntities) {
			fieldName = fieldEntity.getField_name();
			value = fieldEntity.getValue();
			if ("length".equals(fieldName)) {
				value = length;
			} else if ("width".equals(fieldName)) {
				value = width;
			} else if ("height".equals(fieldName)) {
				value = height;
			} else if ("diameter".equals(fieldName)) {
				value = diameter;
			}
			// A repeated field name overwrites the earlier entry.
			infoParams.put(fieldName, value);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		Set<String> set = infoParams.keySet();
		for (String key : set) {
			value = infoParams.get(key);
			if (!CommonUtils.isNull(value)) {
				sb.append("\"").append(key).append("\"").append(":").append("\"").append(value).append("\"").append(",");
			}
		}
		// 去掉末尾多余的逗号
		if (sb.charAt(sb.length() - 1) == ',') {
			// When every value is empty the last character is the opening brace, so nothing is
			// deleted and the result is {}.
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("}");
		return  sb.toString();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Only Response replies are dispatched; each Api constant routes to its own handler.
		if (entity != null) {
			if (entity instanceof Response) {
				Response response = (Response) entity;
				switch (whichRequest) {
				case Api.API_UPLOAD_COLLECTION://上传藏品
					// The progress dialog from the first pass closes as soon as the item reply
					// arrives, whatever its status.
					dismiss();
					uploadCollectionBack(response);
					break;
				case Api.API_UPLOAD_COLLECTION_PHOTO://上传藏品图片
					uploadCollectionPhotoBack(response);
					break;
				case Api.API_CATEGORY_FIELDS:
					handleCategoryFields(response);
					break;
				case Api.API_COLLECTION_INFO_PREVIEW:
					handCollectionPreviewInfo(response);
					break;
				case Api.API_EDIT_COLLECTION:
					handEditCollection(response);
					break;
				case Api.API_COLLECTION_DEL://藏品删除
					handleCollectionDel(response);
					break;
				default:
					break;
				}
			}
		}
	}


	/**
	 * A failed photo upload still counts toward mAlreadyUpload, so one failure does not stall the
	 * batch. Once every reply is in, the item is sent if at least one photo id was gathered;
	 * otherwise the dialog closes with a failure toast. Example: with three uploads where one
	 * fails, the item is still sent when the third reply arrives.
	 */
	@Override
	public void onRequestFailListener(Throwable t, int errorNo,
			String strMsg, int whichRequest) {
		switch (whichRequest) {
		case Api.API_UPLOAD_COLLECTION://上传藏品
			dismiss();
			ToastUtils.displayCenterToast(this, R.string.upload_collection_fail);
			break;
		case Api.API_UPLOAD_COLLECTION_PHOTO://上传藏品图片
			mAlreadyUpload++;
			if (isPhotosAllUploaded()) {//全部上传完毕
				if (!mPhotoIdsList.isEmpty()) {//上传藏品
					uploadCollection(true);
				} else {
					dismiss();
					ToastUtils.displayCenterToast(this, R.string.upload_collection_fail);
				}
			}
			break;
		case Api.API_COLLECTION_INFO_PREVIEW:
			ToastUtils.displayCenterToast(this, strMsg + "");
			break;
		case Api.API_EDIT_COLLECTION:
			ToastUtils.displayCenterToast(this, R.string.edit_collection_fail);
			break;
		case Api.API_COLLECTION_DEL:
			ToastUtils.displayCenterToast(this, strMsg + "");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the camera with request code 4. When external storage is available, the photo goes to
	 * a new timestamped file under TAKE_PICTURE_PATH, and mImageUri records it for takePicture;
	 * without storage no output file is requested.
	 */
	private void launchCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// 判断存储卡是否可以用，可用进行存储
		if (CommonUtils.hasSdcard()) {
			File dir = new File(ConstantValues.TAKE_PICTURE_PATH);
			// The folder is created first so the camera has a place to write the file.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mFileName = "image_" + System.currentTimeMillis() + ".jpg";
			mImageUri = Uri.fromFile(new File(ConstantValues.TAKE_PICTURE_PATH, mFileName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		}
		startActivityForResult(intent, 4);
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
			case DialogUtils.EVENT_ALBUM:// 相册
				launchAlbum();
				break;
			case DialogUtils.EVENT_CAMERA:// 拍照
				launchCamera();
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Opens the album with request code 3, passing the current selection so it can be shown as
	 * already picked.
	 */
	private void launchAlbum() {
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<String>();
		}
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("from_publish", true);
		intent.putExtra("selected_path_extra", mSelectedList);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 3 album, 4 camera, 1001 a screen returning an edited path list, 1005
		// category, 1006 a field option.
		switch (requestCode) {
		case 3:
			handleAlbumBack(resultCode, data);
			break;
		case 4:
			takePicture(resultCode, data);
			break;
		case 1001:
			handlePreviewBack(resultCode, data);
			break;
		case 1005:// 选择类别
			if (data != null) {
				// A new category stores its id and name and reloads its fields, which rebuilds the
				// detail rows.
				mSelectedFormId = data.getStringExtra("extra_selected_form_id");
				mSelectedCategory = data.getStringExtra("extra_selected_category");
				categoryTv.setText(mSelectedCategory);
				getCategoryFields(mSelectedFormId);
			}
			break;
		case 1006:// 选择类别字段
			if (data != null) {
				String value = data.getStringExtra("extra_selected_field");
				// The picked option goes both to the row and to its entity, which getInfoJson
				// later reads.
				mCurrentTextView.setText(value);
				mCurrentCategoryFieldEntity.setValue(value);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The album returns the whole new selection, which replaces mSelectedList rather than adding
	 * to it.
	 */
	private void handleAlbumBack(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			mSelectedList = (ArrayList<String>) data.getSerializableExtra("selected_path_extra");
			picturesDisplay();
		}
	}
	
	/**
	 * Handles the camera result; -1 is Activity.RESULT_OK. The shot is decoded within 400 by 400,
	 * turned upright by its recorded rotation and saved again. mFileName then becomes the saved
	 * path, which is announced to the media scanner and appended to the selection.
	 */
	private void takePicture(int resultCode, Intent data) {
		if (-1 == resultCode) {
			if (CommonUtils.hasSdcard()) {
				Bitmap bitmap = CommonUtils.getUriBitmap(this, mImageUri, 400, 400);
				if (bitmap == null || bitmap.isRecycled()) {
					return;
				}
				int angle = CommonUtils.readPictureDegree(mImageUri.getPath());
				bitmap = CommonUtils.rotateBitmap(angle, bitmap);
				mFileName = CommonUtils.saveBitToSD(bitmap, mFileName);
				Intent intent = new Intent();
				Uri uri = Uri.fromFile(new File(mFileName));
				intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(uri);
				sendBroadcast(intent);// 发送广播
				// Null entries are dropped before the new path is appended.
				Iterator<String> iterator = mSelectedList.iterator();
				String tempPath;
				while (iterator.hasNext()) {
					tempPath = iterator.next();
					if (tempPath == null) {
						iterator.remove();
					}
				}
				// An empty path from the save step is not added.
				if (!CommonUtils.isNull(mFileName)) {
					mSelectedList.add(mFileName);
				}
				picturesDisplay();
			}
		}
	}
	
	/**
	 * Replaces the selection with the list returned for request code 1001, then redraws the pager.
	 */
	private void handlePreviewBack(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				mSelectedList = (ArrayList<String>) data.getSerializableExtra("selected_path_extra");
				picturesDisplay();
			}
		}
		
	}
	
	/**
	 * Rebuilds the pager on every call by creating a new adapter, so the pages follow the current
	 * mSelectedList from the first photo. With photos the small camera button shows; with none
	 * only the central one does.
	 */
	private void picturesDisplay() {
		mPosition = 0;
		if (mSelectedList != null && !mSelectedList.isEmpty()) {
			mCameraImg.setVisibility(View.VISIBLE);
			mCenterCameraImg.setVisibility(View.GONE);
			LogUtils.i(TAG, "图片个数->" + mSelectedList.size());
			for (String s : mSelectedList) {
				LogUtils.i(TAG, "选择的图片->" + s);
			}
			mPosition = 0;
			mPhotoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
			mPicViewPager.setAdapter(mPhotoPagerAdapter);
			mPicViewPager.invalidate();
			mPhotoPagerAdapter.notifyDataSetChanged();
			mPicViewPager.setCurrentItem(mPosition);
			// The indicator is rebound to the new adapter only when there are photos.
			mPageIndicator.setViewPager(mPicViewPager);
		} else {
			mPhotoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
			mPicViewPager.setAdapter(mPhotoPagerAdapter);
			mPicViewPager.invalidate();
			mPhotoPagerAdapter.notifyDataSetChanged();
			mCameraImg.setVisibility(View.GONE);
			mCenterCameraImg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Pages one PhotoFragment per selected photo; each gets its position and the shared selection
	 * list.
	 */
	private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			PhotoFragment fragment = (PhotoFragment) Fragment.instantiate(CollectionUploadActivity.this, PhotoFragment.class.getName());
			fragment.setPosition(position);
			fragment.setImages(mSelectedList);
			return fragment;
		}
		@Override
		public int getCount() {
			return mSelectedList == null ? 0 : mSelectedList.size();
		}
		
	}
	
	/**
	 * 图片压缩
	 */
	private class CompressImageTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			// With no photos the task cancels itself and returns false, so no upload starts.
			if (mSelectedList == null || mSelectedList.isEmpty()) {
				cancel(true);
				dismiss();
				return false;
			}
			// Earlier results are cleared so a repeated submit does not upload the same images
			// twice.
			if (mUploadList != null && !mUploadList.isEmpty()) {
				mUploadList.clear();
			}
			long s = System.currentTimeMillis();
			for (String path : mSelectedList) {
				if (path.startsWith("http://")) {
					continue;
				}
				String newPath = CommonUtils.onCompressImage(path, mScreenWidth, mScreenHeight, 2000);
				if (!CommonUtils.isNull(newPath)) {
					mUploadList.add(newPath);
				}
			}
			LogUtils.i(TAG, "图片压缩完成 共" + mUploadList.size());
			for (String p : mUploadList) {
				LogUtils.i(TAG, "压缩后图片地址:" + p);
			}
			long e = System.currentTimeMillis();
			LogUtils.i(TAG, "图片压缩耗时->" + (e-s) + "ms");
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Photo uploads start on the main thread once compression ends.
			if (result) {//图片压缩完成
				uploadImages();
			}
		}
	}
	
	/**
	 * Starts the photo stage. preUploadCollection first adds the kept existing photos; if that
	 * leaves ids and there is nothing new to upload, the item is sent at once. Otherwise the
	 * counter and id list are reset and one upload request goes out per compressed file. The kept
	 * photos are added back by preUploadCollection when the last successful reply arrives.
	 */
	private void uploadImages() {
		preUploadCollection();
		if (mPhotoIdsList != null && !mPhotoIdsList.isEmpty() && (mUploadList == null || mUploadList.isEmpty())) {//没有图片上传，直接上传藏品
			uploadCollection(true);
		} else {
			mAlreadyUpload = 0;
			if (mPhotoIdsList != null) {
				mPhotoIdsList.clear();
			} else {
				mPhotoIdsList = new ArrayList<UploadPhoto>();
			}
			for (String f : mUploadList) {
				// Each photo is sent with mCollectionId, which is "0" when creating.
				AjaxParams params = ParamsUtils.getUploadCollectionPhoto(this, mCollectionId, f);
				RequestUtils requestUtils = new RequestUtils(this, this,
						Api.API_UPLOAD_COLLECTION_PHOTO, params, RequestMethod.GET);
				requestUtils.setShowDialog(false);
				requestUtils.uploadPhoto();
			}
		}
	}
	
	/**
	 * Counts a successful reply and records its photo once. When the count reaches the number of
	 * uploads, kept existing photos are merged in and the item is sent, or the failure toast is
	 * shown if no ids were gathered.
	 */
	private void uploadCollectionPhotoBack(Response response) {
		mAlreadyUpload++;
		Object object = response.getResult();
		UploadPhoto uploadPhoto = (UploadPhoto) object;
		if (!mPhotoIdsList.contains(uploadPhoto)) {
			mPhotoIdsList.add(uploadPhoto);
		}
		if (isPhotosAllUploaded()) {//全部上传完毕,上传藏品
			preUploadCollection();
			if (!mPhotoIdsList.isEmpty()) {//上传藏品
				uploadCollection(true);
			} else {
				dismiss();
				ToastUtils.displayCenterToast(this, R.string.upload_collection_fail);
			}
		}
	}
	
	/**
	 * In edit mode, drops from mImages every existing photo whose string is no longer in
	 * mSelectedList and adds the rest to mPhotoIdsList, so removed photos are not sent. Does
	 * nothing when there are no existing photos.
	 */
	private void preUploadCollection() {
		if (mImages == null || mImages.isEmpty()) {
			return;
		}
		Iterator<UploadPhoto> iterator = mImages.iterator();
		UploadPhoto uploadPhoto;
		while (iterator.hasNext()) {
			uploadPhoto = iterator.next();
			if (!mSelectedList.contains(uploadPhoto.getPhoto())) {
				iterator.remove();
			}
		}
		mPhotoIdsList.addAll(mImages);
	}
	
	/**
	 * True when replies have come back for every compressed file. Example: 3 files and a count of
	 * 3 give true; no files and a count of 0 also give true.
	 */
	private boolean isPhotosAllUploaded() {
		return mUploadList != null && mUploadList.size() == mAlreadyUpload;
	}
	
	/**
	 * 获取上传的所有图片ID，使用逗号隔开。例1,2,3
	 * @return
	 */
	private String getPhotoIds() {
		// The trailing comma is trimmed after every step. Example: ids 5, empty, 7 give "5", then
		// "5", then "5,7"; with no photos the result is an empty string.
		String photoIds = "";
		if (mPhotoIdsList != null && !mPhotoIdsList.isEmpty()) {
			StringBuffer stringBuffer = new StringBuffer();
			for (UploadPhoto p : mPhotoIdsList) {
				String id = p.getId();
				if (!CommonUtils.isNull(id)) {
					stringBuffer.append(id).append(",");
				}
				photoIds = stringBuffer.toString();
				photoIds = photoIds.substring(0, photoIds.length() - 1);
			}
		}
		return photoIds;
	}
	
	/**
	 * A status of "1" returns RESULT_OK and closes the screen; other statuses leave it open with
	 * the form intact.
	 */
	private void uploadCollectionBack(Response response) {
		UploadCollection result = (UploadCollection) response.getResult();
		String status = response.getStatus();
		if ("1".equals(status)) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
	
	/**
	 * The upload dialog is created once and reused; asking to show it while visible does nothing.
	 */
	@Override
	protected void showProgressDialog() {
		if (mUploadDialog == null) {
			mUploadDialog = ProgressDialogUtils.creatProgressDialog(this, R.string.uploading_collectioning, false);
		}
		if (mUploadDialog != null && !mUploadDialog.isShowing()) {
			mUploadDialog.show();
		}
	}
	
	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	@Override
	protected void dismiss() {
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			mUploadDialog.dismiss();
		}
	}
	
	/**
	 * Requests the fields for a category; a null id is sent as an empty string. The reply lands in
	 * handleCategoryFields.
	 */
	private void getCategoryFields(String formId) {
		AjaxParams params = ParamsUtils.getCategoryFieldsParams(this, CommonUtils.isNull(formId) ? "" : formId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_CATEGORY_FIELDS, params, RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}
	
	/**
	 * Fetches the item being edited; the reply fills the form in handCollectionPreviewInfo.
	 */
	private void getCollectionPreviewInfo(String collId) {
		AjaxParams params = ParamsUtils.getCollectionInfoPreviewParams(this, collId);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_COLLECTION_INFO_PREVIEW, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/**
	 * On status "1" returns RESULT_OK with the edit action extra and leaves; otherwise shows the
	 * server message and stays.
	 */
	private void handEditCollection(Response response) {
		EditCollection result = (EditCollection) response.getResult();
		String status = response.getStatus();
		if ("1".equals(status)) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_COLLECTION_ACTION, COLLECTION_ACTION_EDIT);
			setResult(RESULT_OK, intent);
			onBackPressed();
		} else {
			ToastUtils.displayCenterToast(this, response.getMessage());
		}
	}
	
	/**
	 * Fills the form from the item being edited. The existing photos go into mImages and their
	 * strings into mSelectedList. The saved field values are kept in mInfoJsonObject before the
	 * field request is sent, so the field reply can prefill each row.
	 */
	private void handCollectionPreviewInfo(Response response) {
		Object object = response.getResult();
		if (object != null) {
			if (object instanceof CollectionInfoPreview) {
				CollectionInfoPreview collectionInfoPreview = (CollectionInfoPreview) object;
				mSelectedCategory  = collectionInfoPreview.getCategory();
				collectionNameEt.setText("" + collectionInfoPreview.getName());
				collectionEvaluateEt.setText("" + collectionInfoPreview.getPrice());
				categoryTv.setText("" + collectionInfoPreview.getCategory());
				collectionDescEt.setText("" + collectionInfoPreview.getDesc());
				mSelectedFormId = collectionInfoPreview.getForm_id();
				
				mImages = collectionInfoPreview.getPhotos();
				
				String fixedPrice = collectionInfoPreview.getFixed_price();
				// The fixed price is shown only when it parses to a positive number; "0", empty or
				// unparsable text leaves the box blank.
				float fixedPriceFloat = 0;
				try {
					fixedPriceFloat = Float.parseFloat(fixedPrice);
				} catch (Exception e) {
				}
				if (fixedPriceFloat > 0) {
					mFixedPriceEdit.setText(fixedPrice);
				}
				if (mImages != null) {
					for (UploadPhoto photo : mImages) {
						mSelectedList.add(photo.getPhoto());
					}
				}
				picturesDisplay();
				
				mInfoJsonObject = collectionInfoPreview.getInfo();
				
				getCategoryFields(collectionInfoPreview.getForm_id());
			}
		}
	}
	
	/**
	 * Saved field values of the item being edited, keyed by field name; null in create mode.
	 */
	private JSONObject mInfoJsonObject;
	
	/**
	 * Builds the detail rows when the reply carries a field list, then reveals the detail section.
	 */
	private void handleCategoryFields(Response response) {
		Object object = response.getResult();
		if (object != null) {
			if (object instanceof CategoryFilelds) {
				CategoryFilelds categoryFilelds = (CategoryFilelds) response.getResult();
				handleCategoryFields(categoryFilelds.getList());
				uploadInfoLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Prefills each entity from mInfoJsonObject, where a missing key gives an empty string, then
	 * rebuilds the detail rows. The list is stored in mCategoryFieldEntities, and a copy goes to
	 * handleTimes and handleSize. Those remove the entries they place in fixed rows, so the loop
	 * below builds rows only for the rest.
	 */
	private void handleCategoryFields(List<CategoryFieldEntity> fieldEntities) {
		if (mInfoJsonObject != null) {
			for (CategoryFieldEntity categoryFieldEntity : fieldEntities) {
				String fieldName = categoryFieldEntity.getField_name();
				categoryFieldEntity.setValue(mInfoJsonObject.optString(fieldName));
			}
		}
		if (fieldEntities == null || fieldEntities.isEmpty()) return;
		mCategoryFieldEntities = fieldEntities;
		List<CategoryFieldEntity> tempList = new ArrayList<CategoryFieldEntity>();
		tempList.addAll(fieldEntities);
		// Rows from a previous category are removed first, so switching category does not stack
		// rows.
		for (View view : addViews) {
			uploadInfoLayout.removeView(view);
		}
		addViews.clear();
		handleTimes(tempList);
		handleSize(tempList);
		// The fixed weight, condition and inscription rows are always hidden here; a weights
		// field, if present, gets a generic text row below.
		weightLayout.setVisibility(View.GONE);
		weightLine.setVisibility(View.GONE);
		pinXiangLayout.setVisibility(View.GONE);
		pinXiangLine.setVisibility(View.GONE);
		kuanShiMingWenHuiZhiLine.setVisibility(View.GONE);
		kuanShiMingWenHuiZhiLayout.setVisibility(View.GONE);
		String fieldType;
		String style;
		// Radio fields with style "1" become a checkbox, style "2" two radio buttons, and any
		// other style a row that opens an option list; text fields become an input. Other types
		// get no row.
		for (CategoryFieldEntity categoryFieldEntity : tempList) {
			fieldType = categoryFieldEntity.getType();
			if ("radio".equals(fieldType)) {
				style = categoryFieldEntity.getStyle();
				if ("1".equals(style)) {
					handleOthersRadioToggleType(categoryFieldEntity);
				} else if ("2".equals(style)) {
					handleOthersRadioType2(categoryFieldEntity);
				} else {
					handleOthersRadioType(categoryFieldEntity, -1);
				}
			} else if ("text".equals(fieldType)) {
				handleOthersTextType(categoryFieldEntity);
			}
		}
	}
	
	/**
	 * Moves the times field into an option row placed at the top of the detail section, index 0,
	 * and removes it from the list; the fixed times row stays hidden.
	 */
	private void handleTimes(List<CategoryFieldEntity> fieldEntities) {
		timesLayout.setVisibility(View.GONE);
		Iterator<CategoryFieldEntity> iterator = fieldEntities.iterator();
		while (iterator.hasNext()) {
			CategoryFieldEntity categoryFieldEntity = iterator.next();
			if ("times".equals(categoryFieldEntity.getField_name())) {
				timesLayout.setVisibility(View.GONE);
				iterator.remove();
				handleOthersRadioType(categoryFieldEntity, 0); //年代 
				break;
			}
		}
	}
	
	private void handlePinXiang(List<CategoryFieldEntity> fieldEntities) {
		timesLayout.setVisibility(View.GONE);
		Iterator<CategoryFieldEntity> iterator = fieldEntities.iterator();
		while (iterator.hasNext()) {
			CategoryFieldEntity categoryFieldEntity = iterator.next();
			if ("appearance".equals(categoryFieldEntity.getField_name())) {
				timesLayout.setVisibility(View.VISIBLE);
				iterator.remove();
				break;
			}
		}
	}
	
	/**
	 * Shows only the size inputs the category has, prefilled with saved values, and removes those
	 * entries from the list. The size header and line appear only if at least one of length,
	 * width, height or diameter is present. Example: a category with width and height shows those
	 * two rows and the header.
	 */
	private void handleSize(List<CategoryFieldEntity> fieldEntities) {
		sizeLine.setVisibility(View.GONE);
		sizeLayout.setVisibility(View.GONE);
		changLayout.setVisibility(View.GONE);
		kuanLine.setVisibility(View.GONE);
		kuanLayout.setVisibility(View.GONE);
		gaoLine.setVisibility(View.GONE);
		gaoLayout.setVisibility(View.GONE);
		diameterLine.setVisibility(View.GONE);
		diameterLayout.setVisibility(View.GONE);
		boolean hasSize = false;
		Iterator<CategoryFieldEntity> iterator = fieldEntities.iterator();
		while (iterator.hasNext()) {
			CategoryFieldEntity categoryFieldEntity = iterator.next();
			if ("length".equals(categoryFieldEntity.getField_name())) {//长度
				hasSize = true;
				changLayout.setVisibility(View.VISIBLE);
				String value = categoryFieldEntity.getValue();
				if (!CommonUtils.isNull(value)) {
					changEt.setText(value);
				}
				iterator.remove();
			} else if ("width".equals(categoryFieldEntity.getField_name())) {
				hasSize = true;
				kuanLine.setVisibility(View.VISIBLE);
				kuanLayout.setVisibility(View.VISIBLE);
				String value = categoryFieldEntity.getValue();
				if (!CommonUtils.isNull(value)) {
					kuanEt.setText(value);
				}
				iterator.remove();
			} else if ("height".equals(categoryFieldEntity.getField_name())) {
				hasSize = true;
				gaoLine.setVisibility(View.VISIBLE);
				gaoLayout.setVisibility(View.VISIBLE);
				String value = categoryFieldEntity.getValue();
				if (!CommonUtils.isNull(value)) {
					gaoEt.setText(value);
				}
				iterator.remove();
			} else if ("diameter".equals(categoryFieldEntity.getField_name())) {
				hasSize = true;
				diameterLine.setVisibility(View.VISIBLE);
				diameterLayout.setVisibility(View.VISIBLE);
				String value = categoryFieldEntity.getValue();
				if (!CommonUtils.isNull(value)) {
					diameterEt.setText(value);
				}
				iterator.remove();
			}
		}
		if (hasSize) {
			sizeLine.setVisibility(View.VISIBLE);
			sizeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the fixed weight row only when a weights field exists, and removes that entry from the
	 * list.
	 */
	private void handleWight(List<CategoryFieldEntity> fieldEntities) {
		weightLine.setVisibility(View.GONE);
		weightLayout.setVisibility(View.GONE);
		Iterator<CategoryFieldEntity> iterator = fieldEntities.iterator();
		while (iterator.hasNext()) {
			CategoryFieldEntity categoryFieldEntity = iterator.next();
			if ("weights".equals(categoryFieldEntity.getField_name())) {
				weightLine.setVisibility(View.VISIBLE);
				weightLayout.setVisibility(View.VISIBLE);
				iterator.remove();
				break;
			}
		}
	}
	
	/**
	 * Adds an option row for the field. Tapping it remembers the row and entity, splits the option
	 * string on commas and opens the picker with request code 1006; a field without options does
	 * nothing on tap. A non-negative index inserts the row at that position; otherwise it goes to
	 * the end.
	 */
	private void handleOthersRadioType(final CategoryFieldEntity fieldEntity, int index) {
		View radioView = mInflater.inflate(R.layout.layout_collection_upload_radio, null);
		TextView radioNameTv = (TextView) radioView.findViewById(R.id.radio_name_tv);
		final TextView radioContentTv = (TextView) radioView.findViewById(R.id.radio_content_tv);
		radioNameTv.setText("" + fieldEntity.getField_desc());
		if (!CommonUtils.isNull(fieldEntity.getValue())) {
			radioContentTv.setText("" + fieldEntity.getValue());
		}
		radioView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCurrentTextView = radioContentTv;
				mCurrentCategoryFieldEntity = fieldEntity;
				ArrayList<String> data = new ArrayList<String>();
				String options = fieldEntity.getOption();
				if (options != null) {
					String[] array = options.split(",");
					for (String string : array) {
						data.add(string);
					}
					// The current row text is passed so the picker can mark the chosen option.
					String selectedFormId = radioContentTv.getText().toString();
					CategoryFieldsSelectActivity.stattActivityForResult(CollectionUploadActivity.this, 1006, 
							fieldEntity.getField_desc(), data, selectedFormId);
				}
			}
		});
		if (index >= 0) {
			uploadInfoLayout.addView(radioView, index);
		} else {
			uploadInfoLayout.addView(radioView);
		}
		addViews.add(radioView);
	}
	
	/**
	 * Adds a free-text row. Values are stored with the unit appended and shown without it: with
	 * unit "cm", a saved "12cm" shows as 12, and typing 15 stores "15cm".
	 */
	private void handleOthersTextType(final CategoryFieldEntity fieldEntity) {
		View textView = mInflater.inflate(R.layout.layout_collection_upload_text, null);
		TextView textNameTv = (TextView) textView.findViewById(R.id.text_name_tv);
		EditText textEt = (EditText) textView.findViewById(R.id.text_content_et);
		String fieldName = fieldEntity.getField_name();
		// Every field except weights is switched to plain text input; the weights field keeps the
		// input type from the layout.
		if (!(CommonUtils.isNull(fieldName) || "weights".equals(fieldName))) {
			textEt.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		TextView textUnitTv = (TextView) textView.findViewById(R.id.text_unit_tv);
		textNameTv.setText("" + fieldEntity.getField_desc());
		String unit = fieldEntity.getUnit();
		if (unit == null) {
			unit = "";
		}
		textUnitTv.setText("" + unit);
		String value = fieldEntity.getValue();
		if (!CommonUtils.isNull(value)) {
			if (value.endsWith(unit)) {
				value = value.replace(unit, "");
			}
			textEt.setText("" + value);
		}
		textEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A weight starting with a dot is rejected with a toast, and the entity keeps its
				// previous value.
				if (!CommonUtils.isNull(fieldEntity.getField_name()) && "weights".equals(fieldEntity.getField_name())) {
					if (s.toString().startsWith(".")) {
						ToastUtils.displayCenterToast(CollectionUploadActivity.this, "请输入合法的重量");
						return;
					}
				}
				String unit = fieldEntity.getUnit();
				if (unit == null) {
					unit = "";
				}
				fieldEntity.setValue(s.toString()+unit);
			}
		});
		uploadInfoLayout.addView(textView);
		addViews.add(textView);
	}
	
	/**
	 * Adds a two-choice row from the first two comma-separated options, checking the one equal to
	 * the saved value. The entity changes only when the checked button changes, so an unmatched
	 * saved value is kept until the user picks.
	 */
	private void handleOthersRadioType2(final CategoryFieldEntity fieldEntity) {
		View radioView = mInflater.inflate(R.layout.layout_collection_upload_radio_radio, null);
		TextView radioNameTv = (TextView) radioView.findViewById(R.id.radio_name_tv);
		final RadioGroup radioGroup = (RadioGroup) radioView.findViewById(R.id.radio_group);
		final RadioButton rb1 = (RadioButton) radioView.findViewById(R.id.radio_btn1);
		final RadioButton rb2 = (RadioButton) radioView.findViewById(R.id.radio_btn2);
		radioNameTv.setText("" + fieldEntity.getField_desc());
		String optionStr = fieldEntity.getOption();
		if (optionStr != null) {
			String[] options = optionStr.split(",");
			rb1.setText(options[0]);
			String value = fieldEntity.getValue();
			if (options[0].equals(value)) {
				rb1.setChecked(true);
			}
			if (options.length > 1) {
				rb2.setText(options[1]);
				if (options[1].equals(value)) {
					rb2.setChecked(true);
				}
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_btn1:
					fieldEntity.setValue(rb1.getText().toString());
					break;
				case R.id.radio_btn2:
					fieldEntity.setValue(rb2.getText().toString());
					break;
				default:
					break;
				}
			}
		});
		uploadInfoLayout.addView(radioView);
		addViews.add(radioView);
	}
	
	/**
	 * Adds a checkbox row for a yes/no field stored as "1" or "0". An empty value is set to "0" at
	 * once, so the field has a value in the info JSON even if never touched.
	 */
	private void handleOthersRadioToggleType(final CategoryFieldEntity fieldEntity) {
		View toggleView = mInflater.inflate(R.layout.layout_collection_upload_radio_toggle, null);
		TextView toggleNameTv = (TextView) toggleView.findViewById(R.id.toggle_tv);
		CheckBox checkBox = (CheckBox) toggleView.findViewById(R.id.toggle_ckb);
		toggleNameTv.setText("" + fieldEntity.getField_desc());
		String value = fieldEntity.getValue();
		if (!CommonUtils.isNull(value)) {
			checkBox.setChecked("1".equals(value));
		} else {
			fieldEntity.setValue("0");
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					fieldEntity.setValue("1");
				} else {
					fieldEntity.setValue("0");
				}
				
			}
		});
		uploadInfoLayout.addView(toggleView);
		addViews.add(toggleView);
	}
	
	/**
	 * On status "1" asks the collection list to refresh, returns RESULT_OK with the delete action
	 * and leaves; otherwise shows the server message.
	 */
	private void handleCollectionDel(Response response) {
		if ("1".equals(response.getStatus())) {
			CommonUtils.sendRefreshDataBroadcast(this, CollectionListFragment.class.getSimpleName());
			Intent intent = new Intent();
			intent.putExtra(EXTRA_COLLECTION_ACTION, COLLECTION_ACTION_DEL);
			setResult(RESULT_OK, intent);
			onBackPressed();
		} else {
			ToastUtils.displayToast(this, response.getMessage());
		}
	}
}
