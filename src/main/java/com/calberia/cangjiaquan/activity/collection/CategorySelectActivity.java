/*
 * Lets the user search server-side categories and returns the picked category's form id and name
 * to the caller. Every change to the search text calls getCategory, which stores the keyword in
 * Preferences and sends a POST category request. Replies arrive in onRequestCompleteListener and
 * refill mData, the list shared with CategoryAdapter; failures clear it. The adapter is given the
 * previously chosen form id and category so it can mark them. A tap writes both values into the
 * result intent and finishes.
 */
package com.calberia.cangjiaquan.activity.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.CategoryAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CategoryEntity;
import com.calberia.cangjiaquan.entity.CategoryList;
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

public class CategorySelectActivity extends BaseFragmengActivity implements View.OnClickListener , RequestCompleteListener<BaseEntity>,AdapterView.OnItemClickListener{
	public static final String EXTRA_SELECTED_FORM_ID = "extra_selected_form_id";
	public static final String EXTRA_SELECTED_CATEGORY = "extra_selected_category";
	private ImageView backIv;
	private TextView titleTv;
	private EditText searchEt;
	private ImageView clearIv;
	private ListView categoryLv;
	private List<CategoryEntity> mData;
	private CategoryAdapter mAdapter;
	private String mSelectedFormId;
	private String mSelectedCategory;
	
	public static void startActivityForResult(Activity context, int requestCode, String selectedCategory, String selectedFormId){
		Intent intent = new Intent(context, CategorySelectActivity.class);
		intent.putExtra(EXTRA_SELECTED_FORM_ID,selectedFormId);
		intent.putExtra(EXTRA_SELECTED_CATEGORY, selectedCategory);
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_select);
		// initViews must come first, because initData calls categoryLv.setAdapter and would
		// otherwise hit a null list view.
		initViews();
		initData();
		setListeners();
		
		String lastKeyWord = Preferences.getCategorySearchLastKeyWord(this);
		lastKeyWord = "";
		// setText fires the watcher's afterTextChanged, which already calls getCategory, so only
		// the else branch requests explicitly.
		if (!CommonUtils.isNull(lastKeyWord)) {
			searchEt.setText(lastKeyWord);
			searchEt.setSelection(lastKeyWord.length());
		}else {
			getCategory();
		}
	}
	
	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		titleTv = (TextView) findViewById(R.id.title_tv);
		backIv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.category_select);
		searchEt = (EditText) findViewById(R.id.search_key_et);
		clearIv = (ImageView) findViewById(R.id.clear_iv);
		CommonUtils.enlargeTouchArea(clearIv, 50);
		categoryLv = (ListView) findViewById(R.id.category_lv);
	}

	private void initData() {
		mSelectedFormId = getIntent().getStringExtra(EXTRA_SELECTED_FORM_ID);
		mSelectedCategory = getIntent().getStringExtra(EXTRA_SELECTED_CATEGORY);
		mData = new ArrayList<CategoryEntity>();
		mAdapter = new CategoryAdapter(this, mData);
		// The previous selection is handed to the adapter so the matching row can be marked when
		// the list arrives.
		mAdapter.setCheckedFormId(mSelectedFormId);
		mAdapter.setCheckedCategory(mSelectedCategory);
		categoryLv.setAdapter(mAdapter);
	}
	
	private void setListeners() {
		backIv.setOnClickListener(this);
		clearIv.setOnClickListener(this);
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				getCategory();
			}
		});
		
		categoryLv.setOnItemClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		case R.id.clear_iv:
			// Clearing goes through the text watcher, so this also triggers a new request for the
			// empty filter.
			searchEt.setText("");
			break;
		default:
			break;
		}
	}
	
	private void getCategory() {
		String filterstr = searchEt.getText().toString();
		// Stores the filter on every request, so the preference always holds the latest text sent,
		// even an empty one.
		Preferences.storeCategorySearchLastKeyWord(this, filterstr);
		AjaxParams params = ParamsUtils.getCategoryParams(this, filterstr);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_CATEGORY_INFO, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(final BaseEntity response, final int whichRequest) {
		// Only a Response whose result is a CategoryList changes the list; any other reply shape
		// is dropped without feedback.
		if (response != null && response instanceof Response) {
			Response httpResponse = (Response) response;
			switch (whichRequest) {
			case Api.API_CATEGORY_INFO:
				if (httpResponse.getResult() != null && httpResponse.getResult() instanceof CategoryList) {
					CategoryList categoryList = (CategoryList) httpResponse.getResult();
					handleCategoryList(categoryList);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable error,
			final int errorNo, final String strMsg, final int whichRequest) {
		switch (whichRequest) {
		case Api.API_CATEGORY_INFO:
			// A filter that matches nothing is refused, so the rows of the earlier filter go.
			mData.clear();
			mAdapter.notifyDataSetChanged();
			// The toast is shown only for a message CommonUtils.isNull accepts; the rows are
			// cleared either way.
			if (!CommonUtils.isNull(strMsg)) {
				ToastUtils.displayToast(this, strMsg);
			}
			break;

		default:
			break;
		}
	}
	
	private void handleCategoryList(CategoryList categoryList) {
		List<CategoryEntity> list = categoryList.getList();
		// A null or empty result leaves the current rows in place. A search with no matches is
		// refused instead, and onRequestFailListener clears the rows.
		if (list != null && !list.isEmpty()) {
			mData.clear();
			mData.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header rows, so position indexes mData directly.
		CategoryEntity categoryEntity = mData.get(position);
		String formId = "";
		if(categoryEntity!=null){
			formId = categoryEntity.getForm_id();
		}
		// Reuses the launching intent and overwrites both extras, so the caller reads the choice
		// under the same keys it sent.
		Intent intent = getIntent();
		intent.putExtra(EXTRA_SELECTED_FORM_ID, formId);
		intent.putExtra(EXTRA_SELECTED_CATEGORY, categoryEntity.getName());
		setResult(RESULT_OK, intent);
		finish();
	}
}
