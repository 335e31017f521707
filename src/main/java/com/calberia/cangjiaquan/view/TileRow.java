package com.calberia.cangjiaquan.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A list row of equal-width TileViews, one per column, each built from layoutRes.
 */
public class TileRow extends LinearLayout {

	private int mSpacing;

	public TileRow(Context context, int columns, int layoutRes) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < columns; i++) {
			TileView tile = new TileView(context, layoutRes);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			params.leftMargin = mSpacing / 2;
			params.rightMargin = mSpacing / 2;
			addView(tile, params);
		}
	}

	/** Spacing above every row; the last row also gets spacing below. */
	public void configureRow(boolean isLast) {
		setPadding(mSpacing / 2, mSpacing, mSpacing / 2, isLast ? mSpacing : 0);
	}
}
