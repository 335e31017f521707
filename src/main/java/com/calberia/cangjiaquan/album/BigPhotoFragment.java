/*
 * Shows one full-size photo picked by position from a list of paths or URLs. The host must call
 * setImages and setPosition before the view is created. onSaveInstanceState stores both, so a page
 * the system recreates can restore them. onViewCreated resolves the path and hands it to the
 * shared ImageLoader, and the login and refresh callbacks do nothing here.
 */
package com.calberia.cangjiaquan.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;

import java.util.ArrayList;

/**
 * One page of PreviewActivity: the photo at the given position of a list of paths or URLs.
 * Local paths are shown through "file://".
 */
public class BigPhotoFragment extends BaseFragment {

	protected ArrayList<String> mImages;
	protected int mPosition;
	protected ImageView mPhotoImg;

	/**
	 * The framework needs this public no-argument constructor to recreate the fragment from saved
	 * state.
	 */
	public BigPhotoFragment() {
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public void setImages(ArrayList<String> images) {
		this.mImages = images;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_big_photo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPhotoImg = (ImageView) view.findViewById(R.id.photo_img);
		// A page the system rebuilds, without the setters, gets its list and position back from
		// its saved state.
		if (savedInstanceState != null && mImages == null) {
			mPosition = savedInstanceState.getInt("position");
			mImages = savedInstanceState.getStringArrayList("images");
		}
		// A missing list or a position at or past the end leaves the image empty instead of
		// throwing.
		if (mImages != null && mPosition < mImages.size()) {
			String path = mImages.get(mPosition);
			if (path != null && !path.startsWith("http")) {
				path = "file://" + path;
			}
			// considerExifParams applies the EXIF orientation, so camera photos stored rotated
			// display upright.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_icon)
					.showImageForEmptyUri(R.drawable.default_icon)
					.showImageOnFail(R.drawable.default_icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(path, mPhotoImg, options);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
		outState.putStringArrayList("images", mImages);
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
	}
}
