package com.calberia.cangjiaquan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * One cell of a TileRow, holding the inflated item layout.
 */
public class TileView extends FrameLayout {

	public TileView(Context context, int layoutRes) {
		super(context);
		LayoutInflater.from(context).inflate(layoutRes, this, true);
	}
}
