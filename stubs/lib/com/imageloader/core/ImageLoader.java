/*
 * Stand-in for Universal-Image-Loader's ImageLoader under the com.imageloader package: a thin
 * subclass of com.nostra13.universalimageloader 1.9.5's ImageLoader, taking this package's
 * options, configuration and listener types.
 */
package com.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.imageloader.core.assist.FailReason;
import com.imageloader.core.listener.ImageLoadingListener;

public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	private static volatile ImageLoader sInstance;

	protected ImageLoader() {
	}

	public static ImageLoader getInstance() {
		if (sInstance == null) {
			synchronized (ImageLoader.class) {
				if (sInstance == null) {
					sInstance = new ImageLoader();
				}
			}
		}
		return sInstance;
	}

	public void init(ImageLoaderConfiguration configuration) {
		init(configuration.getConfiguration());
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, unwrap(options));
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		displayImage(uri, imageView, unwrap(options), wrap(listener));
	}

	public void loadImage(String uri, ImageLoadingListener listener) {
		loadImage(uri, wrap(listener));
	}

	/** Null options mean the loader's defaults, as in the library. */
	private static com.nostra13.universalimageloader.core.DisplayImageOptions unwrap(
			DisplayImageOptions options) {
		return options == null ? null : options.getOptions();
	}

	private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(
			final ImageLoadingListener listener) {
		if (listener == null) {
			return null;
		}
		return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				listener.onLoadingFailed(imageUri, view,
						new FailReason(failReason.getType(), failReason.getCause()));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		};
	}
}
