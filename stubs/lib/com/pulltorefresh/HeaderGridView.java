/*
 * Part of the pull-to-refresh stand-in: a GridView that can show header views above its items,
 * each across the full width. The adapter is wrapped: every header takes one row, its first cell
 * holds the header (measured to the grid's full width) and the other cells are invisible fillers.
 */
package com.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderGridView extends GridView {

	private final List<HeaderCell> mHeaders = new ArrayList<HeaderCell>();
	private HeaderAdapter mHeaderAdapter;
	private int mWidthSpecSize;
	private int mColumnsUsed = 1;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		HeaderCell cell = new HeaderCell(getContext());
		cell.addView(v);
		mHeaders.add(cell);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header rows depend on the column count, known only after measuring.
		if (mHeaderAdapter != null && !mHeaders.isEmpty() && columns() != mColumnsUsed) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** Holds one header; as wide as the grid's content area. */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth();
			if (width == 0) {
				width = mWidthSpecSize;
			}
			width = Math.max(0, width - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight());
			int height = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
				height = child.getMeasuredHeight();
			}
			setMeasuredDimension(width, height);
		}
	}

	/** An invisible cell beside a header, as tall as that header. */
	private static class Filler extends View {
		private final View mHeader;

		Filler(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			return mHeaders.size() * mColumnsUsed;
		}

		@Override
		public void notifyDataSetChanged() {
			mColumnsUsed = columns();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int h = headerCells();
			return position < h ? null : mAdapter.getItem(position - h);
		}

		@Override
		public long getItemId(int position) {
			int h = headerCells();
			return position < h ? -1 : mAdapter.getItemId(position - h);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int h = headerCells();
			return position < h ? AdapterView.ITEM_VIEW_TYPE_IGNORE
					: mAdapter.getItemViewType(position - h);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int h = headerCells();
			return position >= h && mAdapter.isEnabled(position - h);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int h = headerCells();
			if (position >= h) {
				return mAdapter.getView(position - h, convertView, parent);
			}
			HeaderCell cell = mHeaders.get(position / mColumnsUsed);
			if (position % mColumnsUsed == 0) {
				return cell;
			}
			return new Filler(getContext(), cell);
		}
	}
}
