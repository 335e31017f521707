/*
 * Registers itself as the pager's page-change listener and forwards all three callbacks to an
 * optional second listener. onPageSelected also records the page and redraws. The height is
 * derived from the dot radius, and the width comes from the parent's measure spec. Nothing is
 * drawn when there are fewer than two pages.
 */
package com.calberia.cangjiaquan.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.calberia.cangjiaquan.R;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is filled in the accent
 * colour. The page count is read from the adapter on every draw.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 3.5 dp, so density 2 gives 7 px.
		mRadius = 3.5f * context.getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(context.getResources().getColor(R.color.view_divider));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(context.getResources().getColor(R.color.view_accent));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager != null && mViewPager != view) {
			// Releases the old pager so it stops driving this indicator. A null view throws on the
			// next line, so a pager is required.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			return;
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the dot diameter plus the vertical padding plus one pixel: radius 7 with
		// no padding gives 15.
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// A single page, or no adapter, shows no dots.
		if (count <= 1) {
			return;
		}
		// Dot centres are 3 radii apart, leaving one radius between dots. With count 3 and radius
		// 7 the total width is 42 + 14 = 56. In a 200 px view the first centre is at 72 + 7 = 79,
		// and the others at 100 and 121.
		float gap = mRadius * 3;
		float totalWidth = count * mRadius * 2 + (count - 1) * (gap - mRadius * 2);
		float left = (getWidth() - totalWidth) / 2 + mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
