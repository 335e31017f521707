/*
 * Binds circle items to rows that show the circle's photo in a rounded image and its name. Rows
 * are inflated once and reused, but both views are looked up again on every bind. The photo goes
 * through the shared ImageLoader.
 */
package com.calberia.cangjiaquan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.CircleList;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of circles (avatar and name) for CircleListFragment. Nothing fills the list yet.
 */
public class CircleListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CircleList.CircleItem> mCircles = new ArrayList<CircleList.CircleItem>();

	public CircleListAdapter(Activity activity) {
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mCircles.size();
	}

	@Override
	public Object getItem(int position) {
		return mCircles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a null view triggers inflation; a recycled view is assumed to come from
		// circle_item_layout.
		if (view == null) {
			view = mInflater.inflate(R.layout.circle_item_layout, parent, false);
		}
		CircleList.CircleItem circle = mCircles.get(position);
		RoundedImageView headImg = (RoundedImageView) view.findViewById(R.id.head_img);
		TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
		// No display options are passed here, so whatever defaults the loader was configured with
		// apply.
		ImageLoader.getInstance().displayImage(circle.getPhoto(), headImg);
		nameTv.setText(circle.getName());
		return view;
	}
}
