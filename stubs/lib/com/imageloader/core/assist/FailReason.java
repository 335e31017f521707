/*
 * Stand-in for Universal-Image-Loader's FailReason under the com.imageloader package: the
 * com.nostra13.universalimageloader one (type and cause).
 */
package com.imageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

	public FailReason(FailType type, Throwable cause) {
		super(type, cause);
	}
}
