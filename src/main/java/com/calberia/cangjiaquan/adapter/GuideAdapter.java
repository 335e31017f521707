/*
 * Pages through guide screens, one GuidePageFragment per entry of the given image id array,
 * created fresh by getItem whenever the pager needs that position.
 */
package com.calberia.cangjiaquan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calberia.cangjiaquan.fragment.GuidePageFragment;

public class GuideAdapter extends FragmentStatePagerAdapter{
	private int[] mImgs;
	
	public GuideAdapter(FragmentManager fm, int[] imgs) {
		super(fm);
		mImgs = imgs;
	}
	
	@Override
	public Fragment getItem(int position) {
    	return GuidePageFragment.newInstance(mImgs[position]);
	}

	@Override
	public int getCount() {
		return mImgs.length;
	}
	
}
