/*
 * Shows a grid of Id entries as checkable labels, with at most one marked as selected.
 * setSelectedId stores the chosen Id and calls notifyDataSetChanged, so each visible cell runs
 * getView again and compares its own Id to the selection with equals. A null list yields zero
 * cells.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.Id;

import java.util.ArrayList;

public class PaddleGridAdapter extends BaseAdapter {
	private static final String TAG = "PaddleGridAdapter";

	private ArrayList<Id> mIds;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Null means no cell is selected.
	 */
	private Id mSelectedId;

	public PaddleGridAdapter(Context context, ArrayList<Id> ids) {
		this.mContext = context;
		this.mIds = ids;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mIds == null ? 0 : mIds.size();
	}

	@Override
	public Object getItem(int position) {
		return mIds == null ? null : mIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a null or empty list, or a position at or past the end, this returns null instead of
		// a view.
		if (mIds == null || mIds.isEmpty() || mIds.size() <= position) {
			return null;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.paddle_grid_item, null);
			holder.idChk = (CheckedTextView) convertView.findViewById(R.id.id_tv);
			holder.selectedImg = (ImageView) convertView.findViewById(R.id.selected_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Id id = mIds.get(position);
		// Concatenating with "" converts the id value to its string form for the label.
		holder.idChk.setText(id.getId() + "");
		// Both branches set the checked state and the marker visibility, so a recycled cell never
		// keeps the mark of its previous Id.
		if (mSelectedId != null && id.equals(mSelectedId)) {
			holder.idChk.setChecked(true);
			holder.selectedImg.setVisibility(View.VISIBLE);
		} else {
			holder.idChk.setChecked(false);
			holder.selectedImg.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	public void setSelectedId(Id id){
		mSelectedId = id;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		CheckedTextView idChk;
		ImageView selectedImg;
	}
}
