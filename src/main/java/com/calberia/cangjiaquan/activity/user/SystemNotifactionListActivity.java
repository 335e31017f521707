/*
 * Shows notice texts in a plain ListView: each String in mNotifactions becomes one
 * simple_list_item_1 row. While the list has no entries, the ListView shows empty_tv in its place.
 * The back icon closes the screen.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

import java.util.ArrayList;

/**
 * 系统通知列表. The server offers no system-notice request, so the list starts empty and shows
 * the empty hint.
 */
public class SystemNotifactionListActivity extends BaseFragmengActivity implements View.OnClickListener {

	/**
	 * The ArrayAdapter works on this same list, so rows appear only after strings are added here
	 * and the adapter is told the data changed.
	 */
	private ArrayList<String> mNotifactions = new ArrayList<String>();

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, SystemNotifactionListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notifaction_list);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.user_lbl_system_notification);
		findViewById(R.id.left_img).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list_view);
		// While the adapter reports zero items, the ListView hides itself and shows empty_tv
		// instead.
		listView.setEmptyView(findViewById(R.id.empty_tv));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNotifactions));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
