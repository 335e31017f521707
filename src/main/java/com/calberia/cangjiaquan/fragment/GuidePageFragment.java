/*
 * Displays one full-screen guide image chosen by a drawable resource id. newInstance stores the id
 * both in the arguments bundle and in the field. In onViewCreated, initData rereads it from the
 * arguments, so a fragment the system recreates without the field still gets its image. The steps
 * run in order: read the id, find the ImageView, then set the image, because setViews needs both
 * the id and the view.
 */
package com.calberia.cangjiaquan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;

public class GuidePageFragment extends BaseFragment {

	private ImageView pageIv;
	/**
	 * 引导页资源Id
	 */
	private int mResId;

	public static Fragment newInstance(int resId) {
		GuidePageFragment fragment = new GuidePageFragment();
		Bundle args = new Bundle();
		args.putInt("resId", resId);
		fragment.setArguments(args);
		fragment.setImageResource(resId);
		return fragment;
	}

	public void setImageResource(int resId) {
		mResId = resId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_page, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		getViews(view);
		getViews();
		setViews();
	}

	public void initData() {
		Bundle args = getArguments();
		if (args != null) {
			// The field's current value is the fallback when the arguments lack the "resId" key.
			mResId = args.getInt("resId", mResId);
		}
	}

	public void getViews() {
	}

	public void getViews(View rootView) {
		pageIv = (ImageView) rootView.findViewById(R.id.page_iv);
	}

	public void setViews() {
		// getViews(View) must have run first, or pageIv is still null here.
		pageIv.setImageResource(mResId);
	}

	public void setListeners() {
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		
	}

	@Override
	public void refreshDataImpl(String page) {
		
	}

}
