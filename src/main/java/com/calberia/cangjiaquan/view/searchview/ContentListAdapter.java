/*
 * Turns a list of IContentItem into list rows: a letter header shown only where the index letter
 * differs from the row above, the name, and in add mode a button that reports the row's user id.
 * SearchView sorts and filters the items and passes them in through setItems. Each setter that
 * changes what rows show calls notifyDataSetChanged so the list redraws. bindRow holds the layout
 * and header logic that SelectListAdapter reuses in its own getView. SearchView's sort also uses
 * getLetter, so sort groups and headers agree.
 */
package com.calberia.cangjiaquan.view.searchview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.FriendAllList;
import com.calberia.cangjiaquan.entity.FriendMine;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a SearchView: a letter header above the first name of each letter, the name and, in add
 * mode, an "add" button (or "added" for the ids in the added list).
 */
public class ContentListAdapter extends BaseAdapter {

	protected Context mContext;
	/**
	 * setItems stores the given list itself rather than a copy, so rows read whatever list
	 * SearchView last handed over.
	 */
	protected List<IContentItem> mItems = new ArrayList<IContentItem>();
	private boolean mAddMode;
	/**
	 * setAddedIdsList turns null into an empty list, so getView can call contains without a null
	 * check.
	 */
	private ArrayList<String> mAddedIds = new ArrayList<String>();
	private AddFriendListener mAddFriendListener;

	public interface AddFriendListener {
		void onAddFriend(String userid);
	}

	public ContentListAdapter(Context context) {
		mContext = context;
	}

	void setItems(List<IContentItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	void setAddMode(boolean addMode) {
		mAddMode = addMode;
		notifyDataSetChanged();
	}

	void setAddedIdsList(ArrayList<String> addedIds) {
		mAddedIds = addedIds == null ? new ArrayList<String>() : addedIds;
		notifyDataSetChanged();
	}

	void setOnAddFriendListener(AddFriendListener listener) {
		mAddFriendListener = listener;
	}

	/** Index letter of an item: the upper-case first letter of its pinyin, or "#". */
	static String getLetter(IContentItem item) {
		// Example: pinyin "zhang" gives "Z". Empty or null pinyin, or one starting with a digit
		// such as "3d", gives "#".
		String pinyin = item.getPinyin();
		if (pinyin != null && pinyin.length() > 0) {
			char c = Character.toUpperCase(pinyin.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	/** The user id of a friend row. */
	static String getUserId(IContentItem item) {
		// Only the two friend entity types carry an id. Any other item gives null, which getView
		// treats as not added and SelectListAdapter ignores on tap.
		if (item instanceof FriendAllList.FriendAll) {
			return ((FriendAllList.FriendAll) item).getUser_id();
		}
		if (item instanceof FriendMine.CollectionFriend) {
			return ((FriendMine.CollectionFriend) item).getUserid();
		}
		return null;
	}

	/** Position of the first item under letter, or -1. */
	int getPositionForLetter(String letter) {
		// A linear scan over the current, possibly filtered, items. Because they are sorted by
		// letter, the first match is the start of that letter's group. It returns -1 when no shown
		// item has that letter, and SearchView then does not scroll.
		for (int i = 0; i < mItems.size(); i++) {
			if (letter.equals(getLetter(mItems.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public IContentItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Inflates or reuses a row and fills its letter header and name. */
	protected ViewHolder bindRow(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_content_list_item, parent, false);
			holder = new ViewHolder();
			holder.root = convertView;
			holder.letterTv = (TextView) convertView.findViewById(R.id.view_letter_header_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.view_name_tv);
			holder.addTv = (TextView) convertView.findViewById(R.id.view_add_tv);
			holder.selectCb = (CheckBox) convertView.findViewById(R.id.view_select_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IContentItem item = mItems.get(position);
		String letter = getLetter(item);
		// Example: letters A, A, B at positions 0 to 2 show headers at 0 and 2 only. This works
		// only while the items are grouped by letter.
		boolean first = position == 0 || !letter.equals(getLetter(mItems.get(position - 1)));
		holder.letterTv.setVisibility(first ? View.VISIBLE : View.GONE);
		// The text is set even when the header is hidden, so a recycled row never shows a stale
		// letter once it becomes visible.
		holder.letterTv.setText(letter);
		holder.nameTv.setText(item.getName());
		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = bindRow(position, convertView, parent);
		final String userId = getUserId(mItems.get(position));
		// The row layout has both controls. In this adapter the check box is always hidden and the
		// add button shows only in add mode.
		holder.selectCb.setVisibility(View.GONE);
		holder.addTv.setVisibility(mAddMode ? View.VISIBLE : View.GONE);
		if (mAddMode) {
			// A null id never counts as added, so its button stays enabled, and a tap on it
			// reports null to the listener.
			boolean added = userId != null && mAddedIds.contains(userId);
			holder.addTv.setEnabled(!added);
			holder.addTv.setText(added ? R.string.view_added : R.string.view_add);
			// A new listener is set on every bind so it captures this row's id. A recycled view
			// would otherwise report the id of the row it showed before.
			holder.addTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAddFriendListener != null) {
						mAddFriendListener.onAddFriend(userId);
					}
				}
			});
		}
		return holder.root;
	}

	protected static class ViewHolder {
		View root;
		TextView letterTv;
		TextView nameTv;
		TextView addTv;
		CheckBox selectCb;
	}
}
