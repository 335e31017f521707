/*
 * Passes every size change to one listener after LinearLayout has handled it. Without a listener,
 * size changes only go through the normal layout.
 */
package com.calberia.cangjiaquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the chat screens: reports size changes (the soft keyboard opening or closing).
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each call receives the new and the old sizes, so the listener can compare heights.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
