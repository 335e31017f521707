/*
 * Lists a field's option strings in the category row layout and marks every row whose text equals
 * mSelectedField, so duplicate options would all be marked. setSelectedField only stores the
 * value; the caller must call notifyDataSetChanged before visible rows change.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;

import java.util.ArrayList;

/**
 * Options of one category field; the selected one shows a check mark and a red name, as in
 * CategoryAdapter.
 */
public class CategoryFieldsSelectAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mData;
	/**
	 * A null value means nothing is selected, because getView only marks non-null options that are
	 * equal to it.
	 */
	private String mSelectedField;

	public CategoryFieldsSelectAdapter(Context context, ArrayList<String> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	public void setSelectedField(String selectedField) {
		mSelectedField = selectedField;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_category, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.category_name_tv);
			holder.checkedIv = (ImageView) convertView.findViewById(R.id.category_checked_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String field = mData.get(position);
		// The comparison is by string content, and a null option is never marked, even when the
		// selection is also null.
		if (field != null && field.equals(mSelectedField)) {
			// Both branches set visibility and colour because a recycled row still carries the
			// state of the option it last showed.
			holder.checkedIv.setVisibility(View.VISIBLE);
			holder.nameTv.setTextColor(Color.parseColor("#e85357"));
		} else {
			// INVISIBLE rather than GONE keeps the check mark's space, so the names line up in
			// every row.
			holder.checkedIv.setVisibility(View.INVISIBLE);
			holder.nameTv.setTextColor(Color.parseColor("#6B6B6B"));
		}
		holder.nameTv.setText(field);
		return convertView;
	}

	private static class ViewHolder {
		TextView nameTv;
		ImageView checkedIv;
	}
}
