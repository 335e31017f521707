/*
 * Long-pressing an item snapshots it into a bitmap, hides the real item and starts a drag. While
 * dragging, dispatchTouchEvent takes every event away from the grid, so it neither scrolls nor
 * clicks, and dispatchDraw paints the snapshot under the finger. On release the point is mapped to
 * a position and reported, and stopDrag restores the item. The grid itself reorders nothing; only
 * the listener's data changes do.
 */
package com.calberia.cangjiaquan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose items can be moved: long-press an item, drag it over another position and
 * release; the listener gets the old and the new position and reorders its data.
 */
public class DragGridView extends GridView {

	private OnChanageListener mListener;
	private boolean mDragging;
	private int mDragPosition = AdapterView.INVALID_POSITION;
	private View mDragView;
	private Bitmap mDragBitmap;
	private Paint mDragPaint = new Paint();
	private int mDownX;
	private int mDownY;
	private int mTouchX;
	private int mTouchY;
	private int mOffsetX;
	private int mOffsetY;

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 200 of 255 makes the dragged copy partly see-through.
		mDragPaint.setAlpha(200);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener listener) {
		mListener = listener;
	}

	private void startDrag(View view, int position) {
		// A view with zero size cannot be drawn into a bitmap, so the long press is consumed but
		// no drag starts.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		mDragView = view;
		mDragPosition = position;
		// The offset keeps the grab point under the finger. Down at (130, 90) on an item at left
		// 100, top 60 gives (30, 30), so the copy is drawn at the touch point minus 30.
		mOffsetX = mDownX - view.getLeft();
		mOffsetY = mDownY - view.getTop();
		mTouchX = mDownX;
		mTouchY = mDownY;
		view.setVisibility(View.INVISIBLE);
		mDragging = true;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The down point is recorded for every gesture, before the drag check, because the long
		// press that starts a drag comes later in the same gesture and reads it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
		}
		if (!mDragging) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mTouchX = (int) ev.getX();
			mTouchY = (int) ev.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing over no item gives INVALID_POSITION. That, the same position or a missing
			// listener reports nothing.
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			int from = mDragPosition;
			// The drag ends before the listener runs, so the hidden item is visible again when the
			// data is reordered.
			stopDrag();
			if (to != AdapterView.INVALID_POSITION && to != from && mListener != null) {
				mListener.onChange(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void stopDrag() {
		mDragging = false;
		if (mDragView != null) {
			mDragView.setVisibility(View.VISIBLE);
			mDragView = null;
		}
		mDragBitmap = null;
		mDragPosition = AdapterView.INVALID_POSITION;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, mDragPaint);
		}
	}
}
