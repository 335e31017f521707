package com.calberia.cangjiaquan.view;

import android.content.Context;

import com.calberia.cangjiaquan.R;

/**
 * "More" menu of a friend's page: 0 set a remark name, 1 delete the friend.
 */
public class FriendInfoPopupWindow extends MenuPopupWindow {

	public FriendInfoPopupWindow(Context context) {
		super(context);
		addMenu(R.string.view_menu_remark, 0);
		addMenu(R.string.view_menu_delete_friend, 1);
	}
}
