/*
 * Stand-in for Universal-Image-Loader's DisplayImageOptions under the com.imageloader package:
 * holds a com.nostra13.universalimageloader DisplayImageOptions built by its Builder.
 */
package com.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class DisplayImageOptions {

	private final com.nostra13.universalimageloader.core.DisplayImageOptions mOptions;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		mOptions = options;
	}

	com.nostra13.universalimageloader.core.DisplayImageOptions getOptions() {
		return mOptions;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mBuilder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder showImageOnLoading(int imageRes) {
			mBuilder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			mBuilder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			mBuilder.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			mBuilder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			mBuilder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		/** The older name of cacheOnDisk. */
		public Builder cacheOnDisc(boolean cacheOnDisc) {
			mBuilder.cacheOnDisk(cacheOnDisc);
			return this;
		}

		public Builder considerExifParams(boolean considerExifParams) {
			mBuilder.considerExifParams(considerExifParams);
			return this;
		}

		public Builder decodingOptions(BitmapFactory.Options decodingOptions) {
			mBuilder.decodingOptions(decodingOptions);
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			mBuilder.bitmapConfig(bitmapConfig);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(mBuilder.build());
		}
	}
}
