/*
 * Stand-in for Universal-Image-Loader's ImageLoadingListener under the com.imageloader package;
 * com.imageloader.core.ImageLoader hands the underlying loader's callbacks on to it.
 */
package com.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.imageloader.core.assist.FailReason;

public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}
