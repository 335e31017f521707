package com.calberia.cangjiaquan.view;

import android.content.Context;

import com.calberia.cangjiaquan.R;

/**
 * "More" menu of an auction collection: 1 home, 2 share.
 */
public class AuctionCollectionDetailPopupWindow extends MenuPopupWindow {

	public AuctionCollectionDetailPopupWindow(Context context) {
		super(context);
		addMenu(R.string.view_menu_home, 1);
		addMenu(R.string.view_menu_share, 2);
	}
}
