package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of the unused CollectionFocusedUserListActivity: it is given no data and shows no rows.
 */
public class CollectionFocusedUserListAdapter extends BaseAdapter {

	public CollectionFocusedUserListAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
