/*
 * Builds the collection "more" menu. The one-argument constructor gives the version for a
 * non-owner, whose items report 1 and 3, so 2 never appears.
 */
package com.calberia.cangjiaquan.view;

import android.app.Activity;

import com.calberia.cangjiaquan.R;

/**
 * "More" menu of a collection: 1 home, 2 edit (owner only), 3 share.
 */
public class CollectionDetailPopupWindow extends MenuPopupWindow {

	public CollectionDetailPopupWindow(Activity activity) {
		this(activity, false);
	}

	public CollectionDetailPopupWindow(Activity activity, boolean isOwner) {
		super(activity);
		addMenu(R.string.view_menu_home, 1);
		if (isOwner) {
			addMenu(R.string.view_menu_edit, 2);
		}
		addMenu(R.string.view_menu_share, 3);
	}
}
