/*
 * Inflates R.layout.view_search_view into a vertical layout and ties three inputs to one adapter.
 * setData copies and sorts the full item list, the search box filters it, and the slider scrolls
 * to the first row of a touched letter. Every change goes through showItems, which hands the
 * adapter either the full sorted list or the matches taken from it in the same order. Subclasses
 * choose the adapter through createAdapter, which the constructor calls once, and the add-mode
 * setters only forward to that adapter.
 */
package com.calberia.cangjiaquan.view.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A contact list sorted by pinyin, with letter headers, a letter slider at the side to jump to a
 * letter and an optional search box filtering by name or pinyin. The list (R.id.content_list) is a
 * PullToRefreshListView whose ListView has one header, so row positions start at 1.
 */
public class SearchView extends LinearLayout {

	private EditText mSearchEt;
	private PullToRefreshListView mContentList;
	private SliderView mSliderView;
	private TextView mLetterTv;
	protected ContentListAdapter mAdapter;
	/**
	 * The sorted full list. When the search text is empty the adapter holds this same list object.
	 */
	private List<IContentItem> mAllItems = new ArrayList<IContentItem>();
	private OnContentListItemClickListener mItemClickListener;

	public interface OnContentListItemClickListener {
		void setOnContentItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_search_view, this, true);
		mSearchEt = (EditText) findViewById(R.id.view_search_et);
		mContentList = (PullToRefreshListView) findViewById(R.id.content_list);
		mSliderView = (SliderView) findViewById(R.id.view_slider);
		mLetterTv = (TextView) findViewById(R.id.view_letter_tv);

		final ListView listView = mContentList.getRefreshableView();
		// A blank header is added only when the list has none. Passing false for isSelectable
		// keeps the header from taking clicks.
		if (listView.getHeaderViewsCount() == 0) {
			// Callers read rows at position - 1.
			listView.addHeaderView(new View(context), null, false);
		}
		// createAdapter runs inside this constructor, before a subclass's field initializers and
		// constructor body, so overrides must not rely on subclass fields.
		mAdapter = createAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mItemClickListener != null) {
					// The position passed on counts the header rows, so it is not an adapter
					// position.
					mItemClickListener.setOnContentItemClick(parent, view, position, id);
				}
			}
		});

		mSliderView.setOnLetterTouchListener(new SliderView.OnLetterTouchListener() {
			@Override
			public void onLetterTouched(String letter) {
				mLetterTv.setText(letter);
				mLetterTv.setVisibility(View.VISIBLE);
				// Adapter positions leave out headers, so the header count is added before
				// setSelection. For a letter with no rows the bubble still shows the letter, but
				// the list stays where it is.
				int position = mAdapter.getPositionForLetter(letter);
				if (position >= 0) {
					listView.setSelection(position + listView.getHeaderViewsCount());
				}
			}

			@Override
			public void onTouchEnd() {
				mLetterTv.setVisibility(View.GONE);
			}
		});

		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters again from the full list, not from the previous result.
				showItems();
			}
		});
	}

	protected ContentListAdapter createAdapter(Context context) {
		return new ContentListAdapter(context);
	}

	public void setSearchAble(boolean searchAble) {
		mSearchEt.setVisibility(searchAble ? View.VISIBLE : View.GONE);
		if (!searchAble) {
			// Setting the text to empty triggers afterTextChanged, which hands the adapter the
			// full list again, so a hidden search box leaves no filter in force.
			mSearchEt.setText("");
		}
	}

	public void setSliderData(String[] letters) {
		// The slider letters are independent of the data, and this view never sets them itself.
		mSliderView.setLetters(letters);
	}

	/** Shows the items sorted by pinyin ("#" group last); a null list shows none. */
	public void setData(List<? extends IContentItem> data) {
		// The items are copied into a new list, so the sort below never reorders the caller's
		// list.
		mAllItems = new ArrayList<IContentItem>();
		if (data != null) {
			mAllItems.addAll(data);
		}
		// Example: pinyins "li", "Lao" and "123" fall into groups L, L and #. The "#" group sorts
		// last, and inside L the lowercase pinyin puts "lao" before "li".
		Collections.sort(mAllItems, new Comparator<IContentItem>() {
			@Override
			public int compare(IContentItem lhs, IContentItem rhs) {
				String l1 = ContentListAdapter.getLetter(lhs);
				String l2 = ContentListAdapter.getLetter(rhs);
				if (!l1.equals(l2)) {
					if ("#".equals(l1)) {
						return 1;
					}
					if ("#".equals(l2)) {
						return -1;
					}
					return l1.compareTo(l2);
				}
				// Null pinyin reads as empty. Such items always fall into the "#" group, since
				// getLetter gives "#" for null.
				return lower(lhs.getPinyin()).compareTo(lower(rhs.getPinyin()));
			}
		});
		showItems();
	}

	private static String lower(String s) {
		// Locale.US keeps lowercasing the same on every device, whatever the phone's language.
		return s == null ? "" : s.toLowerCase(Locale.US);
	}

	/** Hands the adapter the items matching the search text (all when it is empty). */
	private void showItems() {
		// The text is trimmed first, so text of only spaces shows the full list.
		String key = lower(mSearchEt.getText().toString().trim());
		if (key.length() == 0) {
			mAdapter.setItems(mAllItems);
			return;
		}
		List<IContentItem> matched = new ArrayList<IContentItem>();
		for (IContentItem item : mAllItems) {
			// A substring match on the lowercased name or pinyin. For example, key "li" matches
			// pinyin "lisi".
			if (lower(item.getName()).contains(key) || lower(item.getPinyin()).contains(key)) {
				matched.add(item);
			}
		}
		mAdapter.setItems(matched);
	}

	public void setAddMode(boolean addMode) {
		mAdapter.setAddMode(addMode);
	}

	public void setAddedIdsList(ArrayList<String> addedIds) {
		mAdapter.setAddedIdsList(addedIds);
	}

	public void setOnAddFriendListener(ContentListAdapter.AddFriendListener listener) {
		mAdapter.setOnAddFriendListener(listener);
	}

	public PullToRefreshListView getContentListView() {
		return mContentList;
	}

	public void setOnContentListItemClickListener(OnContentListItemClickListener listener) {
		mItemClickListener = listener;
	}
}
