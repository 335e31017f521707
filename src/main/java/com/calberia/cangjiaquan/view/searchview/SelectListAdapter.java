package com.calberia.cangjiaquan.view.searchview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Rows of a ContactSelectedView: a check box per friend; a tap on the row toggles it and tells the
 * listener the friend's id and whether it is now selected.
 */
public class SelectListAdapter extends ContentListAdapter {

	private ArrayList<String> mSelectedIds = new ArrayList<String>();
	private SelectedFriendListener mSelectedListener;

	public interface SelectedFriendListener {
		void onAddFriend(boolean added, String id);
	}

	public SelectListAdapter(Context context) {
		super(context);
	}

	void setSelectedIdsList(ArrayList<String> selectedIds) {
		// A copy, so the caller's list is changed only by the caller.
		mSelectedIds = selectedIds == null ? new ArrayList<String>() : new ArrayList<String>(selectedIds);
		notifyDataSetChanged();
	}

	void setOnSelectedFriendListener(SelectedFriendListener listener) {
		mSelectedListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = bindRow(position, convertView, parent);
		final String userId = getUserId(mItems.get(position));
		holder.addTv.setVisibility(View.GONE);
		holder.selectCb.setVisibility(View.VISIBLE);
		holder.selectCb.setChecked(userId != null && mSelectedIds.contains(userId));
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userId == null) {
					return;
				}
				boolean added = !mSelectedIds.contains(userId);
				if (added) {
					mSelectedIds.add(userId);
				} else {
					mSelectedIds.remove(userId);
				}
				notifyDataSetChanged();
				if (mSelectedListener != null) {
					mSelectedListener.onAddFriend(added, userId);
				}
			}
		});
		return holder.root;
	}
}
