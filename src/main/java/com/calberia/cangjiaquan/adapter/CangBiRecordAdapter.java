/*
 * Binds coin history entries to single-text rows, joining each entry's description, creation date
 * and coin amount with two spaces. The list passed in is kept as is, so later changes to it show
 * after notifyDataSetChanged.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.UserCoinHistory;

import java.util.List;

/**
 * Rows of one coin-record list (CangBiRecordActivity): what the coins were for, when, and how many.
 */
public class CangBiRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserCoinHistory.Coin> mData;

	public CangBiRecordAdapter(Context context, List<UserCoinHistory.Coin> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem and getView still expect a non-null list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_cang_bi_record, parent, false);
			// The row's only TextView is kept as the tag, so recycled rows skip findViewById. For
			// example, desc "A", date "D" and coin 5 give "A  D  5".
			convertView.setTag(convertView.findViewById(R.id.record_tv));
		}
		TextView recordTv = (TextView) convertView.getTag();
		UserCoinHistory.Coin coin = mData.get(position);
		recordTv.setText(coin.getDesc() + "  " + coin.getCreatedate() + "  " + coin.getCoin());
		return convertView;
	}
}
