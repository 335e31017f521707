/*
 * Stand-in for Universal-Image-Loader's PauseOnScrollListener under the com.imageloader package:
 * the com.nostra13.universalimageloader one, taking this package's ImageLoader.
 */
package com.imageloader.core.listener;

import com.imageloader.core.ImageLoader;

public class PauseOnScrollListener
		extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
	}
}
