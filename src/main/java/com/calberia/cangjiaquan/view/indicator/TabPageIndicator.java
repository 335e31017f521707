/*
 * Builds one tab per page in notifyDataSetChanged, using the adapter's titles. setCurrentItem
 * moves the pager, highlights the matching tab and scrolls it to the centre. A tap moves the
 * pager, whose onPageSelected callback comes back here to highlight the tab and then reaches the
 * optional listener. Like the other indicator, this one is the pager's own page-change listener.
 * When the adapter's pages or titles change, notifyDataSetChanged must be called again.
 */
package com.calberia.cangjiaquan.view.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;

/**
 * A row of tabs over a ViewPager, titled from the adapter's getPageTitle. A tap shows that page;
 * the current page's tab is highlighted. The row scrolls when the tabs do not fit.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the tab row to the scroll view's width when the tabs are
		// narrower, so the weights can share the spare space.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		// Setting the same pager again does not rebuild the tabs; notifyDataSetChanged does that.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		// This needs a pager from setViewPager; with none, mViewPager is null and this line
		// throws.
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = (TextView) inflater.inflate(R.layout.view_tab_page_indicator_item, mTabLayout, false);
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives an empty tab.
			tab.setText(title == null ? "" : title);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Weight 1 with a wrap-content width gives every tab an equal share of any extra
			// width.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			return;
		}
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View child = mTabLayout.getChildAt(i);
			// Only the tab at the given index is selected and scrolled to; an index outside the
			// tabs clears every highlight.
			child.setSelected(i == item);
			if (i == item) {
				scrollToTab(child);
			}
		}
	}

	private void scrollToTab(final View tab) {
		// The scroll is posted so that it runs after layout, when the tab's left edge and width
		// are known; newly added tabs have no size until then.
		post(new Runnable() {
			@Override
			public void run() {
				// This centres the tab: in a 360 px view, a tab at left 400 with width 80 scrolls
				// to 400 − 140 = 260. The scroll view clamps a negative target near the start.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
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
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
