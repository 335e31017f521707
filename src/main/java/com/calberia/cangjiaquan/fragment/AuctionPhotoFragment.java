/*
 * Shows one image from a list of auction photos, with a status badge, and opens a full preview of
 * all photos when the image is tapped. The position and images come from the two-argument
 * constructor or from setPosition and setImages. setImageList copies every photo path into
 * mSelectedList, which the preview receives. Display options are built in onViewCreated, before
 * onActivityCreated calls initDisplay to load the picture and set the badge.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.album.PreviewActivity;
import com.calberia.cangjiaquan.entity.Image;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;

public class AuctionPhotoFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = "AuctionPhotoFragment";
	private Activity mActivity;

	private ArrayList<Image> mImages;
	/**
	 * Paths of all images, in the order of mImages, sent to the preview along with mPosition.
	 */
	private ArrayList<String> mSelectedList = new ArrayList<String>();
	private ImageView mPhotoImg, mStatusImg;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	private BitmapFactory.Options mDecodingOptions;

	private int mScreenWidth;

	private int mPosition;
	/**
	 * Sent to the preview as "show_del"; it stays true unless setShowDelImg changes it.
	 */
	private boolean mShowDelImg = true;

	public AuctionPhotoFragment() {
	}

	/**
	 * Position and images are set here and the path list is built at once, so the fragment is
	 * ready before it is attached.
	 */
	public AuctionPhotoFragment(int position, ArrayList<Image> images) {
		mPosition = position;
		mImages = images;
		setImageList();
	}

	public void setShowDelImg(boolean showDelImg) {
		this.mShowDelImg = showDelImg;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * Rebuilds the path list so the preview always gets the paths of the current images.
	 */
	public void setImages(ArrayList<Image> images) {
		this.mImages = images;
		setImageList();
	}

	/**
	 * Clears first so repeated calls do not duplicate paths; concatenating with an empty string
	 * turns a null photo into the text "null".
	 */
	private void setImageList() {
		mSelectedList.clear();
		for (Image image : mImages) {
			mSelectedList.add(image.getPhoto() + "");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_auction_photo, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		// Must run after initViews and before onActivityCreated, because initDisplay uses mOptions
		// for loading.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Display options for image loader
		mDecodingOptions = new Options();
		// Sets the width in the decoding options to a quarter of the screen, e.g. 1080 pixels
		// gives 270.
		mDecodingOptions.outWidth = mScreenWidth / 4;
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.showImageForEmptyUri(R.drawable.default_icon)
		.showImageOnFail(R.drawable.default_icon)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.decodingOptions(mDecodingOptions)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
	}

	private void initViews(View view) {
		mPhotoImg = (ImageView) view.findViewById(R.id.photo_img);
		mPhotoImg.setOnClickListener(this);

		mStatusImg = (ImageView) view.findViewById(R.id.status_img);
	}

	/**
	 * Does nothing when there are no images or mPosition is past the end, so an out-of-range
	 * position leaves the default layout showing.
	 */
	private void initDisplay() {
		if (null != mImages) {
			int imageLength = mImages.size();
			if (mPosition < imageLength) {
				String path = mImages.get(mPosition).getPhoto();
				if (null != path && path.startsWith("http://")) {
					mImageLoader.displayImage(path, mPhotoImg, mOptions);
				} else {
					mImageLoader.displayImage("file://" + path, mPhotoImg, mOptions);
				}

				String status = mImages.get(mPosition).getState();
				// A null or empty status leaves the badge as the layout set it; "0" hides it; "1"
				// to "3" pick a drawable; any other value keeps it visible with its current image.
				if (!CommonUtils.isNull(status)) {
					mStatusImg.setVisibility(View.VISIBLE);
					if ("0".equals(status)) {
						mStatusImg.setVisibility(View.GONE);
					} else if ("1".equals(status)) {
						mStatusImg.setImageResource(R.drawable.ic_status_1);
					} else if ("2".equals(status)) {
						mStatusImg.setImageResource(R.drawable.ic_status_2);
					} else if ("3".equals(status)) {
						mStatusImg.setImageResource(R.drawable.ic_status_3);
					}
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
	}

	/**
	 * Started from the host activity with request code 1001, so the result reaches the activity's
	 * onActivityResult, not this fragment's.
	 */
	private void launchPreviewActivity() {
		Intent intent = new Intent(mActivity, PreviewActivity.class);
		intent.putExtra("selected_path_extra", mSelectedList);
		intent.putExtra("position_extra", mPosition);
		intent.putExtra("show_del", mShowDelImg);
		mActivity.startActivityForResult(intent, 1001);
		mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_img:
			launchPreviewActivity();
			break;

		default:
			break;
		}
	}

}
