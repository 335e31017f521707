package com.calberia.cangjiaquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calberia.cangjiaquan.R;

/**
 * Covers a screen's content while it loads: a progress bar while loading, gone on success, and a
 * "tap to retry" text on failure. Starts hidden: screens call loading() before a load.
 */
public class LoadingView extends FrameLayout {

	private View mLoadingLayout;
	private View mFailedTv;
	private View.OnClickListener mFailedListener;
	private boolean mFailed;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_loading_view, this, true);
		mLoadingLayout = findViewById(R.id.view_loading_layout);
		mFailedTv = findViewById(R.id.view_loading_failed_tv);
		// Clickable so touches do not reach the content below; a tap retries only after a failure.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFailed) {
					loading();
					if (mFailedListener != null) {
						mFailedListener.onClick(LoadingView.this);
					}
				}
			}
		});
		setVisibility(View.GONE);
	}

	public void setOnFailedClickListener(View.OnClickListener listener) {
		mFailedListener = listener;
	}

	public void loading() {
		mFailed = false;
		setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mFailedTv.setVisibility(View.GONE);
	}

	public void loadSuccess() {
		mFailed = false;
		setVisibility(View.GONE);
	}

	public void loadFailed() {
		mFailed = true;
		setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
		mFailedTv.setVisibility(View.VISIBLE);
	}
}
