package com.calberia.cangjiaquan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;

/**
 * A drop-down list of menu items; a tap closes it and reports the item's number.
 * Base of the detail screens' "more" menus.
 */
public class MenuPopupWindow extends PopupWindow {

	private OnMenuClickListener mListener;
	private LinearLayout mMenuLayout;
	private Context mContext;

	public interface OnMenuClickListener {
		void onMenuClick(int index);
	}

	public MenuPopupWindow(Context context) {
		super(context);
		mContext = context;
		mMenuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_popup_menu, null);
		setContentView(mMenuLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** Adds an item with the given label that reports index when tapped. */
	protected void addMenu(int textRes, final int index) {
		TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_popup_menu_item,
				mMenuLayout, false);
		item.setText(textRes);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onMenuClick(index);
				}
			}
		});
		mMenuLayout.addView(item);
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mListener = listener;
	}
}
