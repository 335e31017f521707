/*
 * Lists the phone's contacts in a searchable view with a letter slider for jumping through the
 * index. initData shows a progress dialog and asks ContactsUtil to read the contacts. Its callback
 * hands the items to the SearchView and closes the dialog. The back image returns to the previous
 * screen.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.utils.ContactsUtil;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ProgressDialogUtils;
import com.calberia.cangjiaquan.view.searchview.IContentItem;
import com.calberia.cangjiaquan.view.searchview.SearchView;
import com.calberia.cangjiaquan.view.searchview.SliderView;

import java.util.List;

/**
 * 通讯录好友页面
 */
public class ContactsFriendsActivity extends BaseFragmengActivity implements
		View.OnClickListener {

	private ImageView backIv;
	private TextView titleTv;
	private SearchView mSearchView;
	private ListView mContentListView;

	private ProgressDialog mDialog;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ContactsFriendsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_friends);
		initViews();
		initData();
		setListeners();
		initSliderItem();
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		titleTv = (TextView) findViewById(R.id.title_tv);
		backIv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.contacts_friends);

		mSearchView = (SearchView) findViewById(R.id.search_lv);
		// The list lives inside the SearchView, so it is looked up from that view rather than from
		// the activity.
		mContentListView = (ListView) mSearchView.findViewById(R.id.content_list);
		mSearchView.setSliderData(SliderView.INDEX_LETTERS);
	}

	private void initData() {
		showDialog();
		ContactsUtil.read(this, new ContactsUtil.Callback() {
			@Override
			public void onReadComplete(List<IContentItem> data) {
				// Null or empty results leave the list unchanged, but the dialog is still
				// dismissed below, so loading ends either way.
				if (data != null && !data.isEmpty()) {
					for (IContentItem item : data) {
						// Logs each contact's name and pinyin before display.
						LogUtils.i("info", item.getName() + " " + item.getPinyin());
					}
					mSearchView.setData(data);
				}
				dismissDialog();
			}
		});
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
	}

	private void initSliderItem() {

	}

	private void showDialog() {
		// Created on the first call and reused after that.
		if(mDialog==null){
			mDialog = ProgressDialogUtils.creatProgressDialog(ContactsFriendsActivity.this,"正在加载...",true);
		}
		mDialog.show();
	}

	private void dismissDialog(){
		// Skips dismissal when the dialog was never created or is already hidden.
		if(null!=mDialog&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			ContactsFriendsActivity.this.onBackPressed();
			break;
		}
	}

}
