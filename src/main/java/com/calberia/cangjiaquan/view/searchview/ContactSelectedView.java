/*
 * Plugs a SelectListAdapter into the SearchView list through the createAdapter hook, so each row
 * shows a check box, and passes the selected ids and the selection listener on to that adapter.
 */
package com.calberia.cangjiaquan.view.searchview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A SearchView whose rows are check boxes, for picking friends.
 */
public class ContactSelectedView extends SearchView {

	public ContactSelectedView(Context context) {
		super(context);
	}

	public ContactSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ContentListAdapter createAdapter(Context context) {
		return new SelectListAdapter(context);
	}

	/**
	 * The cast holds because SearchView's constructor fills mAdapter from createAdapter, which
	 * this class overrides.
	 */
	public void setSelectedIdsList(ArrayList<String> selectedIds) {
		((SelectListAdapter) mAdapter).setSelectedIdsList(selectedIds);
	}

	public void setOnAddFriendListener(SelectListAdapter.SelectedFriendListener listener) {
		((SelectListAdapter) mAdapter).setOnSelectedFriendListener(listener);
	}
}
