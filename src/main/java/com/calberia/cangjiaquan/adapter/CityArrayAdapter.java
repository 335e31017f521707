/*
 * Feeds a Spinner with region entries. getView builds the closed spinner's row and getDropDownView
 * builds the popup rows, and both go through bind with a different platform layout. Each row's
 * text is the entry's region_name.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calberia.cangjiaquan.entity.AreaEntity;

import java.util.ArrayList;

/**
 * Spinner adapter over regions (province, city or area); shows each region's name.
 */
public class CityArrayAdapter extends BaseAdapter {

	private ArrayList<AreaEntity> mAreas;
	private LayoutInflater mInflater;

	public CityArrayAdapter(ArrayList<AreaEntity> areas, Context context) {
		// A null list is replaced by an empty one, so the spinner shows no entries instead of
		// failing in getCount.
		mAreas = areas != null ? areas : new ArrayList<AreaEntity>();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mAreas.size();
	}

	@Override
	public AreaEntity getItem(int position) {
		return mAreas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = mInflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getRegion_name());
		return convertView;
	}
}
