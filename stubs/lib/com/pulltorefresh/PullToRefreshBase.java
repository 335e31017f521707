/*
 * Stand-in for the pull-to-refresh library the app used (a customised Chris Banes
 * PullToRefresh): a vertical LinearLayout holding a small text header and the refreshable view.
 * Pulling down while the view is at its top shows the header; releasing past the threshold
 * calls OnRefreshListener.onRefresh until onRefreshComplete(). No custom XML attributes: the
 * attributes on the XML element are also handed to the refreshable view (list dividers, grid
 * columns ...).
 */
package com.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * PULL_FROM_START allows pulling down to refresh. BOTH allows the same; the end of the list is
	 * handled by OnLastItemVisibleListener, not by a pull.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新…";

	private final TextView mHeaderView;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mRefreshThreshold;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshThreshold = (int) (60 * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderView.setVisibility(GONE);
		super.addView(mHeaderView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		// The XML element's own id, visibility, padding and background stay on this layout.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(VISIBLE);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setBackgroundDrawable(null);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the wrapped view; attrs are the XML element's attributes (null from code). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends the refreshing state and hides the header. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		setHeaderHeight(0, null);
	}

	/** Children given in XML go into the refreshable view when it is a plain container. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	private boolean isPullEnabled() {
		return mMode != Mode.DISABLED && !mRefreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isPullEnabled()) {
			mBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			if (mBeingDragged) {
				int pulled = pulledDistance(ev);
				setHeaderHeight(pulled, pulled >= mRefreshThreshold ? TEXT_RELEASE : TEXT_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (pulledDistance(ev) >= mRefreshThreshold) {
					startRefreshing();
				} else {
					setHeaderHeight(0, null);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				setHeaderHeight(0, null);
				return true;
			}
			return false;
		default:
			return mBeingDragged;
		}
	}

	private void startDragIfPulled(MotionEvent ev) {
		if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPullStart()) {
			mBeingDragged = true;
		}
	}

	private int pulledDistance(MotionEvent ev) {
		return (int) Math.max(0, (ev.getY() - mInitialY) / 2);
	}

	private void startRefreshing() {
		mRefreshing = true;
		setHeaderHeight(mRefreshThreshold, TEXT_REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setHeaderHeight(int height, String text) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		mHeaderView.setVisibility(height > 0 ? VISIBLE : GONE);
		if (text != null) {
			mHeaderView.setText(text);
		}
	}
}
