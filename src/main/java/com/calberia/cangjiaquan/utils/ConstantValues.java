package com.calberia.cangjiaquan.utils;

import android.os.Environment;

import java.io.File;

/**
 * Fixed values shared by the screens.
 */
public class ConstantValues {

	/**
	 * Folder of taken and compressed pictures; ends with a separator.
	 */
	public static final String TAKE_PICTURE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "cangjiaquan" + File.separator + "pictures" + File.separator;
}
