/*
 * Binds local photo paths to a grid of thumbnails with check boxes. Each box's state is read from
 * mSelectedList on every bind, but this adapter never changes that list. It only reports clicks to
 * the OnItemClickListener, which must update the selection itself and may also change the box it
 * is handed.
 */
package com.calberia.cangjiaquan.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;

import java.util.ArrayList;

/**
 * Grid of the album's photos (local paths), each with a check box that is checked when the path
 * is in the selected list. A tap on the box or the photo toggles the box and reports it.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		/**
		 * The listener receives the box itself, so it can change the box's state, along with the
		 * position, the path and the box's state after the toggle.
		 */
		void onItemClick(CheckBox toggleButton, int position, String path, boolean isChecked);
	}

	private LayoutInflater mInflater;
	private ArrayList<String> mDataList;
	/**
	 * This list is shared with the caller, and contains uses String equality, so paths must match
	 * exactly.
	 */
	private ArrayList<String> mSelectedList;
	private OnItemClickListener mListener;
	private DisplayImageOptions mOptions;

	public AlbumGridViewAdapter(Context context, ArrayList<String> dataList,
			ArrayList<String> selectedList) {
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
		mSelectedList = selectedList;
		// Decoded thumbnails are cached in memory only, so a file is read from disk again once its
		// bitmap is evicted.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public String getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lv_item_album_grid, parent, false);
			holder = new ViewHolder();
			holder.photoImg = (ImageView) convertView.findViewById(R.id.album_photo_img);
			holder.toggleCb = (CheckBox) convertView.findViewById(R.id.album_toggle_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = mDataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + path, holder.photoImg, mOptions);
		// This runs on every bind, so a recycled box shows the selection state of its new path and
		// not the one it showed before.
		holder.toggleCb.setChecked(mSelectedList != null && mSelectedList.contains(path));
		final CheckBox toggleCb = holder.toggleCb;
		toggleCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself; its new state is reported.
				if (mListener != null) {
					mListener.onItemClick(toggleCb, position, path, toggleCb.isChecked());
				}
			}
		});
		holder.photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the box and runs its listener, so a tap on the photo is
				// reported exactly like a tap on the box.
				toggleCb.performClick();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView photoImg;
		CheckBox toggleCb;
	}
}
