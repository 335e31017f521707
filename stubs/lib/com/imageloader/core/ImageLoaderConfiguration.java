/*
 * Stand-in for Universal-Image-Loader's ImageLoaderConfiguration under the com.imageloader
 * package: holds a com.nostra13.universalimageloader configuration.
 */
package com.imageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {

	private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration mConfiguration;

	private ImageLoaderConfiguration(
			com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		mConfiguration = configuration;
	}

	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration(
				com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
	}

	com.nostra13.universalimageloader.core.ImageLoaderConfiguration getConfiguration() {
		return mConfiguration;
	}
}
