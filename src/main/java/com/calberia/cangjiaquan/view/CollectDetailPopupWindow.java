package com.calberia.cangjiaquan.view;

import android.content.Context;

import com.calberia.cangjiaquan.R;

/**
 * "More" menu of a collect (auction field): 1 home.
 */
public class CollectDetailPopupWindow extends MenuPopupWindow {

	public CollectDetailPopupWindow(Context context) {
		super(context);
		addMenu(R.string.view_menu_home, 1);
	}
}
