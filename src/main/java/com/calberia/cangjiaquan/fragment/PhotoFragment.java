/*
 * Adds a tap handler to the image of BigPhotoFragment. Once the view exists, a tap copies the
 * fragment's image list into an intent and opens the preview at this page's position.
 */
package com.calberia.cangjiaquan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.album.BigPhotoFragment;
import com.calberia.cangjiaquan.album.PreviewActivity;

import java.util.ArrayList;

/**
 * A photo page of CollectionUploadActivity. A tap opens PreviewActivity over the whole list,
 * with delete; the activity gets the result as request 1001.
 */
public class PhotoFragment extends BigPhotoFragment implements View.OnClickListener {

	public PhotoFragment() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPhotoImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no images there is nothing to preview, so the tap does nothing.
		if (mImages == null || mImages.isEmpty()) {
			return;
		}
		Intent intent = new Intent(getActivity(), PreviewActivity.class);
		intent.putExtra("selected_path_extra", new ArrayList<String>(mImages));
		intent.putExtra("position_extra", mPosition);
		intent.putExtra("show_del", true);
		// Started from the activity rather than the fragment, so the result with code 1001 goes to
		// the activity's onActivityResult.
		getActivity().startActivityForResult(intent, 1001);
		// Called right after starting, so the slide-from-bottom animation replaces the default
		// transition.
		getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
}
